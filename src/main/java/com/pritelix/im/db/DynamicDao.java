/*
 * Keeps local copies of feed entries in two tables, DynamicSelfBean and DynamicHomeBean. Likes,
 * comments and attachment rows point back to an entry through trackid or, for home entries,
 * through hometrackid. Every operation fetches the LiteOrm handle from LiteDbHelper.newInstance()
 * at call time, so the DAO holds no connection of its own. Queries return the ORM's list directly
 * and let exceptions escape. Lookups by id return null on failure, saves print and swallow errors,
 * and bulk deletes turn the affected-row count into a boolean.
 */
package com.pritelix.im.db;

import com.pritelix.im.bean.DynamicAttachListBean;
import com.pritelix.im.bean.DynamicCommentVoListBean;
import com.pritelix.im.bean.DynamicHomeBean;
import com.pritelix.im.bean.DynamicLikeVoVOListBean;
import com.pritelix.im.bean.DynamicSelfBean;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton. After the first getInstance call the same object is returned, and it
 * carries no other state.
 */
public class DynamicDao {
	private static DynamicDao dao;

	private DynamicDao() {
	}

	public static DynamicDao getInstance() {
		if (dao == null) {
			dao = new DynamicDao();
		}
		return dao;
	}

	/**
	 * trackId is parsed as the long primary key. A null or non-numeric id, or an ORM error, is
	 * caught and returns null.
	 */
	public DynamicSelfBean queryDynamicSelfById(String trackId) {
		DynamicSelfBean dynamic = null;
		try {
			dynamic = LiteDbHelper.newInstance().getLiteOrm().queryById(Long.parseLong(trackId), DynamicSelfBean.class);
		} catch (Exception e) {
			dynamic = null;
			e.printStackTrace();
		}
		return dynamic;
	}

	/**
	 * Same lookup as queryDynamicSelfById but against the home table, so the same trackId can
	 * resolve in one table and not the other.
	 */
	public DynamicHomeBean queryDynamicHomeById(String trackId) {
		DynamicHomeBean dynamic = null;
		try {
			dynamic = LiteDbHelper.newInstance().getLiteOrm().queryById(Long.parseLong(trackId), DynamicHomeBean.class);
		} catch (Exception e) {
			dynamic = null;
			e.printStackTrace();
		}
		return dynamic;
	}

	/**
	 * Two whereIn clauses joined by whereAppendAnd give userid = userId AND muserid = userId. For
	 * userId "5", a row with userid 5 and muserid 7 is skipped.
	 */
	public List<DynamicSelfBean> queryDynamicAllSelf(String userId) {
		QueryBuilder<DynamicSelfBean> qb = new QueryBuilder<DynamicSelfBean>(DynamicSelfBean.class).whereIn("userid", new String[] { userId }).whereAppendAnd()
				.whereIn("muserid", new String[] { userId });
		ArrayList<DynamicSelfBean> list = LiteDbHelper.newInstance().getLiteOrm().query(qb);
		return list;
	}

	/**
	 * Filters on homeid and muserid together, so entries of the same home stored under another
	 * muserid are left out.
	 */
	public List<DynamicHomeBean> queryDynamicAllHome(String userId, String homeId) {
		QueryBuilder<DynamicHomeBean> qb = new QueryBuilder<DynamicHomeBean>(DynamicHomeBean.class).whereIn("homeid", new String[] { homeId }).whereAppendAnd()
				.whereIn("muserid", new String[] { userId });
		ArrayList<DynamicHomeBean> list = LiteDbHelper.newInstance().getLiteOrm().query(qb);
		return list;
	}

	/**
	 * Returns self entries stored under muserId that also carry groupId. Both clauses must hold.
	 */
	public List<DynamicSelfBean> queryDynamicAllGroup(String muserId, String groupId) {
		QueryBuilder<DynamicSelfBean> qb = new QueryBuilder<DynamicSelfBean>(DynamicSelfBean.class).whereIn("muserid", new String[] { muserId }).whereAppendAnd()
				.whereIn("groupid", new String[] { groupId });
		ArrayList<DynamicSelfBean> list = LiteDbHelper.newInstance().getLiteOrm().query(qb);
		return list;
	}

	/**
	 * Matches muserid only, so it returns a superset of what queryDynamicAllSelf or
	 * queryDynamicAllGroup would give for the same muserId.
	 */
	public List<DynamicSelfBean> queryDynamicAllAbout(String muserId) {
		QueryBuilder<DynamicSelfBean> qb = new QueryBuilder<DynamicSelfBean>(DynamicSelfBean.class).whereIn("muserid", new String[] { muserId });
		ArrayList<DynamicSelfBean> list = LiteDbHelper.newInstance().getLiteOrm().query(qb);
		return list;
	}

	/**
	 * Same filter as queryDynamicAllAbout, applied to the home table. It uses a plain where
	 * clause, which for one value selects the same rows as whereIn.
	 */
	public List<DynamicHomeBean> queryDynamicAllHomeAbout(String muserId) {
		QueryBuilder<DynamicHomeBean> qb = new QueryBuilder<DynamicHomeBean>(DynamicHomeBean.class).where("muserid = ?", new String[] { muserId });
		ArrayList<DynamicHomeBean> list = LiteDbHelper.newInstance().getLiteOrm().query(qb);
		return list;
	}

	/**
	 * Saves through the ORM's single() handle. An error is printed and dropped, so the caller
	 * cannot tell a failed save from a successful one.
	 */
	public void addOrUpateDynamicMsg(DynamicSelfBean dynamicBean) {
		try {
			LiteDbHelper.newInstance().getLiteOrm().single().save(dynamicBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same save-and-swallow behaviour as addOrUpateDynamicMsg, for the home table.
	 */
	public void addOrUpateDynamicHomeMsg(DynamicHomeBean dynamicHomeBean) {
		try {
			LiteDbHelper.newInstance().getLiteOrm().single().save(dynamicHomeBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes self entries with this trackid. It returns true only if the ORM reports at least one
	 * deleted row, and false for zero rows or a caught exception.
	 */
	public boolean deleteDynamic(String trackId) {
		boolean flag = false;
		try {
			WhereBuilder wb = WhereBuilder.create(DynamicSelfBean.class).where("trackid = ?", new String[] { trackId });
			int delete_num = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			if(delete_num<=0){}else{flag = true;}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Deletes from the home table only. A self entry with the same trackid is untouched.
	 */
	public boolean deleteDynamicHome(String trackId) {
		boolean flag = false;
		try {
			WhereBuilder wb = WhereBuilder.create(DynamicHomeBean.class).where("trackid = ?", new String[] { trackId });
			int delete_num = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			if(delete_num<=0){}else{flag = true;}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Clears self entries by muserid, while deleteDynamicAllSelf clears by userid. For one id,
	 * each may remove rows the other keeps.
	 */
	public boolean deleteDynamicAll(String userId) {
		boolean flag = false;
		try {
			WhereBuilder wb = WhereBuilder.create(DynamicSelfBean.class).where("muserid = ?", new String[] { userId });
			int delete_num = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			if(delete_num<=0){}else{flag = true;}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Matches the userid column. queryDynamicAllSelf additionally requires muserid, so this can
	 * remove more rows than that query lists.
	 */
	public boolean deleteDynamicAllSelf(String userId) {
		boolean flag = false;
		try {
			WhereBuilder wb = WhereBuilder.create(DynamicSelfBean.class).where("userid = ?", new String[] { userId });
			int delete_num = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			if(delete_num<=0){}else{flag = true;}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Clears every home entry stored under this muserid, across all homes.
	 */
	public boolean deleteDynamicHomeAll(String userId) {
		boolean flag = false;
		try {
			WhereBuilder wb = WhereBuilder.create(DynamicHomeBean.class).where("muserid = ?", new String[] { userId });
			int delete_num = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			if(delete_num<=0){}else{flag = true;}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Clears every home entry of one homeid, whatever its muserid.
	 */
	public boolean deleteDynamicHomeAllSelf(String homeId) {
		boolean flag = false;
		try {
			WhereBuilder wb = WhereBuilder.create(DynamicHomeBean.class).where("homeid = ?", new String[] { homeId });
			int delete_num = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			if(delete_num<=0){}else{flag = true;}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Likes for both entry kinds share one table. Which link column a saved like carries decides
	 * whether the trackid or the hometrackid queries find it.
	 */
	public void addOrUpateDynamicLike(DynamicLikeVoVOListBean dynamicLikeVoVOListBean) {
		try {
			LiteDbHelper.newInstance().getLiteOrm().single().save(dynamicLikeVoVOListBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Likes for a self entry are matched on trackid, and likes for a home entry on hometrackid.
	 */
	public List<DynamicLikeVoVOListBean> queryDynamicLikeAll(String trackId) {
		QueryBuilder<DynamicLikeVoVOListBean> qb = new QueryBuilder<DynamicLikeVoVOListBean>(DynamicLikeVoVOListBean.class).whereIn("trackid", new String[] { trackId });
		ArrayList<DynamicLikeVoVOListBean> list = LiteDbHelper.newInstance().getLiteOrm().query(qb);
		return list;
	}

	public List<DynamicLikeVoVOListBean> queryDynamicLikeAllHome(String hometrackId) {
		QueryBuilder<DynamicLikeVoVOListBean> qb = new QueryBuilder<DynamicLikeVoVOListBean>(DynamicLikeVoVOListBean.class).whereIn("hometrackid", new String[] { hometrackId });
		ArrayList<DynamicLikeVoVOListBean> list = LiteDbHelper.newInstance().getLiteOrm().query(qb);
		return list;
	}

	/**
	 * A failure is dropped without printing, as in the bulk like deletes.
	 */
	public void deleteDynamicLike(DynamicLikeVoVOListBean dynamicLikeVoVOListBean) {
		try {
			LiteDbHelper.newInstance().getLiteOrm().delete(dynamicLikeVoVOListBean);
		} catch (Exception e) {
		}
	}

	/**
	 * Bulk like delete by trackid. It returns true when one or more rows went, and any exception
	 * gives false with nothing printed.
	 */
	public boolean deleteDynamicLikeAll(String trackId) {
		boolean flag = false;
		try {
			WhereBuilder wb = WhereBuilder.create(DynamicLikeVoVOListBean.class).where("trackid = ?", new String[] { trackId });
			int delete_num = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			if(delete_num<=0){}else{flag = true;}
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * Removes only likes linked through hometrackid. Likes found by trackid stay.
	 */
	public boolean deleteDynamicLikeAllHome(String hometrackId) {
		boolean flag = false;
		try {
			WhereBuilder wb = WhereBuilder.create(DynamicLikeVoVOListBean.class).where("hometrackid = ?", new String[] { hometrackId });
			int delete_num = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			if(delete_num<=0){}else{flag = true;}
		} catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * Comments share one table for both entry kinds and are saved like the other beans.
	 */
	public void addOrUpateDynamicComment(DynamicCommentVoListBean dynamicCommentVoListBean) {
		try {
			LiteDbHelper.newInstance().getLiteOrm().single().save(dynamicCommentVoListBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Comments for a self entry are matched on trackid. Query errors are not caught.
	 */
	public List<DynamicCommentVoListBean> queryDynamicCommentAll(String trackId) {
		QueryBuilder<DynamicCommentVoListBean> qb = new QueryBuilder<DynamicCommentVoListBean>(DynamicCommentVoListBean.class).whereIn("trackid", new String[] { trackId });
		ArrayList<DynamicCommentVoListBean> list = LiteDbHelper.newInstance().getLiteOrm().query(qb);
		return list;
	}

	/**
	 * Comments for a home entry are matched on hometrackid.
	 */
	public List<DynamicCommentVoListBean> queryDynamicCommentAllHome(String hometrackId) {
		QueryBuilder<DynamicCommentVoListBean> qb = new QueryBuilder<DynamicCommentVoListBean>(DynamicCommentVoListBean.class).whereIn("hometrackid", new String[] { hometrackId });
		ArrayList<DynamicCommentVoListBean> list = LiteDbHelper.newInstance().getLiteOrm().query(qb);
		return list;
	}

	/**
	 * Deletes by the bean. Exceptions are swallowed without a trace.
	 */
	public void deleteDynamicComment(DynamicCommentVoListBean dynamicCommentVoListBean) {
		try {
			LiteDbHelper.newInstance().getLiteOrm().delete(dynamicCommentVoListBean);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Deletes one comment by its commentid. Unlike the bulk comment deletes, a failure here is
	 * printed before false is returned.
	 */
	public boolean deleteDynamicComment(String commentId) {
		boolean flag = false;
		try {
			WhereBuilder wb = WhereBuilder.create(DynamicCommentVoListBean.class).where("commentid = ?", new String[] { commentId });
			int delete_num = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			if(delete_num<=0){}else{flag = true;}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * True when at least one comment with this trackid was removed. Exceptions give false
	 * silently.
	 */
	public boolean deleteDynamicCommentAll(String trackId) {
		boolean flag = false;
		try {
			WhereBuilder wb = WhereBuilder.create(DynamicCommentVoListBean.class).where("trackid = ?", new String[] { trackId });
			int delete_num = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			if(delete_num<=0){}else{flag = true;}
		} catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * Same rule as deleteDynamicCommentAll, on hometrackid.
	 */
	public boolean deleteDynamicCommentAllHome(String hometrackId) {
		boolean flag = false;
		try {
			WhereBuilder wb = WhereBuilder.create(DynamicCommentVoListBean.class).where("hometrackid = ?", new String[] { hometrackId });
			int delete_num = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			if(delete_num<=0){}else{flag = true;}
		} catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * Attachment rows for both entry kinds are saved here. Errors are printed and swallowed.
	 */
	public void addOrUpateDynamicImagesMsg(DynamicAttachListBean attachListBean) {
		try {
			LiteDbHelper.newInstance().getLiteOrm().single().save(attachListBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Attachments for a self entry, matched on trackid. There is no try block, so query errors
	 * reach the caller.
	 */
	public List<DynamicAttachListBean> queryDynamicImagesAll(String trackId) {
		QueryBuilder<DynamicAttachListBean> qb = new QueryBuilder<DynamicAttachListBean>(DynamicAttachListBean.class).whereIn("trackid", new String[] { trackId });
		ArrayList<DynamicAttachListBean> list = LiteDbHelper.newInstance().getLiteOrm().query(qb);
		return list;
	}
	
	/**
	 * Attachments for a home entry, matched on hometrackid.
	 */
	public List<DynamicAttachListBean> queryDynamicImagesAllHome(String hometrackId) {
		QueryBuilder<DynamicAttachListBean> qb = new QueryBuilder<DynamicAttachListBean>(DynamicAttachListBean.class).whereIn("hometrackid", new String[] { hometrackId });
		ArrayList<DynamicAttachListBean> list = LiteDbHelper.newInstance().getLiteOrm().query(qb);
		return list;
	}
	
	/**
	 * True when one or more attachments with this trackid were deleted. Exceptions give false
	 * silently.
	 */
	public boolean deleteDynamicImagesAll(String trackId) {
		boolean flag = false;
		try {
			WhereBuilder wb = WhereBuilder.create(DynamicAttachListBean.class).where("trackid = ?", new String[] { trackId });
			int delete_num = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			if(delete_num<=0){}else{flag = true;}
		} catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * Drops only attachments linked through hometrackid. Rows matched only by trackid stay.
	 */
	public boolean deleteDynamicImagesAllHome(String hometrackId) {
		boolean flag = false;
		try {
			WhereBuilder wb = WhereBuilder.create(DynamicAttachListBean.class).where("hometrackid = ?", new String[] { hometrackId });
			int delete_num = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
			if(delete_num<=0){}else{flag = true;}
		} catch (Exception e) {
		}
		return flag;
	}
	
}
