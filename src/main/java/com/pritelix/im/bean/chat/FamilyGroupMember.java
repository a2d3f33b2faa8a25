/*
 * LiteOrm entity for the family_groupmember table, keyed by userid, which the caller assigns. role
 * and the nested member list are marked @Ignore, so they live only in memory and come back at
 * their defaults after a database round trip. Two methods turn a member into other types:
 * copyToFamilyFriends builds a FamilyFriends entry, and copyCotact builds a ContactBean through
 * its builder, but only for a positive userid.
 */
package com.pritelix.im.bean.chat;

import com.pritelix.im.bean.ContactBean;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 家人或好友群成员信息列表
 */

@Table("family_groupmember")
public class FamilyGroupMember implements Serializable {

    /**
     * userid : 441
     * adddate : 2013-08-14 14:55:26
     * area : null
     * enterdate : 2013-08-14 14:55:26
     * headimg : 495869bd-b7bc-4e78-bbb3-3605b88176d5.jpg
     * memberid : 10798
     * memberstate : 0
     * messagestate : null
     * name : 1个人
     * nickname : null
     * role : 1
     * homeMemberses : [{"groupid":"10798","memberid":"441","memberstate":"0"},{"groupid":"10798","memberid":"1037","memberstate":"0"}]
     */

    @PrimaryKey(AssignType.BY_MYSELF)
    private int userid;
    private String adddate;
    private String area;
    private String enterdate;
    private String headimg;
    private int memberid;
    private int memberstate;
    private int messagestate;
    private String name;
    private String nickname;
    /**
     * Excluded from the table, so role reads 0 after loading from the database even if the server
     * sent 1.
     */
    @Ignore
    private int role;

    /**
     * Also excluded from the table; the accessors below name it homeMemberses, matching the
     * server's field name.
     */
    @Ignore
    private ArrayList<HomeMembers> homeMembers;

    /**
     * 转化为家人好友对象
     */
    public FamilyFriends copyToFamilyFriends() {
        // Maps userid to homeid, headimg to homeimgUrl (not homeimg) and name to homename. The
        // FamilyFriends fields userid, createdate, homeimg and location stay at their defaults, so
        // userid 441 yields homeid 441 with userid 0.
        FamilyFriends familyFriends = new FamilyFriends();
        familyFriends.setHomeid(getUserid());
        familyFriends.setHomeimgUrl(getHeadimg());
        familyFriends.setHomename(getName());
        return familyFriends;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getAdddate() {
        return adddate;
    }

    public void setAdddate(String adddate) {
        this.adddate = adddate;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getEnterdate() {
        return enterdate;
    }

    public void setEnterdate(String enterdate) {
        this.enterdate = enterdate;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public int getMemberid() {
        return memberid;
    }

    public void setMemberid(int memberid) {
        this.memberid = memberid;
    }

    public int getMemberstate() {
        return memberstate;
    }

    public void setMemberstate(int memberstate) {
        this.memberstate = memberstate;
    }

    public int getMessagestate() {
        return messagestate;
    }

    public void setMessagestate(int messagestate) {
        this.messagestate = messagestate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this member.
     */
    public ArrayList<HomeMembers> getHomeMemberses() {
        return homeMembers;
    }

    public void setHomeMemberses(ArrayList<HomeMembers> homeMemberses) {
        this.homeMembers = homeMemberses;
    }

    /**
     * Returns null when userid is 0 or negative, so callers must check for null. The contact name
     * comes from nickname, not name; with the sample data, where nickname is null and name is
     * "1个人", the contact gets no name.
     */
    public ContactBean copyCotact() {
        ContactBean bean = null;
        if (userid > 0) {
            bean = ContactBean.Builder.setUserId(userid, headimg).setUserNameName(nickname).build();
        }
        return bean;
    }

    /**
     * Includes role and the nested list, which shows in-memory values even though neither is
     * stored.
     */
    @Override
    public String toString() {
        return "FamilyGroupMember{" +
                "userid=" + userid +
                ", adddate='" + adddate + '\'' +
                ", area='" + area + '\'' +
                ", enterdate='" + enterdate + '\'' +
                ", headimg='" + headimg + '\'' +
                ", memberid=" + memberid +
                ", memberstate=" + memberstate +
                ", messagestate=" + messagestate +
                ", name='" + name + '\'' +
                ", nickname='" + nickname + '\'' +
                ", role=" + role +
                ", homeMemberses=" + homeMembers +
                '}';
    }
}
