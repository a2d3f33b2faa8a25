/*
 * A lazily created singleton that adds and removes SystemObserserver instances on the shared
 * SystemObserverable, which broadcasts contact additions and friend deletions.
 */
package com.pritelix.im.push.system;

public class SystemObserVerManager {
	private static SystemObserVerManager systemObserVerManager;
	private  SystemObserVerManager(){
		
	}
	public static SystemObserVerManager getSystemObserVerManager(){
		if(systemObserVerManager==null){
			systemObserVerManager = new SystemObserVerManager();
		}
		return systemObserVerManager;
	}
	
	public void addSystemObserver(SystemObserserver systemObserserver){
		SystemObserverable.getSystemObserverable().addObserver(systemObserserver);
	}
	
	public void deleteSystemObserver(SystemObserserver systemObserserver){
		SystemObserverable.getSystemObserverable().deleteObserver(systemObserserver);
	}
	
	/**
	 * Clears all observers on the shared SystemObserverable, not only those a given caller added.
	 */
	public void deleteAllSystemObservers(){
		SystemObserverable.getSystemObserverable().deleteObservers();
	}

}
