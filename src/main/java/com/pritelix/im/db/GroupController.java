package com.pritelix.im.db;

import com.pritelix.im.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;

public class GroupController {

	private static List<GroupBean> queryForAll;

	public static void addOrUpdate(GroupBean group) {
	}

	/**
	 * Returns a fresh copy so callers cannot change the shared list; while queryForAll is not
	 * assigned, the copy is empty.
	 */
	public static List<GroupBean> qurayAllGroups() {
		List<GroupBean> datas = new ArrayList<GroupBean>();
		if (queryForAll != null) {
			datas.addAll(queryForAll);
		}
		return datas;
	}
}
