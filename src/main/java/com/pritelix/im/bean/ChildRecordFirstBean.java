/*
 * Maps one milestone to a LiteOrm table, with every field stored as a column. It repeats the
 * fields of ChildRecordFirstInfo.FirstsBean except attachList, so copying a fetched milestone into
 * it keeps the text, date and place but drops the pictures.
 */
package com.pritelix.im.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * A "first time" milestone of a child, stored locally in child_record_first keyed by firstid.
 */
@Table("child_record_first")
public class ChildRecordFirstBean implements Serializable {
    /**
     * BY_MYSELF takes the key from firstid as the code set it. A milestone stored without setting
     * firstid gets key 0, and every other unset row shares that key.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private int firstid;
    private int childid;
    private int homeid;
    private int userid;
    private String name;
    private String content;
    /**
     * createdate and location are kept as the Strings received, with no parsing or format check.
     */
    private String createdate;
    private String location;

    public int getFirstid() {
        return firstid;
    }

    public void setFirstid(int firstid) {
        this.firstid = firstid;
    }

    public int getChildid() {
        return childid;
    }

    public void setChildid(int childid) {
        this.childid = childid;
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
}
