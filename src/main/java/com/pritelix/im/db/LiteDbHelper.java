/*
 * Owns the one LiteOrm instance behind the DAOs in this package and opens factors.db the first
 * time newInstance is called. The helper and the ORM both sit in static fields, so every caller
 * shares them. Besides handing out the ORM, it offers bulk clean-up of the chat, contact, group
 * and family tables and small generic save, delete and query-all helpers.
 */
package com.pritelix.im.db;

import com.pritelix.im.app.FactorApplication;
import com.pritelix.im.bean.ContactBean;
import com.pritelix.im.bean.FCConversation;
import com.pritelix.im.bean.FCMessage;
import com.pritelix.im.bean.GroupBean;
import com.pritelix.im.bean.chat.FamilyFriends;
import com.pritelix.im.bean.chat.NewFriendMsg;
import com.pritelix.im.bean.chat.SelfGroups;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.TableManager;

import java.util.List;

/**
 * 数据库相关操作帮助类
 *
 */
public class LiteDbHelper {
    private static LiteOrm liteOrm;
    private static LiteDbHelper dbHelper;

    /**
     * initLiteOrm runs only when the helper itself is first created, so liteOrm is set once.
     * getLiteOrm depends on this call having happened.
     */
    public static LiteDbHelper newInstance() {
        if (dbHelper == null) {
            dbHelper = new LiteDbHelper();
            initLiteOrm();
        }
        return dbHelper;
    }

    private static void initLiteOrm() {
        // All tables share this one database file, opened with the application context.
        DataBaseConfig config = new DataBaseConfig(FactorApplication.getContext(), "factors.db");
        config.debugged = true; // open the log
        config.dbVersion = 1; // set database version
        config.onUpdateListener = null; // set database update listener
        // newSingleInstance makes a non-cascading ORM; cascade() is called explicitly below where
        // related rows must follow.
        liteOrm = LiteOrm.newSingleInstance(config);
        liteOrm.setDebugged(true); // open the log
    }

    /**
     * 清空与im相关的表
     */
    public int clearTables() {
        // chat
        getLiteOrm().delete(FCMessage.class);
        // Rows are removed table by table. FamilyFriends is cleared through
        // clearFamilyFriendTables, so both of its passes run here too.
        getLiteOrm().deleteAll(FCConversation.class);
        getLiteOrm().delete(ContactBean.class);
        getLiteOrm().delete(NewFriendMsg.class);
        clearFamilyFriendTables();// 清除家人相关
        // Groups and self groups are deleted in cascade mode, so rows LiteOrm maps to them are
        // removed along with them.
        getLiteOrm().cascade().delete(GroupBean.class);
        getLiteOrm().cascade().delete(SelfGroups.class);
        // The result is fixed at 1 whatever was deleted; a failing delete throws instead of
        // changing the return value.
        return 1;
    }

    /**
     * 释放表管理器
     */
    public void clearAllData() {
        // Only release() is called; this method issues no delete of its own.
        TableManager tableManager = getLiteOrm().getTableManager();
        tableManager.release();
    }

    /**
     * 清除家人列表
     */
    public void clearFamilyFriendTables() {
        getLiteOrm().delete(FamilyFriends.class);
        // After the plain delete empties FamilyFriends, this pass repeats it in cascade mode so
        // mapped related rows are covered as well.
        getLiteOrm().cascade().delete(FamilyFriends.class);
    }

    /**
     * 清空表
     */
    public void clearAllTabls() {
        getLiteOrm().getTableManager().clearSqlTable();
    }

    public void delteFamilyDb() {
        getLiteOrm().deleteAll(FamilyFriends.class);
    }

    public LiteOrm getLiteOrm() {
        return liteOrm;
    }

    public <T> void save(List<T> collection) {
        getLiteOrm().save(collection);
    }

    /**
     * Deletes the row of tClass whose primary key equals ids.
     */
    public <T> void delete(int ids, Class<T> tClass) {
        if (tClass == null)
            return;
        // The row is loaded first so it can be deleted as an entity. If no row has key ids,
        // nothing is deleted.
        T row = getLiteOrm().queryById(ids, tClass);
        if (row != null)
            getLiteOrm().delete(row);
    }

    public <T> List<T> queryAll(Class<T> tClass) {
        // A null class gives null, not an empty list.
        if (tClass == null)
            return null;
        return getLiteOrm().query(tClass);
    }
}
