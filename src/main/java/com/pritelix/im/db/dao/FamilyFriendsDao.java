/*
 * Static helpers that save, delete, update and look up FamilyFriends rows, usually keyed by the
 * homeid column. queryLocalAllData first looks in the FamilyFriends table and, on a miss, builds a
 * FamilyFriends from the FamilyGroupMember with the same id. Most methods catch and print
 * exceptions and return null or do nothing. The one instance method, delete(String), acts on the
 * ContactBean table rather than on FamilyFriends.
 */
package com.pritelix.im.db.dao;

import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.chat.FamilyFriends;
import com.pritelix.im.bean.chat.FamilyGroupMember;
import com.pritelix.im.db.LiteDbHelper;
import com.pritelix.im.utils.SDLog;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.List;

public class FamilyFriendsDao {

    /**
     * single() saves this object without its related entities. The logged flag is the value save
     * returns, and exceptions are printed and swallowed.
     */
    public static void addOrUpate(FamilyFriends familyFriendsm) {
        try {
            LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
            long flag = liteOrm.single().save(familyFriendsm);
            SDLog.e("FamilyFriendsDao add result" + flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * delete a family friend
     */
    public static void delete(FamilyFriends messages) {
        // Deletes by the bean's primary key. Failures are printed and swallowed.
        try {
            LiteDbHelper.newInstance().getLiteOrm().delete(messages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deletFamilyFriendById(int homeId) {

    }

    /**
     * Matches on the homeid column, with the id bound as a string. The removed count is logged,
     * and errors are printed and swallowed.
     */
    public static void deleteById(String id) {
        try {
            WhereBuilder messagedelet = WhereBuilder.create(FamilyFriends.class).where("homeid =?", new String[]{id});
            LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
            int flag = liteOrm.delete(messagedelet);
            SDLog.e("FamilyFriensDao deleteById" + flag);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Deletes ContactBean rows by userid, not FamilyFriends rows. It returns true only when at
     * least one row was removed, and false when none matched or the delete threw. Unlike its
     * neighbours it is an instance method, so it needs an instance to call.
     */
    public boolean delete(String id) {
        try {
            WhereBuilder messagedelet = WhereBuilder.create(ContactBean.class).where("userid =?", new String[]{id});
            LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
            int flag = liteOrm.delete(messagedelet);
            SDLog.e("delete Contact count" + flag);
            if (flag > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Sets messagestate on rows whose homeid matches. ConflictAlgorithm.Fail aborts the statement
     * on a constraint conflict, and the affected count is logged.
     */
    public static void updateMsgState(int homeId, int messageState) {
        WhereBuilder whereBuilder = WhereBuilder.create(FamilyFriends.class).where("homeid =? ", new Integer[]{homeId});
        ColumnsValue columnsValue = new ColumnsValue(new String[]{"messagestate"}, new Integer[]{messageState});
        LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
        int columns = liteOrm.update(whereBuilder, columnsValue, ConflictAlgorithm.Fail);
        SDLog.e("FamilyFriends updateMsgState " + columns);
    }


    /**
     * The string id goes straight to queryById without parsing. Any exception is printed and
     * yields null.
     */
    public static FamilyFriends queryById(String id) {
        FamilyFriends friends = null;
        try {
            LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
            friends = liteOrm.queryById(id, FamilyFriends.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return friends;
    }

    /**
     * A FamilyFriends built from the FamilyGroupMember fallback is returned but not saved.
     */
    public static FamilyFriends queryLocalAllData(String familyID) {
        FamilyFriends familyFriends = queryById(familyID);
        if (familyFriends == null) {
            FamilyGroupMember familyGroupMember = FamilyGroupMemberDao.queryById(familyID);
            if (familyGroupMember != null) {
                familyFriends = familyGroupMember.copyToFamilyFriends();
                SDLog.e("FamilyFriends" + familyFriends.toString());
            }
        }
        return familyFriends;
    }

    /**
     * The cascade query also loads the related entities mapped on FamilyFriends.
     */
    public static List<FamilyFriends> queryByAll() {
        LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
        return liteOrm.cascade().query(FamilyFriends.class);
    }

    /**
     * 添加多个家庭好友
     *
     * @param familyFriendses
     */
    public static void addCollections(List<FamilyFriends> familyFriendses) {
        try {
            LiteDbHelper.newInstance().getLiteOrm().single().save(familyFriendses);
        } catch (Exception e) {

        }
    }


}
