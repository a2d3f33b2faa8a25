/*
 * Persists one posted entry in the dynamic_self_track table, with the same fields and accessors as
 * DynamicHomeBean: text, date, location, position, poster name and image, home name, image URL and
 * id, and the editor's user and group ids. Keeping the same shape under a different table lets
 * code copy field by field between the two classes while their rows stay apart. The bean is
 * Serializable, has no validation, and simply returns what was last set.
 */
package com.pritelix.im.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("dynamic_self_track")
public class DynamicSelfBean implements Serializable {
    /**
     * Caller-assigned key: set trackid before saving, since an unset bean keeps 0 and any two
     * unset beans would share that key.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private long trackid;
    private String content;
    private String adddate;
    private String location;
    /**
     * posstion is stored as a plain int with no range check here.
     */
    private int posstion;
    private String fullname;//发布者姓名
    private String headimg;//发布者头像
    /**
     * userid, homeid, muserid and groupid are strings, unlike the long trackid key, so numeric
     * comparisons need a conversion first.
     */
    private String userid;
    private String homename;
    private String homeimgUrl;
    private String homeid;
    private String muserid;//编辑者id
    private String groupid;//编辑者组id
    private String nickname;

    public long getTrackid() {
        return trackid;
    }

    public void setTrackid(long trackid) {
        this.trackid = trackid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAdddate() {
        return adddate;
    }

    public void setAdddate(String adddate) {
        this.adddate = adddate;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getPosstion() {
        return posstion;
    }

    public void setPosstion(int posstion) {
        this.posstion = posstion;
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

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getHomename() {
        return homename;
    }

    public void setHomename(String homename) {
        this.homename = homename;
    }

    public String getHomeimgUrl() {
        return homeimgUrl;
    }

    public void setHomeimgUrl(String homeimgUrl) {
        this.homeimgUrl = homeimgUrl;
    }

    public String getHomeid() {
        return homeid;
    }

    public void setHomeid(String homeid) {
        this.homeid = homeid;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getMuserid() {
        return muserid;
    }

    public void setMuserid(String muserid) {
        this.muserid = muserid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String toString() {
        // Like DynamicHomeBean's text, nickname is left out of the output.
        return "DynamicSelfBean{" +
                "trackid=" + trackid +
                ", content='" + content + '\'' +
                ", adddate='" + adddate + '\'' +
                ", location='" + location + '\'' +
                ", posstion=" + posstion +
                ", fullname='" + fullname + '\'' +
                ", headimg='" + headimg + '\'' +
                ", userid='" + userid + '\'' +
                ", homename='" + homename + '\'' +
                ", homeimgUrl='" + homeimgUrl + '\'' +
                ", homeid='" + homeid + '\'' +
                ", muserid='" + muserid + '\'' +
                ", groupid='" + groupid + '\'' +
                '}';
    }
}
