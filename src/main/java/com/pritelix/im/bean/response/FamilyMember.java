/*
 * Maps the member reply for a family group, holding one FamilyGroupMember per home next to the
 * usual error code and message.
 */
package com.pritelix.im.bean.response;

import com.pritelix.im.bean.chat.FamilyGroupMember;

import java.util.ArrayList;

/**
 * Reply of the group-member request (/api/10021008) for a family group: one row per home.
 */
public class FamilyMember {
    private String errCode;
    private String errMsg;
    /**
     * An ArrayList rather than a List; the getter hands out this same instance.
     */
    private ArrayList<FamilyGroupMember> users;

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public ArrayList<FamilyGroupMember> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<FamilyGroupMember> users) {
        this.users = users;
    }
}
