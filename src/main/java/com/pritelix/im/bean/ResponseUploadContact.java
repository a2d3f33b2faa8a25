/*
 * Wraps the phone-book match reply: one list of ContactBean entries, one per uploaded number.
 * Callers tell registered from unregistered numbers by userid and friends from non-friends by
 * isFriend. The list and all strings stay null and the numbers stay 0 or false until set.
 */
package com.pritelix.im.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the phone-book match request (/api/10051002).
 */
public class ResponseUploadContact implements Serializable {
    private List<ContactBean> contact;

    public List<ContactBean> getContact() {
        return contact;
    }

    public void setContact(List<ContactBean> contact) {
        this.contact = contact;
    }

    /**
     * A phone-book entry; userid is 0 when the number is not registered.
     */
    public static class ContactBean implements Serializable {
        /**
         * Also the value to test before offering any action that needs a registered user.
         */
        private int userid;
        private String username;
        private String name;
        private String head;
        /**
         * Defaults to false, so an entry whose flag was never set reads as not a friend.
         */
        private boolean isFriend;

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

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }

        /**
         * The getter is named isIsFriend, so JavaBeans-style tools see the property as "isFriend",
         * matching the field name.
         */
        public boolean isIsFriend() {
            return isFriend;
        }

        public void setIsFriend(boolean isFriend) {
            this.isFriend = isFriend;
        }
    }
}
