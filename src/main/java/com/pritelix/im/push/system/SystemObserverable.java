/*
 * A shared Observable for contact changes that saves or deletes the affected records through the
 * DAOs and broadcasts each change to SystemObserserver instances.
 */
package com.pritelix.im.push.system;

import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.db.FCConversationController;
import com.pritelix.im.db.chat.ContactDao;
import com.pritelix.im.db.dao.FamilyFriendsDao;
import com.pritelix.im.utils.SDLog;

import java.util.Observable;

public class SystemObserverable extends Observable {


	private static SystemObserverable SystetmObserverable;
	
	public final static int SYSTEM_SELF_FRIEND_ADD= 1;
	public final static int SYSTEM_FAMILY_GETOUT= 1;
	public final static int SYSTEM_FAMILY_FRIEND_DELETE= 2;

	private SystemObserverable() {

	}

	public static SystemObserverable getSystemObserverable() {
		if (SystetmObserverable == null) {
			SystetmObserverable = new SystemObserverable();
		}
		return SystetmObserverable;
	}
	
	/**
	 * Saves the contact before broadcasting, so observers that re-read contacts already see it.
	 */
	public void notifySelfFriendAdd(ContactBean contactBean) {
		SDLog.e("System selfContac add");
		ContactDao.getInstance().addOrUpate(contactBean);
		setChanged();
		notifyObservers(contactBean);
	}

	/**
	 * Observers run synchronously before any deletion, so they can still read the conversation and
	 * contact rows. Any type other than "2" or "5" only broadcasts; for example, type "5" with
	 * userId u removes u's conversations and family-friend record.
	 */
	public void notifySelfOrFamilyFriendDelete(String type, String userId) {
		SDLog.e("System selfContac delete");
		String[] params = {type,userId};
		setChanged();
		notifyObservers(params);
		// "2": own friend deleted, "5": family friend deleted
		if("2".equals(type)
				||"5".equals(type)){
			FCConversationController.deleteForUserId(userId,type);
			if("2".equals(type)){
				ContactDao.getInstance().delete(userId);
			}else{
				FamilyFriendsDao.deleteById(userId);
			}
		}
	}

	public void notifyFamilyFriendDelete(ContactBean contactBean) {
	}
	public void notifyFamilyFriendAadd(int contactBean) {
	}
}
