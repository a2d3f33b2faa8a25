/*
 * Stores a cached relation-tree reply as raw text in cacheMsg, to be read back for the same viewer
 * and focused person.
 */
package com.pritelix.im.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * Cached reply of the relation tree request for one (viewer userid, focused person mUserid) pair,
 * stored in family_diagram with a generated key.
 */
@Table("family_diagram")
public class FamilyDiagramBean implements Serializable {
    /**
     * AUTO_INCREMENT assigns id on insert. The pair userid and mUserid has no unique key, so
     * saving again for the same pair adds a new row unless the old one is found and replaced.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private long id;
    private long userid;
    private String mUserid;
    private String cacheMsg;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getmUserid() {
        return mUserid;
    }

    public void setmUserid(String mUserid) {
        this.mUserid = mUserid;
    }

    public String getCacheMsg() {
        return cacheMsg;
    }

    public void setCacheMsg(String cacheMsg) {
        this.cacheMsg = cacheMsg;
    }
}
