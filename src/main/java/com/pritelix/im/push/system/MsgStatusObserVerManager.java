/*
 * A lazily created singleton that adds and removes MsgStatusObserver instances on the shared
 * MsgStatusObserverable, so callers never touch that Observable directly. An observer added here
 * receives every notifyMsgStatus broadcast until it is removed.
 */
package com.pritelix.im.push.system;

public class MsgStatusObserVerManager {
	private static MsgStatusObserVerManager systemObserVerManager;
	private  MsgStatusObserVerManager(){
		
	}
	public static MsgStatusObserVerManager getSystemObserVerManager(){
		if(systemObserVerManager==null){
			systemObserVerManager = new MsgStatusObserVerManager();
		}
		return systemObserVerManager;
	}
	
	public void addMsgStatusObserver(MsgStatusObserver systemObserserver){
		MsgStatusObserverable.getSystemObserverable().addObserver(systemObserserver);
	}
	
	public void deleteMsgStatusObserver(MsgStatusObserver systemObserserver){
		MsgStatusObserverable.getSystemObserverable().deleteObserver(systemObserserver);
	}
	
	/**
	 * Removes all registered observers, not only the ones this caller added.
	 */
	public void deleteAllSystemObservers(){
		MsgStatusObserverable.getSystemObserverable().deleteObservers();
	}

}
