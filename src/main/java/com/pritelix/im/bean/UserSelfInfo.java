/*
 * Reads the user search reply as a list of UsersBean entries and treats it as the own profile. Its
 * fields mirror UserBean exactly, so a caller takes an entry from users and copies it field by
 * field into UserBean for local storage. The list is null until set, and an empty list means no
 * user was found.
 */
package com.pritelix.im.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the user search request (/api/10011008) read as the own profile.
 */
public class UserSelfInfo implements Serializable {
    /**
     * Null until set; callers must check for null or empty before taking an entry.
     */
    private List<UsersBean> users;

    public List<UsersBean> getUsers() {
        return users;
    }

    public void setUsers(List<UsersBean> users) {
        this.users = users;
    }

    /**
     * One user.
     */
    public static class UsersBean implements Serializable {
        /**
         * Copied into UserBean.userid, which is that table's primary key.
         */
        private int userid;
        private String username;
        private String surname;
        private String name;
        /** attachment id of the avatar */
        private int headimg;
        /**
         * Filled separately from headimg; one can be set while the other is still empty.
         */
        private String headimgUrl;
        /**
         * Text, so leading zeros and a plus sign are kept.
         */
        private String telnum;
        /**
         * Same codes as UserBean.sex; it starts at 0 when unset, which is the same as female.
         */
        private int sex;
        private String signature;
        private String area;
        private String styled;
        /**
         * Kept as the text received; no date parsing happens here.
         */
        private String birthday;

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getSurname() {
            return surname;
        }

        public void setSurname(String surname) {
            this.surname = surname;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getHeadimg() {
            return headimg;
        }

        public void setHeadimg(int headimg) {
            this.headimg = headimg;
        }

        public String getHeadimgUrl() {
            return headimgUrl;
        }

        public void setHeadimgUrl(String headimgUrl) {
            this.headimgUrl = headimgUrl;
        }

        public String getTelnum() {
            return telnum;
        }

        public void setTelnum(String telnum) {
            this.telnum = telnum;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getStyled() {
            return styled;
        }

        public void setStyled(String styled) {
            this.styled = styled;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }
    }
}
