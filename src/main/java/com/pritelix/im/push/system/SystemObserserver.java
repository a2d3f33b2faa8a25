/*
 * Dispatches SystemObserverable broadcasts by payload type: a String[] of {type, userId} goes to
 * selfOrFamilyFriendDeleteNotify, and a ContactBean goes to selfFriendAddNotify. Both hooks are
 * empty until overridden.
 */
package com.pritelix.im.push.system;

import com.pritelix.im.bean.ContactBean;

import java.util.Observable;
import java.util.Observer;

public class SystemObserserver implements Observer{

	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof String[]){
			selfOrFamilyFriendDeleteNotify((String[])data);
		}else if(data instanceof ContactBean){
			selfFriendAddNotify((ContactBean)data);
		}
	}
	public void selfFriendAddNotify(ContactBean contactBean){
		
	}
	public void selfOrFamilyFriendDeleteNotify(String[] data){
		
	}

}
