/*
 * Maps one album to a LiteOrm table. The annotations name the table and make albumid the key, and
 * the other fields become columns. Every field is a primitive or a String, so Java serialization
 * of an album needs nothing more.
 */
package com.pritelix.im.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * A family photo album (reply of /api/10041039), stored locally in child_record_album keyed by albumid.
 */
@Table("child_record_album")
public class ChildRecordAlbumBean implements Serializable {
    /**
     * BY_MYSELF takes the key from albumid as the code set it; nothing generates it. An albumid
     * that was never set stays 0, so all such rows share one key. ChildRecordPhotoBean keeps
     * albumid as a long, so matching a photo widens this int: album 7 matches photo albumid 7L.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private int albumid;
    private int homeid;
    private int userid;
    private String name;
    private String description;
    /** attachment id of the cover */
    private String backimg;
    /** URL of the cover */
    private String backimgurl;

    public int getAlbumid() {
        return albumid;
    }

    public void setAlbumid(int albumid) {
        this.albumid = albumid;
    }

    public int getHomeid() {
        return homeid;
    }

    public void setHomeid(int homeid) {
        this.homeid = homeid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBackimg() {
        return backimg;
    }

    public void setBackimg(String backimg) {
        this.backimg = backimg;
    }

    public String getBackimgurl() {
        return backimgurl;
    }

    public void setBackimgurl(String backimgurl) {
        this.backimgurl = backimgurl;
    }
}
