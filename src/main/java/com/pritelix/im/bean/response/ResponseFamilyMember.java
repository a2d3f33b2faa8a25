/*
 * Maps the group-member reply into UsersBean rows, so one bean type covers both group kinds. A
 * self group fills only the user fields; a family group row also carries homeMembers. The error
 * code and message travel next to the list, as in the other reply beans.
 */
package com.pritelix.im.bean.response;

import com.pritelix.im.bean.FamilyMemberBean;

import java.util.List;

/**
 * Reply of the group-member request (/api/10021008) as the member list screen reads it: users, or
 * homes with their members.
 */
public class ResponseFamilyMember {
    private String errCode;
    private String errMsg;
    /**
     * Exposed directly: the getter returns this same list and the setter stores the one given.
     */
    private List<UsersBean> users;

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

    public List<UsersBean> getUsers() {
        return users;
    }

    public void setUsers(List<UsersBean> users) {
        this.users = users;
    }

    /**
     * One member row: a user (self group) or a home (family group, with homeMembers).
     */
    public static class UsersBean {
        /**
         * An int, so a row whose JSON lacks the id keeps Java's default of 0.
         */
        private int userid;
        private String headimg;
        private String name;
        /**
         * Stored apart from name, so the display form is built by whoever shows the row.
         */
        private String surname;
        /**
         * Stays null for rows without members; the getter returns this list itself, not a copy.
         */
        private List<FamilyMemberBean> homeMembers;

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

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSurname() {
            return surname;
        }

        public void setSurname(String surname) {
            this.surname = surname;
        }

        public List<FamilyMemberBean> getHomeMembers() {
            return homeMembers;
        }

        public void setHomeMembers(List<FamilyMemberBean> homeMembers) {
            this.homeMembers = homeMembers;
        }
    }
}
