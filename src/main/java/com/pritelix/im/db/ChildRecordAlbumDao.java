/*
 * Stores and reads child-record albums, their photo groups and single images through LiteOrm,
 * fetched from LiteDbHelper.newInstance().getLiteOrm() on every call. Three tables are touched:
 * ChildRecordAlbumBean rows keyed by homeid, ChildRecordPhotosBean rows by albumid and adddate,
 * and ChildRecordPhotoBean rows by albumid, time and attachid. Saves print and swallow errors,
 * deletes by condition report true only when at least one row went, and queries run outside any
 * try, so ORM exceptions reach the caller.
 */
package com.pritelix.im.db;

import com.pritelix.im.bean.ChildRecordAlbumBean;
import com.pritelix.im.bean.ChildRecordPhotoBean;
import com.pritelix.im.bean.ChildRecordPhotosBean;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.util.ArrayList;
import java.util.List;

public class ChildRecordAlbumDao {
    /**
     * Created lazily by getInstance on first use and shared afterwards; the instance holds no
     * state of its own.
     */
    private static ChildRecordAlbumDao dao;
    private ChildRecordAlbumDao(){

    }

    public static ChildRecordAlbumDao getInstance(){
        if (dao == null) {
            dao = new ChildRecordAlbumDao();
        }
        return dao;
    }

    //通过id查询
    public ChildRecordAlbumBean queryRecordAlbumById(String albumId) {
        // albumId must parse as a long; a non-numeric value or any ORM error is caught and yields
        // null, the same result as a missing row.
        ChildRecordAlbumBean temp = null;
        try {
            temp = LiteDbHelper.newInstance().getLiteOrm().queryById(Long.parseLong(albumId), ChildRecordAlbumBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            temp = null;
        }
        return temp;
    }

    public List<ChildRecordAlbumBean> queryAlbumAll(String homeId){
        // whereIn with one value builds homeid IN (homeId), which matches the same rows as an
        // equality test.
        QueryBuilder<ChildRecordAlbumBean> mQueryBuilder = new QueryBuilder<>(ChildRecordAlbumBean.class).
                whereIn("homeid",homeId);
        ArrayList<ChildRecordAlbumBean> query = LiteDbHelper.newInstance().getLiteOrm().query(mQueryBuilder);
        return query;
    }

    public void addOrUpateAlbumMsg(ChildRecordAlbumBean data) {
        try {
            // single().save inserts the row or replaces the one with the same key; a failure is
            // only printed, so callers cannot tell it happened.
            LiteDbHelper.newInstance().getLiteOrm().single().save(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAlbum(ChildRecordAlbumBean data){
        try {
            // Deletes by the bean's key; any exception is dropped without a trace.
            LiteDbHelper.newInstance().getLiteOrm().delete(data);
        } catch (Exception e) {
        }
    }

    public boolean deleteAlbumAll(String homeId) {
        try {
            // Returns true only when the delete removed at least one row; zero matches and
            // exceptions both give false, so false alone does not mean the call failed.
            WhereBuilder wb = WhereBuilder.create(ChildRecordAlbumBean.class);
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

    public void addOrUpatePhotosMsg(ChildRecordPhotosBean data) {
        try {
            LiteDbHelper.newInstance().getLiteOrm().single().save(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ChildRecordPhotosBean queryPhotosAll(String albumId, String adddate){
        // Builds albumid IN (albumId) AND adddate IN (adddate); only the first matching row is
        // returned, or null when none match.
        QueryBuilder<ChildRecordPhotosBean> mQueryBuilder = new QueryBuilder<>(ChildRecordPhotosBean.class).
                whereIn("albumid",albumId).
                whereAppendAnd().
                whereIn("adddate", adddate);
        ArrayList<ChildRecordPhotosBean> query = LiteDbHelper.newInstance().getLiteOrm().query(mQueryBuilder);
        if (query == null || query.size()<=0){
            return null;
        } else {
            return query.get(0);
        }
    }
    public List<ChildRecordPhotosBean> queryPhotosAll(String albumId){
        // This overload matches on albumid alone and returns every row for the album.
        QueryBuilder<ChildRecordPhotosBean> mQueryBuilder = new QueryBuilder<>(ChildRecordPhotosBean.class).
                where("albumid = ?",albumId);
        ArrayList<ChildRecordPhotosBean> query = LiteDbHelper.newInstance().getLiteOrm().query(mQueryBuilder);
        return query;
    }

    /**
     * This deletes the album's rows with that add date; other albums keep theirs.
     */
    public boolean deletePhotos(String albumId, String adddate){
        try {
            WhereBuilder wb = WhereBuilder.create(ChildRecordPhotosBean.class);
            wb.where("albumid =? AND adddate =?", new String[]{albumId, adddate});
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

    public boolean deletePhotosAll(String albumId) {
        try {
            // Removes every photo-group row of the album; image rows are left to deleteImagesAll.
            WhereBuilder wb = WhereBuilder.create(ChildRecordPhotosBean.class);
            wb.where("albumid =?", new String[]{albumId});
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

    public void addOrUpateImageMsg(ChildRecordPhotoBean data) {
        try {
            // Same insert-or-replace and print-only failure as addOrUpateAlbumMsg, on the image
            // table.
            LiteDbHelper.newInstance().getLiteOrm().single().save(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<ChildRecordPhotoBean> queryImageAllByAddDate(String albumId, String time){
        // Filters the image table on albumid = albumId and time IN (time).
        QueryBuilder<ChildRecordPhotoBean> mQueryBuilder = new QueryBuilder<>(ChildRecordPhotoBean.class).
                where("albumid = ?", albumId).
                whereAppendAnd().
                whereIn("time",time);
        ArrayList<ChildRecordPhotoBean> query = LiteDbHelper.newInstance().getLiteOrm().query(mQueryBuilder);
        return query;
    }

    public boolean deleteImagesById(String attachid){
        try {
            // Removes every image row whose attachid matches, with the same
            // true-only-if-rows-removed result as the other deletes.
            WhereBuilder wb = WhereBuilder.create(ChildRecordPhotoBean.class);
            wb.where("attachid =?", new String[]{attachid});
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

    /**
     * The match is on albumid and time, as in queryImageAllByAddDate; other albums keep theirs.
     */
    public boolean deleteImages(String albumId, String time){
        try {
            WhereBuilder wb = WhereBuilder.create(ChildRecordPhotoBean.class);
            wb.where("albumid =? AND time =?", new String[]{albumId, time});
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

    public boolean deleteImagesAll(String albumId) {
        try {
            // Clears only the image table for the album; the album row and its photo groups are
            // removed by deleteAlbum and deletePhotosAll.
            WhereBuilder wb = WhereBuilder.create(ChildRecordPhotoBean.class);
            wb.where("albumid =?", new String[]{albumId});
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
