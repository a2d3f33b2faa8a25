/*
 * Reads and writes locally stored record entries and their likes, comments and attachment rows
 * through the LiteOrm handle taken from LiteDbHelper.newInstance().getLiteOrm() on every call. A
 * record entry is found by primary key, by childid or by userid. Likes, comments and attachments
 * point back to a record through their recordid column. Saves and single-bean deletes catch their
 * exceptions. Bulk deletes turn the ORM's deleted-row count into a boolean. The list queries run
 * outside any try block, so their errors reach the caller.
 */
package com.pritelix.im.db;

import com.pritelix.im.bean.AttachListBean;
import com.pritelix.im.bean.ChildRecordTimeBean;
import com.pritelix.im.bean.LikeVoVOListBean;
import com.pritelix.im.bean.TimeCommentVoListBean;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton. Every getInstance call after the first returns the same object, and
 * the class keeps no other state.
 */
public class ChildRecordTimeDao {
	private static ChildRecordTimeDao dao;

	private ChildRecordTimeDao() {
	}

	public static ChildRecordTimeDao getInstance() {
		if (dao == null) {
			dao = new ChildRecordTimeDao();
		}
		return dao;
	}

	/**
	 * recordId is parsed as the long primary key. A null or non-numeric id, or any ORM failure, is
	 * caught and returns null; for example "12a" throws NumberFormatException, which gives null.
	 */
	public ChildRecordTimeBean queryRecordTimeById(String recordId) {
		ChildRecordTimeBean record = null;
		try {
			record = LiteDbHelper.newInstance().getLiteOrm().queryById(Long.parseLong(recordId), ChildRecordTimeBean.class);
		} catch (Exception e) {
			record = null;
			e.printStackTrace();
		}
		return record;
	}

	/**
	 * Integer.parseInt runs outside any try block, so a null or non-numeric childId throws
	 * NumberFormatException straight to the caller. The ORM's result list is returned as is.
	 */
	public List<ChildRecordTimeBean> queryTimeAll(String childId) {
		QueryBuilder<ChildRecordTimeBean> qb = new QueryBuilder<ChildRecordTimeBean>(ChildRecordTimeBean.class).where("childid = ?", new Integer[] { Integer.parseInt(childId) });
		ArrayList<ChildRecordTimeBean> list = LiteDbHelper.newInstance().getLiteOrm().query(qb);
		return list;
	}

	/**
	 * The userid column is bound as a Long here, while deleteRecordDynamicAll binds the same
	 * column as a String.
	 */
	public List<ChildRecordTimeBean> queryTimeAllByUserId(long userId) {
		QueryBuilder<ChildRecordTimeBean> qb = new QueryBuilder<ChildRecordTimeBean>(ChildRecordTimeBean.class).where("userid = ?", new Long[] { userId });
		ArrayList<ChildRecordTimeBean> list = LiteDbHelper.newInstance().getLiteOrm().query(qb);
		return list;
	}

	/**
	 * Saves through the ORM's single() handle. Errors are printed and dropped, so the caller sees
	 * a failed save the same way as a successful one.
	 */
	public void addOrUpateTimeMsg(ChildRecordTimeBean childRecordTimeBean) {
		try {
			LiteDbHelper.newInstance().getLiteOrm().single().save(childRecordTimeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes by the bean itself rather than by a column match. Exceptions are printed and
	 * swallowed.
	 */
	public void deleteTime(ChildRecordTimeBean childRecordTimeBean) {
		try {
			LiteDbHelper.newInstance().getLiteOrm().delete(childRecordTimeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes every row whose recordid matches. It returns true only when at least one row went: 3
	 * matches give true, while 0 matches or a caught exception give false.
	 */
	public boolean deleteTime(String recordId) {
		boolean flag = false;
		try {
			WhereBuilder wb = WhereBuilder.create(ChildRecordTimeBean.class).where("recordid = ?", new String[] { recordId });
			int delete_num = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			if (delete_num <= 0) {
			} else {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Clears all record entries of one child. Same count-to-boolean rule as deleteTime(String).
	 */
	public boolean deleteTimeAll(String childId) {
		boolean flag = false;
		try {
			WhereBuilder wb = WhereBuilder.create(ChildRecordTimeBean.class).where("childid = ?", new String[] { childId });
			int delete_num = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			if (delete_num <= 0) {
			} else {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Matches userid, the column queryTimeAllByUserId reads, so it removes exactly the rows that
	 * query would list for the same id.
	 */
	public boolean deleteRecordDynamicAll(String userId) {
		boolean flag = false;
		try {
			WhereBuilder wb = WhereBuilder.create(ChildRecordTimeBean.class).where("userid = ?", new String[] { userId });
			int delete_num = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			if (delete_num <= 0) {
			} else {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public void addOrUpateTimeLike(LikeVoVOListBean likeVoVOListBean) {
		try {
			LiteDbHelper.newInstance().getLiteOrm().single().save(likeVoVOListBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * whereIn with a one-element array selects the rows whose recordid equals recordId. No try
	 * block, so ORM errors escape.
	 */
	public List<LikeVoVOListBean> queryTimeLikeAll(String recordId) {
		QueryBuilder<LikeVoVOListBean> qb = new QueryBuilder<LikeVoVOListBean>(LikeVoVOListBean.class).whereIn("recordid", new String[] { recordId });
		ArrayList<LikeVoVOListBean> list = LiteDbHelper.newInstance().getLiteOrm().query(qb);
		return list;
	}

	/**
	 * Unlike the record deletes, a failure here is dropped without printing a stack trace.
	 */
	public void deleteTimeLike(LikeVoVOListBean likeVoVOListBean) {
		try {
			LiteDbHelper.newInstance().getLiteOrm().delete(likeVoVOListBean);
		} catch (Exception e) {
		}
	}

	/**
	 * True when one or more likes of the record were removed. Any exception gives false silently.
	 */
	public boolean deleteTimeLikeAll(String recordId) {
		boolean flag = false;
		try {
			WhereBuilder wb = WhereBuilder.create(LikeVoVOListBean.class).where("recordid = ?", new String[] { recordId });
			int delete_num = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			if (delete_num <= 0) {
			} else {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}
	
	public void addOrUpateTimeComment(TimeCommentVoListBean timeCommentVoListBean) {
		try {
			LiteDbHelper.newInstance().getLiteOrm().single().save(timeCommentVoListBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same one-value whereIn filter on recordid as the like query, applied to the comment table.
	 */
	public List<TimeCommentVoListBean> queryTimeCommentAll(String recordId) {
		QueryBuilder<TimeCommentVoListBean> qb = new QueryBuilder<TimeCommentVoListBean>(TimeCommentVoListBean.class).whereIn("recordid", new String[] { recordId });
		ArrayList<TimeCommentVoListBean> list = LiteDbHelper.newInstance().getLiteOrm().query(qb);
		return list;
	}

	public void deleteTimeComment(TimeCommentVoListBean timeCommentVoListBean) {
		try {
			LiteDbHelper.newInstance().getLiteOrm().delete(timeCommentVoListBean);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Removes a single comment by commentid. Here a failure is printed before false is returned.
	 */
	public boolean deleteTimeComment(String commentId) {
		boolean flag = false;
		try {
			WhereBuilder wb = WhereBuilder.create(TimeCommentVoListBean.class).where("commentid = ?", new String[] { commentId });
			int delete_num = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			if (delete_num <= 0) {
			} else {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Takes the record id as a long, while the like delete takes it as a String. An exception
	 * yields false without printing anything.
	 */
	public boolean deleteTimeCommentAll(long recordId) {
		boolean flag = false;
		try {
			WhereBuilder wb = WhereBuilder.create(TimeCommentVoListBean.class).where("recordid = ?", new Long[] { recordId });
			int delete_num = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			if (delete_num <= 0) {
			} else {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}

	public void addOrUpateTimeImagesMsg(AttachListBean attachListBean) {
		try {
			LiteDbHelper.newInstance().getLiteOrm().single().save(attachListBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Attachments are matched on recordid bound as a Long. There is no try block, so ORM errors
	 * reach the caller.
	 */
	public List<AttachListBean> queryTimeImagesAll(long recordId) {
		QueryBuilder<AttachListBean> qb = new QueryBuilder<AttachListBean>(AttachListBean.class).where("recordid = ?", new Long[] { recordId });
		ArrayList<AttachListBean> list = LiteDbHelper.newInstance().getLiteOrm().query(qb);
		return list;
	}

	/**
	 * True when at least one attachment row of the record was deleted. Exceptions give false
	 * silently.
	 */
	public boolean deleteTimeImagesAll(long recordId) {
		boolean flag = false;
		try {
			WhereBuilder wb = WhereBuilder.create(AttachListBean.class).where("recordid = ?", new Long[] { recordId });
			int delete_num = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			if (delete_num <= 0) {
			} else {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}

}
