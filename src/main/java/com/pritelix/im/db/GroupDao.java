/*
 * Provides a lazily created GroupDao singleton that implements BaseDao's operations for GroupBean
 * with String ids. Its write methods have empty bodies and both queries return null, so no call
 * here touches the database.
 */
package com.pritelix.im.db;

import com.pritelix.im.bean.GroupBean;

import java.util.List;

public class GroupDao extends BaseDao<GroupBean, String> {
	private static GroupDao groupDao;

	private GroupDao() {
	}

	public static GroupDao getInstance() {
		if (groupDao == null) {
			groupDao = new GroupDao();
		}
		return groupDao;
	}

	@Override
	public void addOrUpate(GroupBean t) {
	}

	@Override
	public void delete(GroupBean t) {

	}

	@Override
	public void deleteCollections(List<GroupBean> olds) {

	}

	@Override
	public void addCollections(List<GroupBean> datas) {

	}

	@Override
	public <T> List<T> queryData(String... dats) {
		return null;
	}

	

	@Override
	public <T> T queryById(String id) {
		return null;
	}

}
