/*
 * Stores chat messages, conversations and system messages through the database controllers, then
 * broadcasts each change from one shared Observable. Each notify method calls setChanged before
 * notifyObservers, because java.util.Observable skips the broadcast otherwise. The payload type
 * (FCMessage, FCMessage[], FCConversation) decides which PushObserver hook runs.
 */
package com.pritelix.im.push;

import com.pritelix.im.bean.FCConversation;
import com.pritelix.im.bean.FCMessage;
import com.pritelix.im.bean.chat.NewFriendMsg;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.db.FCMessageController;
import com.pritelix.im.db.SystemMessaeDao;
import com.pritelix.im.utils.SDLog;

import java.util.Observable;

public class PushObserable extends Observable {
	private static PushObserable obserable;

	private PushObserable() {

	}

	public static PushObserable getInstance() {
		if (obserable == null) {
			obserable = new PushObserable();
		}
		return obserable;
	}

	/**
	 * When newMsg is present, the old record is deleted and replaced by it; otherwise oldMmsg is
	 * simply saved. Observers receive both as a two-element array, so newMsg may arrive as null.
	 */
	public void notifyChangeObserver(FCMessage oldMmsg, FCMessage newMsg) {
		if (newMsg != null) {

			FCMessage message = oldMmsg;
			FCMessageController.getIntance().delete(message);
			FCMessageController.getIntance().addOrUpdate(newMsg, true);

		} else {
			FCMessageController.getIntance().addOrUpdate(oldMmsg, true);
		}

		FCMessage[] msgs = new FCMessage[2];
		msgs[0] = oldMmsg;
		msgs[1] = newMsg;
		setChanged();
		notifyObservers(msgs);
	}

	/**
	 * The broadcast payload is an FCConversation copy rather than the NewFriendMsg, so
	 * PushObserver routes it to onReiveGroupCreate. The NewFriendMsg is saved whether or not isSys
	 * is set.
	 */
	public void notifySysMessageObserser(NewFriendMsg systemMsg, boolean isSys) {
		if (isSys) {
			FCConversationController
					.addOrUpdate(systemMsg.copyToConversation());
			setChanged();
			notifyObservers(systemMsg.copyToConversation());
		}
		SystemMessaeDao.getInstance().addOrUpate(systemMsg);
	
	}

	public void notifyFconversation(FCConversation conversation) {
		setChanged();
		FCConversationController.addOrUpdate(conversation);
		notifyObservers(conversation);

	}

	/**
	 * msg must be non-null, since toString runs for the log; PushObserver routes this payload to
	 * onReceivedMessage.
	 */
	public void notifyChangeObserver(FCMessage msg, boolean isSyConversation) {
		SDLog.e("notifyChanggeObserver" + msg.toString());
		FCMessageController.getIntance().addOrUpdate(msg, isSyConversation);
		setChanged();
		notifyObservers(msg);
	}
}
