/*
 * Reads the group member reply as an error code, an error message and a list of ContactBean
 * members. Callers check errCode and errMsg before using users, which stays null until set. The
 * nested UsersBean holds only a member id and avatar and is not used by the fields of the outer
 * class.
 */
package com.pritelix.im.bean.chat;

import com.pritelix.im.bean.ContactBean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the group-member request (/api/10021008) read as a list of contacts.
 */
public class ResponseGroupMember {
    /**
     * Kept as text, so callers compare it as a String, not a number.
     */
    private String errCode;
    private String errMsg;
    /**
     * Members are typed as ContactBean rather than the nested UsersBean.
     */
    private List<ContactBean> users;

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

    public List<ContactBean> getUsers() {
        return users;
    }

    public void setUsers(List<ContactBean> users) {
        this.users = users;
    }

    /**
     * One group member row with its id and avatar URL.
     */
    public static class UsersBean implements Serializable {
        /**
         * Member id, paired with headimg for the avatar; both keep defaults (0 and null) until
         * set.
         */
        private int userid;
        private String headimg;

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public String getHeadimg() {
            return headimg;
        }

        public void setHeadimg(String headimg) {
            this.headimg = headimg;
        }
    }
}
