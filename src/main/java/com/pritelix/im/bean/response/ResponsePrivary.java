/*
 * Maps the blacklist reply as an error code, a message and a list of UserlistBean rows. Only the
 * nested row class is Serializable, so a single blocked user can be handed on through Java
 * serialization while the reply wrapper itself cannot.
 */
package com.pritelix.im.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the blacklist request (/api/10011025).
 */
public class ResponsePrivary {
    private String errCode;
    private String errMsg;
    /**
     * The getter returns this same list, so removing a row through it changes the bean.
     */
    private List<UserlistBean> userlist;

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

    public List<UserlistBean> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<UserlistBean> userlist) {
        this.userlist = userlist;
    }

    /**
     * One blocked user.
     */
    public static class UserlistBean implements Serializable {
        /**
         * An int, so a row lacking the id in its JSON keeps Java's default of 0.
         */
        private int userid;
        /**
         * One combined name field, unlike the member rows that keep name and surname apart.
         */
        private String fullname;
        /** Avatar URL. */
        private String headimg;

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
    }
}
