/*
 * Static helpers that store, look up, update and delete FCConversation rows in the LiteOrm
 * database from LiteDbHelper. A conversation is found by the pair targetId and action, and most
 * updates and deletes filter on both. delete(FCConversation) and delete(String) go by the row's
 * primary key instead. Display lists put pinned rows (isMsgtop) first, then the newest timestamp.
 * FCMessageController drives part of this: saving a message may call syncMessage, which turns the
 * message into a conversation and saves it, and marking messages read calls markAsRead here, which
 * also clears the @ flag through updateIsNoAT.
 */
package com.pritelix.im.db;

import android.util.Log;

import com.pritelix.im.app.FactorApplication;
import com.pritelix.im.bean.FCConversation;
import com.pritelix.im.bean.FCMessage;
import com.pritelix.im.utils.SDLog;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.ArrayList;
import java.util.List;

public class FCConversationController {
	private static final String TAG = "FcConversationController";

	/**
	 * 添加或更新
	 * 
	 * @param conversation
	 */
	public static void addOrUpdate(FCConversation conversation) {
		try {
			// single() gives the single-table ORM view, and save inserts the row or replaces the
			// one with the same primary key. ret is only logged, and any exception is printed and
			// swallowed, so callers get no sign of failure.
			long ret = LiteDbHelper.newInstance().getLiteOrm().single()
					.save(conversation);
			SDLog.e("Fconversation Controller  add : " + ret);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the whole list in one call on the default ORM view. A null or empty list is only
	 * logged and the database is not touched.
	 */
	public static void addOrUpdateCollectio(List<FCConversation> datas) {

		if (datas != null && datas.size() != 0) {
			LiteDbHelper.newInstance().getLiteOrm().save(datas);

		} else {
			SDLog.e("addFconversations  datas is null!");
		}

	}

	/**
	 * Removes every row matching both targetId and action and reports whether at least one went.
	 * Unlike most methods here, exceptions from the ORM reach the caller.
	 */
	public static boolean deleteForUserId(String targetId, String action) {
		int ret = 0;

		WhereBuilder wb = WhereBuilder.create(FCConversation.class).where(
				"targetId = ? AND action=?  ", new String[] { targetId, action });
		ret = LiteDbHelper.newInstance().getLiteOrm().delete(wb);

		return ret > 0;
	}

	/**
	 * 删除的时 是根据 数据库ID 为依据的
	 * 
	 * @param conversation
	 */
	public static void delete(FCConversation conversation) {
		// Exceptions are printed and swallowed.
		try {
			LiteDbHelper.newInstance().getLiteOrm().delete(conversation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same delete by primary key as delete(FCConversation), but it returns the ORM's count, which
	 * stays 0 if the call throws.
	 */
	public static int deleteForResult(FCConversation conversation) {
		int result = 0;
		try {
			result = LiteDbHelper.newInstance().getLiteOrm().delete(conversation);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Loads the row by its primary key, then deletes that object. The result is -1 if an exception
	 * occurs before the delete count is assigned.
	 */
	public static int delete(String conversationId) {
		int result = -1;
		try {
			
			FCConversation conversation = LiteDbHelper.newInstance().getLiteOrm().queryById(conversationId, FCConversation.class);
			result = LiteDbHelper.newInstance().getLiteOrm().delete(conversation);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除targetId为0的会话
	 * @return
	 */
	public static int delteNoTargetId() {
		int result = 0;
		// The value is bound as the string "0". The number of removed rows is returned and
		// exceptions are not caught.
		result = LiteDbHelper.newInstance().getLiteOrm().delete(WhereBuilder.create(FCConversation.class)
				.where("targetId=?", new String[] { "0" }));
		return result;
	}
	
	
	/**
	 * 清空草稿信息
	 * @param action
	 * @param targetId
	 * @return
	 */
	public static int updataConversationDragMsgNull(String action,String targetId){
		// The parameter order is (action, targetId), the reverse of updateIsNoAT. It returns the
		// number of rows updated, or 0 if the update throws.
		int result = 0;
		try {
			WhereBuilder wb = WhereBuilder.create(FCConversation.class).where(
					"targetId =? AND action =?", new String[] { targetId, action });
			
			// draftMsg is set to the empty string rather than null, so cleared rows still hold a
			// non-null value.
			ColumnsValue cv = new ColumnsValue(new String[] { "draftMsg" }, new String[] { "" });
	        
	        result = LiteDbHelper.newInstance().getLiteOrm().update(wb, cv,ConflictAlgorithm.Fail);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return result;
	}

	/**
	 * clear the at state
	 * @param targetId
	 * @param action
	 */
	public static void updateIsNoAT(String targetId, String action) {
		// Sets isAt to 0 for the targetId/action row. Any exception is dropped without even being
		// printed.
		try {
			WhereBuilder wb = WhereBuilder.create(FCConversation.class).where(
					"targetId =? AND action =?",
					new String[] { targetId, action });
			ColumnsValue cv = new ColumnsValue(new String[] { "isAt" },
					new Integer[]{ 0 });
			int ret = LiteDbHelper.newInstance().getLiteOrm().update(wb, cv,
					ConflictAlgorithm.Fail);
			SDLog.e("ConverController at is no at" + ret);
		} catch (Exception e) {

		}
	}

	public static int updataConversationTargetName(String action, String targetId, String newTargetName) {
		int result = 0;
        return result;
	}

	
	/**
	 * update Conversation TargetName
	 * @param action
	 * @param targetId
	 * @param names
	 */
	public static void updateConverNames(String action, String targetId, String names){
		// Writes the target_name column, the same column queryByFilter searches, for rows matching
		// action and targetId. Exceptions are not caught.
		WhereBuilder wb = WhereBuilder.create(FCConversation.class).where(
				"action =? AND targetId =?  ", new String[] { action, targetId });
		
		ColumnsValue cv = new ColumnsValue(new String[] { "target_name" }, new String[] { names });
        
        int ret =LiteDbHelper.newInstance().getLiteOrm().update(wb, cv,ConflictAlgorithm.Fail);
        
        SDLog.e("update Conversation TargetName" + ret);
	}

	public static FCConversation queryById1(String action, String id) {

		return null;

	}

	
	/**
	 * Despite the name, this is not a primary-key lookup. Each whereIn has a single value and so
	 * acts as an equality test: targetId = targetID AND action = action. The query has no ORDER
	 * BY, so with several matches the first row SQLite returns is taken. It returns null when
	 * nothing matches or the query throws.
	 */
	public static FCConversation queryById(String action, String targetID) {

		FCConversation mConversation = null;
		try {
			QueryBuilder<FCConversation> qb = new QueryBuilder<FCConversation>(FCConversation.class)
					.whereIn("targetId",  new String[]{targetID})
					.whereAppendAnd()
					.whereIn("action",  new String[]{ action });
			ArrayList<FCConversation> lstconversation = LiteDbHelper.newInstance().getLiteOrm().query(qb);
			if (lstconversation != null && lstconversation.size() > 0) {
				Log.e("Tag", "ConverSation Size" + lstconversation.size());
				mConversation = lstconversation.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mConversation;
	}
	
	/**
	 * 按名称模糊查询会话
	 * @param targetName
	 * @return
	 */
	public static List<FCConversation> queryByFilter(String targetName) {
		// targetName is wrapped in % for a substring match, so "an" becomes "%an%" and matches
		// "Dan" and "Anna", since SQLite LIKE ignores ASCII case. Any % or _ inside targetName
		// also acts as a wildcard. The result is null if the query throws.
		List<FCConversation> mConversations = null;
		try {
			QueryBuilder<FCConversation> qb = new QueryBuilder<FCConversation>(FCConversation.class)
					.where("target_name LIKE ?", new String[] { "%" + targetName + "%" });

			mConversations = LiteDbHelper.newInstance().getLiteOrm().query(qb);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return mConversations;
	}

	
	

	/**
	 * 默认时间排序
	 * 
	 * @return
	 */
	public static ArrayList<FCConversation> queryAllByTimeDesc() {
		ArrayList<FCConversation> lst = new ArrayList<FCConversation>();
			// Ordering isMsgtop descending puts pinned rows (1) before unpinned (0), and within
			// each group the latest timestamp comes first. Rows of every action are returned, and
			// exceptions propagate.
			QueryBuilder<FCConversation> qb =new QueryBuilder<FCConversation>(FCConversation.class).appendOrderDescBy("isMsgtop").appendOrderDescBy("timestamp");

			lst = LiteDbHelper.newInstance().getLiteOrm().query(qb);
		return lst;

	}

	/**
	 * 最新的会话数据
	 * @return
	 */
	public static ArrayList<FCConversation> queryRecentConversation() {
		ArrayList<FCConversation> lst = new ArrayList<FCConversation>();
		try {
			// Same order as queryAllByTimeDesc, limited to actions 2, 6, 5, 3 and 7. The empty
			// list set up above is returned if the query throws.
			QueryBuilder<FCConversation> qb = new QueryBuilder<FCConversation>(FCConversation.class).appendOrderDescBy(
					"isMsgtop").appendOrderDescBy("timestamp").whereAppendAnd()
					.whereIn("action", new String[] { "2", "6", "5", "3","7" });

			lst = LiteDbHelper.newInstance().getLiteOrm().query(qb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lst;

	}
	
	/**
	 * 同步消息，FCConversation增加或者修改 :
	 * 1、接收的消息message 转换为FCconversation
	 * 2、发出的消息message 转换为FCconversation
	 * @param message
	 */
	public static void syncMessage(FCMessage message){
		// Messages of type 10 produce no conversation. Any other type is converted by copyTo,
		// using the application context, and saved as insert-or-replace. Exceptions here
		// propagate, and FCMessageController.addOrUpdate catches them.
		if (message.getType()==10) {

		} else {
			FCConversation conversation = message.copyTo(FactorApplication.getContext());
			LiteDbHelper.newInstance().getLiteOrm().single().save(conversation);
			SDLog.e("coty to conversation: " + conversation);
		}
	}

	public static int updateConversationName(String action, String userId, String conetent) {
		int ret = 0;
		return ret;
	}

	/**
	 * clear the unread state
	 * 
	 * @param targetId
	 * @param action
	 */
	public static void markAsRead(String action, String targetId) {

		try {
			// Zeroes unReadNum, then clears isAt. updateIsNoAT takes (targetId, action), so the
			// arguments are passed in swapped order on purpose.
			WhereBuilder wb = WhereBuilder.create(FCConversation.class).where("action =? AND targetId =?  ",
					new String[] { action, targetId });
			ColumnsValue cv = new ColumnsValue(new String[] { "unReadNum" }, new Integer[] { 0 });

			int ret = LiteDbHelper.newInstance().getLiteOrm().update(wb, cv, ConflictAlgorithm.Fail);

			updateIsNoAT(targetId, action);

			SDLog.e("update Conversation time" + ret);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	

	/**
	 * 设置当前会话的免打扰状态
	 * @param chatter
	 * @param action
	 * @param isNoMsg
	 */
	public static void markIsNomsg(String action, String chatter, boolean isNoMsg) {

		// Read-modify-write: it loads the row by action and target, returns silently if there is
		// none, flips the flag, and saves the whole object back. Every other field is rewritten
		// with the values just read.
		FCConversation conversation = FCConversationController.queryById(action, chatter);
		if (conversation == null) {
			return;
		}
		conversation.setNoMsg(isNoMsg);
		FCConversationController.addOrUpdate(conversation);
	}

	public static void markMstTop(String action, String targetId, boolean isNoMsg) {

		try {
			// The same read-modify-write as markIsNomsg, but it sets the pinned flag from the
			// boolean argument.
			FCConversation conversation = FCConversationController.queryById(action, targetId);
			conversation.setMsgtop(isNoMsg);
			FCConversationController.addOrUpdate(conversation);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static int queryMsgtopCount() {

		ArrayList<FCConversation> lst = new ArrayList<FCConversation>();
		int count = 0;
		// Counts pinned rows by loading them all and taking the list size, with Boolean true bound
		// as the parameter. Exceptions propagate.
		QueryBuilder<FCConversation> qb = QueryBuilder.create(FCConversation.class).where(
				"isMsgtop=?", new Boolean[] { true });

		lst = LiteDbHelper.newInstance().getLiteOrm().<FCConversation> query(qb);
		if (lst != null) {
			count = lst.size();
		}
		return count;

	}

	public static boolean isSetNoMsg(String userId, String targetId) {

			// The first argument is passed to queryById as the action. The result is false when no
			// row exists.
			FCConversation conversation = FCConversationController.queryById(userId, targetId);
			if (conversation == null) {
				return false;
			} else {
				return conversation.isNoMsg();
			}

	}

	public static int queryAllUnreadNum() {

		QueryBuilder.create(FCConversation.class);
		int unreadNum = 0;

		return unreadNum;
	}

	public static void queryFconverUnRead() {

	}

	public static void deleteFamilyConversation() {
		// Removes, in one statement, every conversation whose action is 5, 7, 6 or 8, then logs
		// the count.
		WhereBuilder whereBuilder = WhereBuilder
				.create(FCConversation.class)
				.in("action", new String[] { "5", "7", "6", "8" });
		int result = LiteDbHelper.newInstance().getLiteOrm().single()
				.delete(whereBuilder);
		SDLog.e("FconversationController  deleteFamilyConversation: " + result);
	}
}
