/*
 * Maps one like entry to the LiteOrm table child_record_time_like, with likeid as a primary key
 * the app assigns itself. The liker's user and home ids are kept as Strings, and a long recordid
 * ties the like to its timeline record.
 */
package com.pritelix.im.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("child_record_time_like")
public class LikeVoVOListBean implements Serializable {
    /**
     * With AssignType.BY_MYSELF the database does not generate likeid, so it must be set before
     * saving; an unset key stays at 0, so two unsaved likes would share the key 0.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private  int likeid;
    private String likeuser; //点赞者的用户id
    private String likeusername;//点赞者
    private String likehome;//点赞带的家id
    private String likehomename;//点赞带的家名称
    private long recordid;//点赞所在时间轴id
    private String nickname;
    public int getLikeid() {
        return likeid;
    }

    public void setLikeid(int likeid) {
        this.likeid = likeid;
    }

    public String getLikeuser() {
        return likeuser;
    }

    public void setLikeuser(String likeuser) {
        this.likeuser = likeuser;
    }

    public String getLikeusername() {
        return likeusername;
    }

    public void setLikeusername(String likeusername) {
        this.likeusername = likeusername;
    }

    public String getLikehome() {
        return likehome;
    }

    public void setLikehome(String likehome) {
        this.likehome = likehome;
    }

    public String getLikehomename() {
        return likehomename;
    }

    public void setLikehomename(String likehomename) {
        this.likehomename = likehomename;
    }

    public long getRecordid() {
        return recordid;
    }

    public void setRecordid(long recordid) {
        this.recordid = recordid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
