/*
 * LiteOrm entity for the self_groupmember table, keyed by userid, which the caller assigns. It
 * holds a member of a self-created group with profile fields such as sex, surname, phone number
 * and username. It offers two ways to make a ContactBean that differ on a bad id: copyCotact
 * returns null for a userid of 0 or less, while toContactBean always returns an object. Both take
 * the display name from nickname.
 */
package com.pritelix.im.bean.chat;

import com.pritelix.im.bean.ContactBean;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * 非家人或好友群成员信息列表
 */

@Table("self_groupmember")
public class SelfGroupMember implements Serializable {

    /**
     * userid : 451
     * adddate : 2014-07-25 16:05:15
     * enterdate : 2014-07-25 16:05:15
     * headimg : 206c3b57-885f-4eee-9c22-d9029627291b.jpg.thumb1.jpg
     * memberid : 22642
     * memberstate : 0
     * messagestate : null
     * name : 2个人
     * role : 1
     * sex : 1
     */

    @PrimaryKey(AssignType.BY_MYSELF)
    private int userid;
    private String adddate;
    private String enterdate;
    private String headimg;
    private int memberid;
    private int memberstate;
    private int messagestate;
    private String name;
    private String nickname;
    private int role;
    private int sex;
    private String surname;
    private String telnum;
    private String username;

   /**
    * Leaves every field at its default, including the key userid at 0, so the key must be set
    * before saving.
    */
   public   SelfGroupMember(){}

    /**
     * Sets only userid and name; nickname stays null, so either ContactBean conversion of such a
     * member carries no name.
     */
    public SelfGroupMember(int userid, String name) {
        this.userid = userid;
        this.name = name;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    /**
     * Uses the ContactBean builder and returns null when userid is 0 or negative; for example, new
     * SelfGroupMember(0, "a").copyCotact() gives null.
     */
    public ContactBean copyCotact() {
        ContactBean bean = null;
        if (userid > 0) {
            bean = ContactBean.Builder.setUserId(userid, headimg).setUserNameName(nickname).build();
        }
        return bean;
    }


    public String getAdddate() {
        return adddate;
    }

    public void setAdddate(String adddate) {
        this.adddate = adddate;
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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getTelnum() {
        return telnum;
    }

    public void setTelnum(String telnum) {
        this.telnum = telnum;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Builds a ContactBean directly with no check on userid, so userid 0 yields a contact with id
     * 0 rather than null. Only the id, head image and nickname are copied; sex, telnum and the
     * other fields are dropped.
     */
    public ContactBean toContactBean(){
        ContactBean contactBean=new ContactBean();
        contactBean.setUserid(getUserid());
        contactBean.setHeadimgUrl(getHeadimg());
        contactBean.setNamess(getNickname());
        return  contactBean;
    }
    /**
     * Prints every field, including the phone number and username.
     */
    @Override
    public String toString() {
        return "SelfGroupMember{" +
                "userid=" + userid +
                ", adddate='" + adddate + '\'' +
                ", enterdate='" + enterdate + '\'' +
                ", headimg='" + headimg + '\'' +
                ", memberid=" + memberid +
                ", memberstate=" + memberstate +
                ", messagestate=" + messagestate +
                ", name='" + name + '\'' +
                ", nickname='" + nickname + '\'' +
                ", role=" + role +
                ", sex=" + sex +
                ", surname='" + surname + '\'' +
                ", telnum='" + telnum + '\'' +
                ", username='" + username + '\'' +
                '}';
    }
}
