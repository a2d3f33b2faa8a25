/*
 * Maps one record entry to the child_record_all table, keeping its record name, home id, creator
 * and creation date, all as strings, plus a numeric key.
 */
package com.pritelix.im.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("child_record_all")
public class ChildRecordInfo {
    private String recordname;
    private String homeid;
    private String createuser;
    /**
     * The key is assigned by the caller rather than the database, so id must be set before saving;
     * two beans with the same id refer to the same row, and an unset id stays 0.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private long id;
    private String createdate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCreateuser() {
        return createuser;
    }

    public void setCreateuser(String createuser) {
        this.createuser = createuser;
    }

    public String getHomeid() {
        return homeid;
    }

    public void setHomeid(String homeid) {
        this.homeid = homeid;
    }

    public String getRecordname() {
        return recordname;
    }

    public void setRecordname(String recordname) {
        this.recordname = recordname;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }
}
