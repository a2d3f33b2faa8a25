/*
 * Keeps child-record entries in LiteOrm per home: a lazily created shared instance saves a
 * ChildRecordInfo, lists all rows for a homeid, or deletes them all.
 */
package com.pritelix.im.db;

import com.pritelix.im.bean.ChildRecordInfo;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

public class ChildRecordAllDao {
    private static ChildRecordAllDao dao;
    private ChildRecordAllDao(){

    }

    public static ChildRecordAllDao getInstance(){
        if (dao == null) {
            dao = new ChildRecordAllDao();
        }
        return dao;
    }

    public void addOrUpateRecord(ChildRecordInfo data){
        try {
            // Insert-or-replace by key; errors are printed and swallowed, so the caller gets no
            // signal.
            LiteDbHelper.newInstance().getLiteOrm().single().save(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<ChildRecordInfo> queryAllRecord(String homeId){
        QueryBuilder<ChildRecordInfo> mQueryBuilder = new QueryBuilder<>(ChildRecordInfo.class).
                where("homeid = ?",homeId);
        // Not wrapped in try, so ORM exceptions propagate; the list is what the ORM returns for
        // homeid = homeId.
        ArrayList<ChildRecordInfo> query = LiteDbHelper.newInstance().getLiteOrm().query(mQueryBuilder);
        return query;
    }

    public boolean deleteRecordAll(String homeId){
        try {
            // True only when one or more rows were removed; an empty match and an exception both
            // give false.
            WhereBuilder wb = WhereBuilder.create(ChildRecordInfo.class);
            wb.where("homeid =?", new String[]{homeId});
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
