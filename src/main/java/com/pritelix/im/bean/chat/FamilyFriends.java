/*
 * LiteOrm entity for the family_friend table, keyed by homeid. Besides the fields from the server
 * it carries local-only fields for recent-contact state, sorting and a local type. Identity rests
 * on homeid alone: equals and hashCode both read only that field, so two objects with the same
 * homeid count as one in sets and maps whatever their other fields hold.
 * FamilyGroupMember.copyToFamilyFriends fills in only homeid, homeimgUrl and homename.
 */
package com.pritelix.im.bean.chat;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * 对传过来的FamilyFriend对象进行重新解析
 */

@Table("family_friend")
public class FamilyFriends implements Serializable {

    /**
     * These constants are spelled the same as the homeid and messagestate fields.
     */
    public static final String HOMEID = "homeid";

    public static final String MESSAGESTATE = "messagestate";

    /**
     * 最近联系人临时信息
     */
    private int messagestate;
    /**
     * 排序用
     */
    private String sortLetters;
    /**
     * 本地用
     */
    private String localType;
    /**
     * Unlike FamilyFriend, both image fields sit next to the local fields and are stored as
     * strings.
     */
    private String homeimgUrl;
    /**
     * createdate : 20140408
     * homeid : 10545
     * userid : 1037
     */

    private String createdate;
    /**
     * BY_MYSELF means LiteOrm does not generate the key, so homeid must be set before the object
     * is saved; left at 0, every such row shares the key 0.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private int homeid;
    private String homeimg;
    private String homename;
    private String location;
    private int userid;

    public int getMessagestate() {
        return messagestate;
    }

    public void setMessagestate(int messagestate) {
        this.messagestate = messagestate;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getLocalType() {
        return localType;
    }

    public void setLocalType(String localType) {
        this.localType = localType;
    }

    public String getHomeimgUrl() {
        return homeimgUrl;
    }

    public void setHomeimgUrl(String homeimgUrl) {
        this.homeimgUrl = homeimgUrl;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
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

    /**
     * Hashes the decimal text of homeid, so homeid 10545 hashes like "10545". This matches equals,
     * because equal homeids give equal strings.
     */
    @Override
    public int hashCode() {
        return String.valueOf(homeid).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares the homeid; null or other types are never equal.
        return obj instanceof FamilyFriends && homeid == ((FamilyFriends) obj).homeid;
    }

    /**
     * Leaves out messagestate, sortLetters and localType, so local state is not visible in this
     * output.
     */
    @Override
    public String toString() {
        return "FamilyFriends{" +
                "createdate=" + createdate +
                ", homeid=" + homeid +
                ", homeimg='" + homeimg + '\'' +
                ", homeimgUrl='" + homeimgUrl + '\'' +
                ", homename='" + homename + '\'' +
                ", location='" + location + '\'' +
                ", userid=" + userid +
                '}';
    }
}
