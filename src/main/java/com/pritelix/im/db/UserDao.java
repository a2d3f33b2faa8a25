/*
 * Loads, saves and deletes UserBean rows in LiteDbHelper's shared LiteOrm through a lazily created
 * singleton. Loads use the numeric user id as the primary key, and failures are caught and
 * reported as null, nothing or false.
 */
package com.pritelix.im.db;

import com.pritelix.im.bean.UserBean;
import com.litesuits.orm.db.assit.WhereBuilder;

public class UserDao {
	private static UserDao dao;

	private UserDao() {

	}

	public static UserDao getInstance() {
		if (dao == null) {
			dao = new UserDao();
		}
		return dao;
	}

	public UserBean queryUserById(String userId) {
		try {
			// userId must parse as a long; a null or non-numeric id yields null.
			return LiteDbHelper.newInstance().getLiteOrm()
					.queryById(Long.parseLong(userId), UserBean.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void addOrUpateUserMsg(UserBean userBean) {
		try {
			LiteDbHelper.newInstance().getLiteOrm().single()
					.save(userBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the UserBean row with this userid; true only when some row was deleted.
	 */
	public boolean deleteUserMsg(String userid) {
		try {
			WhereBuilder where = WhereBuilder.create(UserBean.class)
					.where("userid =?", new String[] { userid });
			int delete = LiteDbHelper.newInstance().getLiteOrm().delete(where);
			if (delete > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			// An exception from the delete also gives false, the same as when no row matches.
			return false;
		}
	}
}
