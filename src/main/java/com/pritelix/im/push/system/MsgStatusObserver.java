/*
 * Forwards each AttachmentProgress broadcast to updataMsgStatues, which does nothing unless a
 * subclass overrides it; other payloads are ignored.
 */
package com.pritelix.im.push.system;

import com.pritelix.im.bean.chat.AttachmentProgress;

import java.util.Observable;
import java.util.Observer;

public class MsgStatusObserver implements Observer{

	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof AttachmentProgress){
			updataMsgStatues((AttachmentProgress)data);
		}
	}
	public void updataMsgStatues(AttachmentProgress status){
		
	}

}
