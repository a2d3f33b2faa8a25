/*
 * Stores, updates, deletes and queries GroupBean rows through the shared LiteOrm instance. Saves,
 * full-table queries and deletes mostly go through cascade(), which also handles the entities
 * mapped as relations of a group. Updates target rows by the groupid column and change one column
 * each. Some methods are static and others need the instance from newInstance, which lazily
 * creates one shared object.
 */
package com.pritelix.im.db.dao;

import android.text.TextUtils;

import com.pritelix.im.bean.FCMessage;
import com.pritelix.im.bean.GroupBean;
import com.pritelix.im.db.LiteDbHelper;
import com.pritelix.im.utils.SDLog;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * GroupBean Dao
 */
public class GroupDao {
    /**
     * A fallback list whose contents are copied into the result when the full-table query in
     * qurayAllGroupByTy throws.
     */
    private static List<GroupBean> queryForAll;
    private static GroupDao groupDao;
    private static QueryBuilder<FCMessage> queryBuilder;

    private GroupDao() {
    }

    public static GroupDao newInstance() {
        if (groupDao == null) {
            groupDao = new GroupDao();
        }
        return groupDao;
    }

    /**
     * This Collection overload catches nothing. A List argument resolves to the more specific List
     * overload below, which swallows exceptions.
     */
    public static void addCollections(Collection<GroupBean> collection) {
        LiteDbHelper.newInstance().getLiteOrm().cascade().save(collection);
    }

    /**
     * The cascade save also writes the group's mapped related entities. The returned count is
     * logged, and exceptions are printed.
     */
    public static void addOrUpdate(GroupBean groupBean) {
        try {
            LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
            long number = liteOrm.cascade().save(groupBean);
            SDLog.e("numbers" + number);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Sets groupname for the matching groupid through a cascade update. ConflictAlgorithm.Fail
     * aborts on a constraint conflict.
     */
    public void updateGroupInfoName(int groupId, String groupNames) {
        WhereBuilder whereBuilder = WhereBuilder.create(GroupBean.class).where("groupid =?", new Integer[]{groupId});
        ColumnsValue columnsValue = new ColumnsValue(new String[]{"groupname"}, new String[]{groupNames});
        LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
        int columns = liteOrm.cascade().update(whereBuilder, columnsValue, ConflictAlgorithm.Fail);
        SDLog.e("GroupDap dao update groupInfoName time" + columns);
    }

    /**
     * Returns every GroupBean row; no type filter is applied. If the query throws, the result
     * becomes the empty starting list plus the contents of queryForAll.
     */
    public static List<GroupBean> qurayAllGroupByTy() {
        List<GroupBean> groupBeans = new ArrayList<>();
        try {
            groupBeans = LiteDbHelper.newInstance().getLiteOrm().query(GroupBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            groupBeans.addAll(queryForAll);
        }
        return groupBeans;
    }

    /**
     * Integer.valueOf parses the id, so "12" looks up primary key 12. A null or non-numeric id
     * throws, and the exception is caught, printed and turned into a null result.
     */
    public static GroupBean qurayAllGroupById(String id) {
        GroupBean groupBeans = null;
        try {
            LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
            groupBeans = liteOrm.cascade().queryById(Integer.valueOf(id).intValue(), GroupBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupBeans;
    }

    /**
     * Despite the parameter name, the value is matched against the groupid column.
     */
    public static void updateMsgState(int homeId, int messageState) {
        WhereBuilder whereBuilder = WhereBuilder.create(GroupBean.class).where("groupid =? ", new Integer[]{homeId});
        ColumnsValue columnsValue = new ColumnsValue(new String[]{"messagestate"}, new Integer[]{messageState});
        LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
        int columns = liteOrm.update(whereBuilder, columnsValue, ConflictAlgorithm.Fail);
        SDLog.e("GroupDao  updateMsgState " + columns);
    }

    /**
     * Filters on the type column with the value bound. Exceptions are not caught.
     */
    public List<GroupBean> queryByType(int type) {
        SDLog.e("Group Dao query Type ");
        QueryBuilder<GroupBean> queryBuilder = new QueryBuilder<GroupBean>(GroupBean.class)
                .where("type = ?", new Integer[]{type});
        return LiteDbHelper.newInstance().getLiteOrm().query(queryBuilder);
    }

    public static void queryByType(int homeId, int messageState) {

    }


    /**
     * The cascade query loads each group together with its mapped related entities.
     */
    public List<GroupBean> queryByAll() {
        LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
        return liteOrm.cascade().query(GroupBean.class);
    }


    /**
     * A null or empty groupid returns before touching the database. The cascade delete also
     * removes the related entities mapped on the matched groups.
     */
    public static void deleteById(String groupid) {
        try {
            if (TextUtils.isEmpty(groupid)) {
                return;
            }
            WhereBuilder messagedelet = WhereBuilder.create(GroupBean.class).where("groupid =?", new String[]{groupid});
            LiteOrm liteOrm = LiteDbHelper.newInstance().getLiteOrm();
            int flag = liteOrm.cascade().delete(messagedelet);
            SDLog.e("FamilyFriensDao deleteById" + flag);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 添加多个群组
     *
     * @param groupBeen
     */
    public static void addCollections(List<GroupBean> groupBeen) {
        try {
            LiteDbHelper.newInstance().getLiteOrm().cascade().save(groupBeen);
        } catch (Exception e) {

        }
    }


}
