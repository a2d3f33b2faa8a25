/*
 * Static group helpers that, as written, touch no storage. addOrUpdate does nothing,
 * addCoolections only steps an index across a non-empty list, qurayAllGroups returns a new empty
 * list, isExits returns true and queryByGroupId returns null.
 */
package com.pritelix.im.db;

import com.pritelix.im.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;

public class DiscussionDao {
	private static List<GroupBean> queryForAll;

	public static void addOrUpdate(GroupBean group) {
	}

	public static void addCoolections(List<GroupBean> group) {
		if ((group == null) || (group.size() == 0)) {

		} else {
			int j = 0;
			try {
				while (j < group.size()) {
					j++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static List<GroupBean> qurayAllGroups() {
		List<GroupBean> datas = new ArrayList<GroupBean>();
		return datas;
	}

	public static boolean isExits(String groupId) {
		return true;
	}

	public static GroupBean queryByGroupId(String groupId) {
		return null;
	}

}
