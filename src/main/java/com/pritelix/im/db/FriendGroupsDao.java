/*
 * Stores and looks up FriendGroupsBean rows through LiteDbHelper's shared LiteOrm, using a lazily
 * created singleton with no state of its own. Lookups go by numeric group id or by owning user,
 * and a delete removes every group row of a user at once.
 */
package com.pritelix.im.db;

import com.pritelix.im.bean.FriendGroupsBean;
import com.pritelix.im.utils.SDLog;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

public class FriendGroupsDao {
	private static FriendGroupsDao dao;
	private FriendGroupsDao(){
	}
	public static FriendGroupsDao getInstance(){
		if(dao==null){
			dao=new FriendGroupsDao();
		}
		return dao;
	}
	public FriendGroupsBean queryFriendGroupsById(String groupid){
		try {
			// groupid must parse as a long primary key. A null or non-numeric value is caught and
			// gives null.
			return LiteDbHelper.newInstance().getLiteOrm().queryById(Long.parseLong(groupid), FriendGroupsBean.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	public void addOrUpateFriendGroup(FriendGroupsBean friendGroupsBean) {
		try {
			// save returns a long, which is only written to the log here; the caller receives
			// nothing.
			long save = LiteDbHelper.newInstance().getLiteOrm().single().save(friendGroupsBean);
			SDLog.e("FriendGroups Dao: "+ save);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean deleteFriendGroupsMsg(String userid){
		try {
			// Removes every FriendGroupsBean row whose userid matches. Returns true only if the
			// count is above zero, and false on zero rows or on an exception.
			WhereBuilder where =WhereBuilder.create(FriendGroupsBean.class).where("userid =?", new String[]{userid});
			int delete = LiteDbHelper.newInstance().getLiteOrm().delete(where);
			if(delete>0){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	public List<FriendGroupsBean> queryFriendGroups(String userId){
		// SQLite compares column names without regard to case, so "userId" here names the same
		// column as "userid" in the delete above. Exceptions are not caught.
		QueryBuilder<FriendGroupsBean> queryBuilder=new QueryBuilder<FriendGroupsBean>(FriendGroupsBean.class)
		.whereIn("userId", new String[]{userId});
		ArrayList<FriendGroupsBean> query = LiteDbHelper.newInstance().getLiteOrm().query(queryBuilder);
		return query;
	}
}
