/*
 * Reads and writes first-record entries and their attachments in LiteOrm: ChildRecordFirstBean
 * rows are grouped by childid, AttachListBean rows by firstid. A lazily created shared instance
 * does the work, getting the ORM from LiteDbHelper on each call. Saves and single deletes swallow
 * errors, bulk deletes return whether any row went, and queries let exceptions through.
 */
package com.pritelix.im.db;

import com.pritelix.im.bean.AttachListBean;
import com.pritelix.im.bean.ChildRecordFirstBean;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

public class ChildRecordFirstDao {
    private static ChildRecordFirstDao dao;
    private ChildRecordFirstDao(){

    }

    public static ChildRecordFirstDao getInstance(){
        if (dao == null) {
            dao = new ChildRecordFirstDao();
        }
        return dao;
    }

    //通过id查询
    public ChildRecordFirstBean queryRecordFirstById(String firstid) {
        ChildRecordFirstBean temp = null;
        try {
            // firstid is parsed as a long; parse failures and ORM errors both end in null.
            temp = LiteDbHelper.newInstance().getLiteOrm().queryById(Long.parseLong(firstid), ChildRecordFirstBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            temp = null;
        }
        return temp;
    }

    public List<ChildRecordFirstBean> queryFirstAll(String childId){
        QueryBuilder<ChildRecordFirstBean> mQueryBuilder = new QueryBuilder<>(ChildRecordFirstBean.class).
                whereIn("childid",childId);
        ArrayList<ChildRecordFirstBean> query = LiteDbHelper.newInstance().getLiteOrm().query(mQueryBuilder);
        return query;
    }

    public void addOrUpateFirstMsg(ChildRecordFirstBean data) {
        try {
            LiteDbHelper.newInstance().getLiteOrm().single().save(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteFirst(ChildRecordFirstBean data){
        try {
            // Errors are dropped silently, unlike the saves, which print them.
            LiteDbHelper.newInstance().getLiteOrm().delete(data);
        } catch (Exception e) {
        }
    }

    public boolean deleteFirstAll(String childId) {
        try {
            WhereBuilder wb = WhereBuilder.create(ChildRecordFirstBean.class);
            // The id is passed straight as the bind argument rather than inside an array; the
            // result is true only when rows were removed, false on none or on exception.
            wb.where("childid = ?", childId);
            int delete = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
            if (delete > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public void addOrUpateFirstImagesMsg(AttachListBean data) {
        try {
            LiteDbHelper.newInstance().getLiteOrm().single().save(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<AttachListBean> queryFirstImagesAll(String firstId){
        QueryBuilder<AttachListBean> mQueryBuilder = new QueryBuilder<>(AttachListBean.class).
                whereIn("firstid", firstId);
        ArrayList<AttachListBean> query = LiteDbHelper.newInstance().getLiteOrm().query(mQueryBuilder);
        return query;
    }

    public boolean deleteFirstImagesAll(String firstId) {
        try {
            WhereBuilder wb = WhereBuilder.create(AttachListBean.class);
            // Same true-only-if-removed rule as deleteFirstAll.
            wb.where("firstid = ?", firstId);
            int delete = LiteDbHelper.newInstance().getLiteOrm().delete(wb);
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
