/*
 * Reads and writes family records (FamilyMessageBean) and family member records (FamilyMemberBean)
 * through the shared LiteOrm that LiteDbHelper.newInstance() sets up on first use. getInstance
 * creates one instance lazily, and that instance holds no state of its own. Most methods catch
 * exceptions and turn failures into null, false or nothing, so callers check results instead of
 * catching. queryFamilyMembers has no try block and lets errors reach the caller.
 */
package com.pritelix.im.db;

import com.pritelix.im.app.FactorApplication;
import com.pritelix.im.bean.FamilyMemberBean;
import com.pritelix.im.bean.FamilyMessageBean;
import com.pritelix.im.utils.Constants;
import com.pritelix.im.utils.PrefUtils;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

public class FamilyMessageDao {
	private static FamilyMessageDao dao;

	private FamilyMessageDao() {
	}

	public static FamilyMessageDao getInstance() {
		if (dao == null) {
			dao = new FamilyMessageDao();
		}
		return dao;
	}

	/**
	 * Parses homeId as the long primary key, e.g. "42" loads the row with id 42. A null or
	 * non-numeric id makes Long.parseLong throw NumberFormatException, which is caught here, so
	 * the method returns null.
	 */
	public FamilyMessageBean queryFamilyMessageByHomeId(String homeId) {
		try {
			return LiteDbHelper.newInstance().getLiteOrm()
					.queryById(Long.parseLong(homeId), FamilyMessageBean.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public FamilyMessageBean queryMyFamilyMsg() {
		// When no family id is stored, the default "no" is passed on; it fails Long.parseLong in
		// queryFamilyMessageByHomeId, so the result is null.
		String myHomeid = PrefUtils.getString(
				FactorApplication.getContext(),Constants.FAMILY_ID, "no");
		return queryFamilyMessageByHomeId(myHomeid);
	}

	public FamilyMessageBean queryFamilyMessageByUserId(String userId) {
		try {
			// whereIn with a single value acts as userid = userId, so every row for that user
			// matches.
			QueryBuilder<FamilyMessageBean> queryBuilder = new QueryBuilder<FamilyMessageBean>(
					FamilyMessageBean.class).whereIn("userid",
							new String[] { userId });
			ArrayList<FamilyMessageBean> query = LiteDbHelper.newInstance()
					.getLiteOrm().query(queryBuilder);
			// Only the first matching row is returned. With no match, or on any exception, the
			// result is null.
			if (query.size() > 0) {
				return query.get(0);
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void addOrUpateFamilyMsg(FamilyMessageBean familyMessageBean) {
		try {
			// single() saves in LiteOrm's non-cascade mode, so only this bean's own table is
			// written.
			LiteDbHelper.newInstance().getLiteOrm().single()
					.save(familyMessageBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteFamilyMessage(FamilyMessageBean familyMessageBean) {
		try {
			// Exceptions are caught and dropped, so the caller gets no signal whether the row was
			// removed.
			LiteDbHelper.newInstance().getLiteOrm().delete(familyMessageBean);
		} catch (Exception e) {

		}
	}

	public FamilyMemberBean queryFamilyMemberById(String userId) {
		try {
			// Uses the same parsing as queryFamilyMessageByHomeId: userId must be a decimal long,
			// otherwise the result is null.
			return LiteDbHelper.newInstance().getLiteOrm()
					.queryById(Long.parseLong(userId), FamilyMemberBean.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public List<FamilyMemberBean> queryFamilyMembers(String homeId) {
		// Returns every member row whose homeid equals homeId. There is no try block, so any ORM
		// exception reaches the caller.
		QueryBuilder<FamilyMemberBean> queryBuilder = new QueryBuilder<FamilyMemberBean>(
				FamilyMemberBean.class).whereIn("homeid",
						new String[] { homeId });
		ArrayList<FamilyMemberBean> query = LiteDbHelper.newInstance()
				.getLiteOrm().query(queryBuilder);
		return query;
	}

	public void addOrUpateFamilyMember(FamilyMemberBean familyMemberBean) {
		try {
			LiteDbHelper.newInstance().getLiteOrm().single()
					.save(familyMemberBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteFamilyMember(FamilyMemberBean familyMemberBean) {
		try {
			LiteDbHelper.newInstance().getLiteOrm().delete(familyMemberBean);
		} catch (Exception e) {

		}
	}

	public boolean deleteFamilyMemberById(String homeid) {
		try {
			// The argument is matched against homeid, so this removes all member rows of that
			// home, not a single member.
			WhereBuilder where = WhereBuilder.create(FamilyMemberBean.class)
					.where("homeid =?", new String[] { homeid });
			int delete = LiteDbHelper.newInstance().getLiteOrm().delete(where);
			// True when at least one row was removed; false when none matched or an exception was
			// caught.
			if (delete > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
}
