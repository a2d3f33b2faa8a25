/*
 * Manages SelfGroups rows and their members through the shared LiteOrm instance, mostly with
 * cascade() so that the member relations are written, read and deleted along with each group.
 * addSelfGroupMembers reads a stored group by id, replaces its member list and saves it back, so
 * the group must already exist. Updates target the groupid column and change one column each. The
 * single instance is created when the class loads and is reached through getInstance.
 */
package com.pritelix.im.db.dao;

import android.text.TextUtils;

import com.pritelix.im.bean.chat.SelfGroupMember;
import com.pritelix.im.bean.chat.SelfGroups;
import com.pritelix.im.db.LiteDbHelper;
import com.pritelix.im.utils.SDLog;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.ArrayList;
import java.util.List;

public class SelfGroupDao {
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static SelfGroupDao ourInstance = new SelfGroupDao();

    public static SelfGroupDao getInstance() {
        return ourInstance;
    }

    private SelfGroupDao() {
    }


    /**
     * The cascade save writes the group along with the related entities mapped on it, such as its
     * member list.
     */
    public void addOrSaveSelfGroup(SelfGroups selfGroups) {
        LiteDbHelper.newInstance().getLiteOrm().cascade().save(selfGroups);
    }

    public void addOrSaveSelfGroups(ArrayList<SelfGroups> selfGroups) {
        LiteDbHelper.newInstance().getLiteOrm().cascade().save(selfGroups);
    }

    /**
     * The group is loaded first so that its other fields are kept when it is saved again. The
     * member list is replaced, not appended to. If no group has this id, the members are not saved
     * at all.
     */
    public void addSelfGroupMembers(String groupid, ArrayList<SelfGroupMember> selfGroupMembers) {
        SelfGroups groups = queryById(groupid);
        if (groups != null) {
            groups.setSelfGroupMember(selfGroupMembers);
            addOrSaveSelfGroup(groups);
        }
    }

    /**
     * The cascade query loads each group with its mapped related entities.
     */
    public List<SelfGroups> queryByAll() {
        LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
        return liteOrm.cascade().query(SelfGroups.class);
    }

    /**
     * Sets messagestate on the group whose groupid matches. The affected count is logged.
     */
    public void updateMsgState(int homeId, int messageState) {
        WhereBuilder whereBuilder = WhereBuilder.create(SelfGroups.class).where("groupid =? ", new Integer[]{homeId});
        ColumnsValue columnsValue = new ColumnsValue(new String[]{"messagestate"}, new Integer[]{messageState});
        LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
        int columns = liteOrm.update(whereBuilder, columnsValue, ConflictAlgorithm.Fail);
        SDLog.e("SElfgroup  updateMsgState " + columns);
    }

    /**
     * A null or empty id is ignored. The cascade delete also removes the related entities mapped
     * on the matched groups, and errors are printed and swallowed.
     */
    public void deleteById(String groupid) {
        try {
            if (TextUtils.isEmpty(groupid)) {
                return;
            }
            WhereBuilder messagedelet = WhereBuilder.create(SelfGroups.class).where("groupid =?", new String[]{groupid});
            LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
            int flag = liteOrm.cascade().delete(messagedelet);
            SDLog.e("SElfGroupDap   deleteById" + flag);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Sets groupname for the matching groupid through a cascade update, with
     * ConflictAlgorithm.Fail on a constraint conflict.
     */
    public void updateGroupInfoName(int groupId, String groupNames) {
        WhereBuilder whereBuilder = WhereBuilder.create(SelfGroups.class).where("groupid =?  ", new Integer[]{groupId});
        ColumnsValue columnsValue = new ColumnsValue(new String[]{"groupname"}, new String[]{groupNames});
        LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
        int columns = liteOrm.cascade().update(whereBuilder, columnsValue, ConflictAlgorithm.Fail);
        SDLog.e("SelffGroup dao update groupInfoName time" + columns);
    }

    /**
     * The cascade lookup by string key returns the group with its related entities. Exceptions are
     * not caught here.
     */
    public SelfGroups queryById(String groupId) {
        return LiteDbHelper.newInstance().getLiteOrm().cascade().queryById(groupId, SelfGroups.class);
    }

}
