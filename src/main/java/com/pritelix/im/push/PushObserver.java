/*
 * Receives PushObserable broadcasts and routes each payload by its runtime type to one hook
 * method. Every hook is empty here, so a subclass overrides the ones it needs. A List payload, or
 * any other type, is ignored.
 */
package com.pritelix.im.push;

import com.pritelix.im.bean.FCConversation;
import com.pritelix.im.bean.FCMessage;
import com.pritelix.im.bean.chat.NewFriendMsg;
import com.pritelix.im.utils.SDLog;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PushObserver implements Observer {

	@Override
	public void update(Observable observable, Object arg) {
		if (arg instanceof FCMessage) {// 新消息通知
			onReceivedMessage((FCMessage) arg);

		} else if (arg instanceof FCMessage[]) {// 更新消息
			// This is the [old, new] pair built by PushObserable, and its second element may be
			// null.
			FCMessage[] fcmessage = (FCMessage[]) arg;
			onSendMessgeUpdate(fcmessage[0], fcmessage[1]);

		} else if (arg instanceof NewFriendMsg) {// 系统消息处理结果=新增好友和新增家庭成员
			onReiceveSysMessage((NewFriendMsg) arg);
		} else if (arg instanceof FCConversation) {//新增加群
			onReiveGroupCreate((FCConversation)arg);	
		}
		else if (arg instanceof String) {//群信息
			onGroupInfoUpdateNotify((String)arg);	
		}  else if(arg instanceof List){
			
		}
	}

	public void onGroupInfoUpdateNotify(String action) {
		
	}
	public void onReiveGroupCreate(FCConversation conversation){
		
	}
	// 发送后更新
	public void onSendMessgeUpdate(FCMessage oldmsg, FCMessage newMsg) {

	}

	// 接收到系统消息
	public void onReiceveSysMessage(NewFriendMsg systemMsg) {

	}

	// 接收到消息
	public void onReceivedMessage(FCMessage new_chatting) {

	}

	/**
	 * Only logs; update never calls it.
	 */
	public void updateNewFCMessage(FCMessage msg) {
		SDLog.d("notify:  " + msg);
	}
}
