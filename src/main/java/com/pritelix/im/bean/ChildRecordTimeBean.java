/*
 * Maps one timeline entry to a LiteOrm table as a flat row, with the author's fullname, headimg
 * and nickname beside the entry fields instead of in a nested object. It matches
 * ChildRecordTimeInfo.RecordListBean with its UserBean unfolded. It has no picture, like or
 * comment lists, so this table does not keep those.
 */
package com.pritelix.im.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * A child-record timeline entry, stored locally in child_record_time keyed by recordid.
 */
@Table("child_record_time")
public class ChildRecordTimeBean implements Serializable {
    /**
     * A long key that the code sets (BY_MYSELF). It takes the same value as
     * RecordListBean.recordid, and an unset recordid is stored as 0.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private long recordid;
    private int childid;
    /**
     * A long, like RecordListBean.UserBean.userid, so the author id copies across without
     * conversion. createuser is a separate long column, and nothing here requires the two to be
     * equal.
     */
    private long userid;
    private String content;
    private String createdate;
    private String location;
    private long createuser;
    /**
     * fullname, headimg and nickname are nullable Strings, so an entry saved without author data
     * keeps all three null.
     */
    private String fullname;
    private String headimg;
    private String nickname;

    public long getRecordid() {
        return recordid;
    }

    public void setRecordid(long recordid) {
        this.recordid = recordid;
    }

    public int getChildid() {
        return childid;
    }

    public void setChildid(int childid) {
        this.childid = childid;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getCreateuser() {
        return createuser;
    }

    public void setCreateuser(long createuser) {
        this.createuser = createuser;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
