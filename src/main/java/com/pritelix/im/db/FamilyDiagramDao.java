/*
 * A lazily created singleton that reads, saves and deletes FamilyDiagramBean rows in the LiteOrm
 * database. Each row ties a userid to an mUserid, and lookups and deletes filter on one or both of
 * these columns.
 */
package com.pritelix.im.db;

import com.pritelix.im.bean.FamilyDiagramBean;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.util.ArrayList;

public class FamilyDiagramDao {
	
	 private FamilyDiagramDao() {
	 }
   
    private static FamilyDiagramDao dao;
	 
	 public static FamilyDiagramDao getInstance(){
		 if (dao == null) {
			 dao = new FamilyDiagramDao();
		 }
		 return dao;
	 }
	
	/**
	 * 获取角色
	 * @param userId
	 * @return
	 */
	public FamilyDiagramBean queryRelationById(String userId, String mUserid) {

		ArrayList<FamilyDiagramBean> mFamilyRelationBeans = null;
		// Both whereIn calls hold one value, so they act as equality tests on userid and mUserid.
		// The first match is returned, or null if none. Exceptions propagate.
		QueryBuilder<FamilyDiagramBean> qb = new QueryBuilder<FamilyDiagramBean>(FamilyDiagramBean.class)
				.whereIn("userid", new String[] { userId }).whereAppendAnd()
				.whereIn("mUserid", new String[] { mUserid });
		mFamilyRelationBeans = LiteDbHelper.newInstance().getLiteOrm().query(qb);
		
		if (mFamilyRelationBeans != null && mFamilyRelationBeans.size() > 0) {
			return mFamilyRelationBeans.get(0);
		} else {
			return null;
		}

	}
	
	/**
	 * 添加角色
	 * @param familyDiagramBean
	 */
	public void addOrUpateRelation(FamilyDiagramBean familyDiagramBean) {
		try {
			// Inserts or replaces by primary key. Exceptions are printed and swallowed.
			LiteDbHelper.newInstance().getLiteOrm().single().save(familyDiagramBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除关系图数据
	 * @param userId
	 */
	public boolean deleteRelationMsg(String userId) {
		try {

			// Removes every relation row for the userid and returns true if at least one went. An
			// exception yields false.
			WhereBuilder wb = WhereBuilder.create(FamilyDiagramBean.class).where("userid = ?",
					new String[] { userId });
			int result = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			return result > 0 ? true : false;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 删除关系图数据
	 * @param userId
	 */
	public boolean deleteRelationMsg(String userId,String mUserID) {
		try {
			// Narrows the delete to one userid/mUserId pair. SQLite column names ignore case, so
			// mUserId here names the same column as mUserid in the query.
			WhereBuilder wb = WhereBuilder.create(FamilyDiagramBean.class).where("userid = ? and mUserId = ?",
					new String[] { userId,mUserID });
			int result = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			return result > 0 ? true : false;
		} catch (Exception e) {
		}
		return false;
	}	
}
