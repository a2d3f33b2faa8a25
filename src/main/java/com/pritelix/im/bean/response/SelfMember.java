/*
 * Maps the member reply for a self group, holding one SelfGroupMember per user next to the error
 * code and message.
 */
package com.pritelix.im.bean.response;

import com.pritelix.im.bean.chat.SelfGroupMember;

import java.util.ArrayList;

/**
 * Reply of the group-member request (/api/10021008) for a self group: one row per user.
 */
public class SelfMember {
    private String errCode;
    private String errMsg;
    /**
     * An ArrayList; the getter hands out this same instance, not a copy.
     */
    private ArrayList<SelfGroupMember> users;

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

    public ArrayList<SelfGroupMember> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<SelfGroupMember> users) {
        this.users = users;
    }
}
