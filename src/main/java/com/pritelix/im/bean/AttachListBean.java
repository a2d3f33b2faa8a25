/*
 * Stores attachment metadata as rows of the picture_attach table through LiteOrm annotations, with
 * a getter and setter for each column. It is Serializable, so instances can be written out whole,
 * and every field, the key included, is read and written only through these accessors.
 */
package com.pritelix.im.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("picture_attach")
public class AttachListBean implements Serializable {
    private long attachmentid;
    private String extension;
    private String name;
    private String path;
    /**
     * firstid is an int while the other ids are long, so values beyond the int range cannot be
     * held here.
     */
    private int firstid;
    private long userId;
    private long recordid;
     /**
      * pictureid is the auto-increment primary key, so the database fills it on insert and a new
      * bean can leave it at 0; attachmentid, recordid and userId are ordinary columns that callers
      * must set themselves.
      */
     @PrimaryKey(AssignType.AUTO_INCREMENT)
    private long pictureid;


    public long getAttachmentid() {
        return attachmentid;
    }

    public void setAttachmentid(long attachmentid) {
        this.attachmentid = attachmentid;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getFirstid() {
        return firstid;
    }

    public void setFirstid(int firstid) {
        this.firstid = firstid;
    }

    public long getUserId() {

        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getRecordid() {
        return recordid;
    }

    public void setRecordid(long recordid) {
        this.recordid = recordid;
    }

    public long getPictureid() {
        return pictureid;
    }

    public void setPictureid(long pictureid) {
        this.pictureid = pictureid;
    }
}
