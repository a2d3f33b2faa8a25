/*
 * Saves, queries and deletes NewFriendMsg rows through LiteDbHelper's shared LiteOrm, from a
 * lazily created singleton. Queries filter by localType and sort newest first. Deletes go by
 * localType, or by the sender and type of a given message. The methods that take SystemMessage
 * have empty bodies.
 */
package com.pritelix.im.db;

import com.pritelix.im.bean.chat.NewFriendMsg;
import com.pritelix.im.bean.chat.SystemMessage;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

public class SystemMessaeDao {
	private static SystemMessaeDao dao;

	private SystemMessaeDao() {

	}

	public static SystemMessaeDao getInstance() {
		if(dao==null){
			dao=new SystemMessaeDao();
		}
		return dao;
	}

	public void addOrUpate(NewFriendMsg message) {
		// There is no try block here, so a failing save throws to the caller, unlike
		// deleteDycNotic.
		LiteDbHelper.newInstance().getLiteOrm().single()
				.save(message);
	}
	public void deleteDycNotic(){
		try {
			// Every row whose localType equals "8" is removed; errors are printed and swallowed.
			WhereBuilder where=WhereBuilder.create(NewFriendMsg.class).where("localType = ? ", new String[]{"8"});
			LiteDbHelper.newInstance().getLiteOrm().delete(where);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void delete(SystemMessage message) {

	}


	public void deleteCollections(List<SystemMessage> olds) {

	}

	public void addCollections(List<SystemMessage> datas) {

	}

	public ArrayList<NewFriendMsg> queryAllByLocalType( String localType,String self2) {
		ArrayList<NewFriendMsg> datas = new ArrayList<NewFriendMsg>();
		// Matches rows whose localType equals either argument, e.g. ("1","2") returns both kinds,
		// ordered by time from newest to oldest.
		QueryBuilder<NewFriendMsg> queryBuilder = new QueryBuilder<NewFriendMsg>(NewFriendMsg.class)
				.whereIn("localType", new String[] { localType,self2 }).appendOrderDescBy("time");
		ArrayList<NewFriendMsg> messages = LiteDbHelper.newInstance().getLiteOrm()
				.query(queryBuilder);
		return messages;
	}

	public List<NewFriendMsg> queryAllByTimeAsc() {
		return null;
	}

	
	public void updateMessageAgree(NewFriendMsg message){
		// This is the same save as addOrUpate, so the whole message row is written, not only its
		// agreement state.
		LiteDbHelper.newInstance().getLiteOrm().single()
				.save(message);
	}
	
	public void updateMessageNotAgree(String userId){
	}
	public int deleteMsg(NewFriendMsg newFriendMsg){
		if(newFriendMsg!=null){
			// Deletes all rows that share this message's sender (froms) and type, so duplicates
			// are removed together. Both values are passed as strings.
			WhereBuilder builder=WhereBuilder.create(NewFriendMsg.class).where("froms = ? AND type = ?", new String[]{String.valueOf(newFriendMsg.getFrom()),String.valueOf(newFriendMsg.getType())});
		    return LiteDbHelper.newInstance().getLiteOrm().delete(builder);
		}
		// A null message deletes nothing and reports zero rows.
		return 0;
	}

}
