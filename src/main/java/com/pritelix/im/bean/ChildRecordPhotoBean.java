/*
 * Maps one album photo to a LiteOrm table. The same class is the element of
 * ChildRecordPhotosInfo.PhotosBean, so a fetched photo object can be stored as it is. No field is
 * marked to be left out, so time and the choose flag become columns along with the reply data.
 */
package com.pritelix.im.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * One photo of a family album. Stored locally in child_record_photo keyed by attachid; time holds
 * the day (yyyy-MM-dd) of the group the photo is shown in.
 */
@Table("child_record_photo")
public class ChildRecordPhotoBean implements Serializable {
    /**
     * A long key that the code sets (BY_MYSELF). Two photos with the same attachid map to one row,
     * and an unset attachid is 0.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private long attachid;
    /**
     * A long here but an int in ChildRecordAlbumBean. Copying an album id into a photo widens
     * freely; copying back needs a cast to int.
     */
    private long albumid;
    private int userid;
    private int homeid;
    private String url;
    private String content;
    private String location;
    /**
     * Nothing here parses or checks adddate or time, so a value in the wrong format reaches the
     * day grouping unchanged.
     */
    private String adddate;
    private String time;
    /** selection mark of the edit screen */
    private boolean choose;

    public long getAttachid() {
        return attachid;
    }

    public void setAttachid(long attachid) {
        this.attachid = attachid;
    }

    public long getAlbumid() {
        return albumid;
    }

    public void setAlbumid(long albumid) {
        this.albumid = albumid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getHomeid() {
        return homeid;
    }

    public void setHomeid(int homeid) {
        this.homeid = homeid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAdddate() {
        return adddate;
    }

    public void setAdddate(String adddate) {
        this.adddate = adddate;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * False until set. As a plain field it is saved and serialized with the photo, so a mark made
     * on the edit screen goes wherever the object goes.
     */
    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
