/*
 * Stores one photo entry in the child_record_photos table: the album it belongs to, the user and
 * the date it was added, as a Serializable bean keyed by a generated id.
 */
package com.pritelix.im.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("child_record_photos")
public class ChildRecordPhotosBean implements Serializable{
    private String adddate;
    private long albumid;
    private long userid;
    /**
     * Auto-increment key: the database fills photoid on insert, so a new bean can leave it at 0
     * and read it back after saving.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private long photoid;//主键自增

    public String getAdddate() {
        return adddate;
    }

    public void setAdddate(String adddate) {
        this.adddate = adddate;
    }

    public long getAlbumid() {
        return albumid;
    }

    public void setAlbumid(long albumid) {
        this.albumid = albumid;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    @Override
    public String toString() {
        // The text lists adddate, albumid and userid only; photoid is not included.
        return "ChildRecordPhotosBean{" +
                ", adddate='" + adddate + '\'' +
                ", albumid=" + albumid +
                ", userid=" + userid +
                '}';
    }

    public long getPhotoid() {
        return photoid;
    }

    public void setPhotoid(long photoid) {
        this.photoid = photoid;
    }
}
