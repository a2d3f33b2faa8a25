/*
 * Describes one member of a home inside a family group: user identity, display data and the group
 * and member ids. It has no behaviour besides accessors and toString.
 */
package com.pritelix.im.bean.chat;

import java.io.Serializable;

/**
 * One member of a home inside a family group (element of FamilyGroupMember.homeMembers).
 */
public class HomeMembers implements Serializable {
    /**
     * The user's own id; memberid is a separate id for the membership.
     */
    private int userid;
    private String fullname;
    /**
     * Kept as text, unlike UserBean's numeric headimg.
     */
    private String headimg;
    /**
     * The family group this member record belongs to.
     */
    private int groupid;
    /**
     * Id of this membership record, distinct from userid.
     */
    private int memberid;
    /**
     * An int state code; its values are not checked here and it starts at 0.
     */
    private int memberstate;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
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

    public int getGroupid() {
        return groupid;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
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

    @Override
    public String toString() {
        // Prints every field; null strings show as 'null'.
        return "HomeMembers{" +
                "userid=" + userid +
                ", fullname='" + fullname + '\'' +
                ", headimg='" + headimg + '\'' +
                ", groupid=" + groupid +
                ", memberid=" + memberid +
                ", memberstate=" + memberstate +
                '}';
    }
}
