/*
 * Serializable holder for one family or friend entry as it is received, with numeric createdate,
 * homeid and userid plus string image, name and location fields.
 */
package com.pritelix.im.bean.chat;

import java.io.Serializable;

/**
 * 返回的家人或好友列表
 */
public class FamilyFriend implements Serializable {

    /**
     * createdate : 20140408
     * homeid : 10545
     * userid : 1037
     */

    private int createdate;
    private int homeid;
    /**
     * homeimg and homeimgUrl are separate fields; nothing in this class derives one from the
     * other.
     */
    private String homeimg;
    private String homeimgUrl;
    private String homename;
    private String location;
    /**
     * userid is kept apart from homeid, and the sample gives different values for the two (1037
     * and 10545).
     */
    private int userid;

    public int getCreatedate() {
        return createdate;
    }

    public void setCreatedate(int createdate) {
        this.createdate = createdate;
    }

    public int getHomeid() {
        return homeid;
    }

    public void setHomeid(int homeid) {
        this.homeid = homeid;
    }

    public String getHomeimg() {
        return homeimg;
    }

    public void setHomeimg(String homeimg) {
        this.homeimg = homeimg;
    }

    public String getHomeimgUrl() {
        return homeimgUrl;
    }

    public void setHomeimgUrl(String homeimgUrl) {
        this.homeimgUrl = homeimgUrl;
    }

    public String getHomename() {
        return homename;
    }

    public void setHomename(String homename) {
        this.homename = homename;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
