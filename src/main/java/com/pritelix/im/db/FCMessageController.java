/*
 * Helpers over the same LiteOrm database for FCMessage rows: chat-history queries ordered by time,
 * saving, single and bulk deletes, and updates of status, time and the read flag. For action "2",
 * a chat is selected by requiring both fromid and toid to lie in the pair of the two ids, which
 * catches messages in both directions. For other actions, only toid and action are matched. Writes
 * keep FCConversationController in step: addOrUpdate can call syncMessage, deleteMessage can drop
 * the conversation, and markAsRead clears the conversation's unread count.
 */
package com.pritelix.im.db;

import com.pritelix.im.bean.FCMessage;
import com.pritelix.im.utils.SDLog;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.ArrayList;
import java.util.List;

public class FCMessageController {

	/**
	 * Created on the first getIntance call. The class keeps no other state, so the instance only
	 * gives access to the non-static methods.
	 */
	private static FCMessageController messageController;

	private FCMessageController() {

	}

	public static FCMessageController getIntance() {
		if (messageController == null) {
			messageController = new FCMessageController();
		}
		return messageController;
	}

	public static ArrayList<FCMessage> queryAllByTimeAsc1(String action, String targetid, String selfId, long nTimeStamp) {

		ArrayList<FCMessage> datas = new ArrayList<FCMessage>();

		return datas;
	}

	/**
	 * Returns the chat oldest first. For example, with action "2", selfId "A" and targetid "B",
	 * the rows allowed are those with fromid in {A,B} and toid in {A,B}, so both A→B and B→A come
	 * back. Exceptions propagate to the caller.
	 */
	public static ArrayList<FCMessage> queryAllByTimeAsc(String action,
			String targetid, String selfId, long nTimeStamp) {

		ArrayList<FCMessage> msgs = null;

			QueryBuilder<FCMessage> qb;

			if ("2".equals(action)) {
				qb = new QueryBuilder<FCMessage>(FCMessage.class)
						.whereIn("fromid", new String[] { selfId, targetid })
						.whereAppendAnd()
						.whereIn("toid", new String[] { selfId, targetid })
						.whereAppendAnd()
						.whereIn("action", new String[] { action })
						.appendOrderAscBy("time");
			} else {

				qb = new QueryBuilder<FCMessage>(FCMessage.class)
						.whereIn("toid", new String[] { targetid })
						.whereAppendAnd()
						.whereIn("action", new String[] { action })
						.appendOrderAscBy("time");
			}

			msgs = LiteDbHelper.newInstance().getLiteOrm().query(qb);

		SDLog.e("query" + msgs.size());

		return msgs;
	}

	public static ArrayList<FCMessage> testQueryTest(String action,
			String targetid, String selfId, long nTimeStamp) {

		QueryBuilder<FCMessage> qb;
		if ("2".equals(action)) {
			qb = new QueryBuilder<FCMessage>(FCMessage.class).whereIn(
					"fromid", new String[] { selfId, targetid }).whereAppendAnd()
					.whereIn("toid", new String[] { selfId, targetid })
					.whereAppendAnd()
					.whereIn("action", new String[] { action })
					.whereAppendAnd().limit(" LIMIT ")
					.appendOrderAscBy("time");
		} else {

			qb = new QueryBuilder<FCMessage>(FCMessage.class).whereIn("toid",
					new String[] { targetid }).whereAppendAnd()
					.whereIn("action", new String[] { action })
					.appendOrderAscBy("time");
		}

		ArrayList<FCMessage> msgs = null;

		msgs = LiteDbHelper.newInstance().getLiteOrm().query(qb);

		SDLog.e("query" + msgs.size());

		return msgs;

	}

	/**
	 * Uses the same chat selection as queryAllByTimeAsc with an added type = 2 filter, oldest
	 * first.
	 */
	public static ArrayList<FCMessage> queryAllGroupByTimeAscFile(String action,
			String fromId, String toid, long nTimeStamp) {

		QueryBuilder<FCMessage> qb;

		if ("2".equals(action)) {
			qb = new QueryBuilder<FCMessage>(FCMessage.class).whereIn(
					"fromid", new String[] { fromId, toid }).whereAppendAnd()
					.whereIn("toid", new String[] { fromId, toid })
					.whereAppendAnd()
					.whereIn("action", new String[] { action })
					.appendOrderAscBy("time").whereAppendAnd()
					.whereIn("type", new Integer[] { 2 });
		} else {

			qb = new QueryBuilder<FCMessage>(FCMessage.class).whereIn("toid",
					new String[] { toid }).whereAppendAnd()
					.whereIn("action", new String[] { action })
					.appendOrderAscBy("time").whereAppendAnd()
					.whereIn("type", new Integer[] { 2 });
		}

		ArrayList<FCMessage> msgs = null;

		msgs = LiteDbHelper.newInstance().getLiteOrm().query(qb);

		SDLog.e("query" + msgs.size());

		return msgs;
	}

	/**
	 * The message is saved first, and only then synced into its conversation. If the save throws,
	 * the sync is skipped. Failures in either step are printed and swallowed.
	 */
	public void addOrUpdate(FCMessage message, boolean isSyConver) {
		try {
			LiteDbHelper.newInstance().getLiteOrm().single().save(message);
			
			if (isSyConver) {
				//同步更新到FCConversation
				FCConversationController.syncMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void delete(FCMessage message) {

	}

	public void clearTable() {

	}

	public List<FCMessage> testLiteOrm(String action, String fromId, String toid) {

		// Matches the two ids in both directions, newest first, with no action filter.
		QueryBuilder<FCMessage> qb = new QueryBuilder<FCMessage>(
				FCMessage.class).whereIn("fromid", new String[] { fromId, toid })
				.whereAppendAnd().whereIn("toid", new String[] { fromId, toid })
				.appendOrderDescBy("time");

		ArrayList<FCMessage> msgs = new ArrayList<FCMessage>();

		msgs = LiteDbHelper.newInstance().getLiteOrm().query(qb);
		return msgs;

	}
	
	
	/**
	 * 删除与指定对象的消息，可同时删除会话
	 */
	public static int deleteMessage(String action, String toId, String fromID,boolean isDeleteConver) {

		// For action "2", both ids must appear among fromid and toid, and action must match.
		// Otherwise the filter is toid and action.
		WhereBuilder wb;
		if ("2".equals(action)) {

			wb = WhereBuilder.create(FCMessage.class).
					orIn("fromid", new String[] { toId, fromID }).
					andIn("toid", new String[] { toId, fromID }).
					and("action = ?", new String[] { action });

		} else {

			wb = WhereBuilder.create(FCMessage.class).
					where("toid = ? AND action =? ", new String[] { toId, action });
		}
		
		// The conversation is removed before the messages, whatever the later message delete
		// returns.
		if (isDeleteConver) {
			//删除会话 
			FCConversationController.deleteForUserId(toId,action);
		}
		int result = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
		SDLog.e("Fcmessage dao deletemsg where: " + result);

		return result;

	}
	
	/**
	 * 删除单条Message
	 * @param message
	 * @return
	 */
	public int delteMsgByKey(FCMessage message){
		int result = 0;
		try {
			
			// Deletes by the object's primary key. Any exception is ignored, leaving the result at
			// 0.
			result = LiteDbHelper.newInstance().getLiteOrm().delete(message);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 更新消息的状态
	 * 
	 * @param key
	 * @param status
	 * @return
	 */
	public static int updateMsgStatues(String key, FCMessage.FCStatus status) {
		int resutl = 0;
		// Every row whose key equals the argument gets the new status. The updated-row count goes
		// only to the log.
		WhereBuilder wb = WhereBuilder.create(FCMessage.class).where("key =? ",
				new String[] { key });
		ColumnsValue cv = new ColumnsValue(new String[] { "status" },
				new FCMessage.FCStatus[] { status });

		resutl = LiteDbHelper.newInstance().getLiteOrm().update(wb, cv,
				ConflictAlgorithm.Fail);
		SDLog.e("MessageDap update count: " + resutl);
		return 0;

	}

	public static int updateMsgTime(String key, String time) {
		WhereBuilder wb = WhereBuilder.create(FCMessage.class).where("key =? ",
				new String[] { key });

		// time is parsed with Long.parseLong, so "12345" is stored as 12345L. A non-numeric string
		// throws NumberFormatException, which is not caught here.
		ColumnsValue cv = new ColumnsValue(new String[] { "time" },
				new Long[] { Long.parseLong(time) });

		int resutl = LiteDbHelper.newInstance().getLiteOrm().update(wb, cv,
				ConflictAlgorithm.Fail);

		SDLog.e("MessageDap update time count: " + resutl);
		return 0;
	}

	public FCMessage queryById(String UUID) {
		// Primary-key lookup. It returns null if the call throws.
		FCMessage message = null;
		try {
			message = LiteDbHelper.newInstance().getLiteOrm()
					.queryById(UUID, FCMessage.class);

		} catch (Exception e) {
			e.printStackTrace();

		}
		return message;

	}

	public static void markAsRead(String action, String fromId, String selfId) {

		// Only messages sent by fromId to selfId are flagged, not the reverse direction. action is
		// used only for the conversation step.
		try {
			// Every message from fromId to selfId is set read; the conversation unread count is
			// cleared next.
			LiteDbHelper.newInstance().getLiteOrm()
					.update(WhereBuilder.create(FCMessage.class).where("fromid= ? AND toid=?", new String[]{fromId,selfId}),
							new ColumnsValue(new String[] { FCMessage.ISREAD }, new Boolean[] { true }), ConflictAlgorithm.Fail);


			//同步会话中该用户的消息状态
			FCConversationController.markAsRead(action,fromId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
