/*
 * A shared Observable for message status: notifyMsgStatus wraps a key and an FCStatus into an
 * AttachmentProgress, logs it, and broadcasts it synchronously to observers registered through
 * MsgStatusObserVerManager.
 */
package com.pritelix.im.push.system;

import com.pritelix.im.bean.FCMessage;
import com.pritelix.im.bean.chat.AttachmentProgress;
import com.pritelix.im.utils.SDLog;

import java.util.Observable;

public class MsgStatusObserverable  extends Observable{

	
	private static MsgStatusObserverable SystetmObserverable;

	private MsgStatusObserverable() {

	}

	public static MsgStatusObserverable getSystemObserverable() {
		if (SystetmObserverable == null) {
			SystetmObserverable = new MsgStatusObserverable();
		}
		return SystetmObserverable;
	}
	
	
	public void notifyMsgStatus(String key,FCMessage.FCStatus status){
		AttachmentProgress  progress = new AttachmentProgress(key,status);
		if(progress!=null){
			SDLog.e("MsgObserverable key:"+progress.toString());
			// setChanged must come before notifyObservers, or java.util.Observable skips the
			// broadcast.
			setChanged();
			notifyObservers(progress);
		}
	}
	
}
