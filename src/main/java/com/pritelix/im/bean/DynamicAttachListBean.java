package com.pritelix.im.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * A picture of a moment, stored locally in dynamic_attach with a generated key; trackid links it to
 * a personal post and hometrackid to a family-circle post.
 */
@Table("dynamic_attach")
public class DynamicAttachListBean implements Serializable {
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private long localid;
    private long attachmentid;
    private String path;
    private int userId;
    private String trackid;
    private String hometrackid;

    public long getLocalid() {
        return localid;
    }

    public void setLocalid(long localid) {
        this.localid = localid;
    }

    public long getAttachmentid() {
        return attachmentid;
    }

    public void setAttachmentid(long attachmentid) {
        this.attachmentid = attachmentid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTrackid() {
        return trackid;
    }

    public void setTrackid(String trackid) {
        this.trackid = trackid;
    }

    public String getHometrackid() {
        return hometrackid;
    }

    public void setHometrackid(String hometrackid) {
        this.hometrackid = hometrackid;
    }
}
