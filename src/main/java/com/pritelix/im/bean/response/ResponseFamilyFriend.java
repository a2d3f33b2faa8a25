/*
 * Maps the family-friend list reply: an error code, a message and the FamilyFriends rows.
 */
package com.pritelix.im.bean.response;

import com.pritelix.im.bean.chat.FamilyFriends;

import java.util.List;

/**
 * Reply of the family-friend list request (/api/10041012).
 */
public class ResponseFamilyFriend {
    private String errCode;
    private String errMsg;
    /**
     * Left null when the reply carries no friends field, so callers check before iterating.
     */
    private List<FamilyFriends> friends;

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

    public List<FamilyFriends> getFriends() {
        return friends;
    }

    public void setFriends(List<FamilyFriends> friends) {
        this.friends = friends;
    }
}
