/*
 * Maps one like to a LiteOrm table and links it to its moment through the String trackid or
 * hometrackid rather than nesting it. The same class is the element of
 * DynamicInfo.TracksBean.likeVoVOList. It carries the liker's names and family, so the row holds
 * everything about the like itself.
 */
package com.pritelix.im.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * A like on a moment, stored locally in dynamic_like keyed by likeid; trackid links it to a personal
 * post and hometrackid to a family-circle post.
 */
@Table("dynamic_like")
public class DynamicLikeVoVOListBean implements Serializable {
    /**
     * BY_MYSELF takes the key from likeid as the code set it, so saving the same like twice
     * targets one key. An unset likeid is 0 for every such row.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private long likeid;
    private String userid;
    private String fullname;
    private String nickname;
    private String homeid;
    private String homename;
    /**
     * Strings, while TracksBean.trackid is a long, so a like on moment 42 has trackid "42".
     */
    private String trackid;
    private String hometrackid;

    public long getLikeid() {
        return likeid;
    }

    public void setLikeid(long likeid) {
        this.likeid = likeid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHomeid() {
        return homeid;
    }

    public void setHomeid(String homeid) {
        this.homeid = homeid;
    }

    public String getHomename() {
        return homename;
    }

    public void setHomename(String homename) {
        this.homename = homename;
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
