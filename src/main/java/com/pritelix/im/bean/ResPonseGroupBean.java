/*
 * Wraps the single group of a group info reply in a one-field holder, so the nested GroupBean
 * carries id, name, image and location. Nothing is checked or derived; fields keep Java defaults
 * (0 or null) until their setters run.
 */
package com.pritelix.im.bean;

import java.io.Serializable;

/**
 * Reply of the group info request (/api/10021006).
 */
public class ResPonseGroupBean implements Serializable {
    private GroupBean group;

    public GroupBean getGroup() {
        return group;
    }

    public void setGroup(GroupBean group) {
        this.group = group;
    }

    /**
     * Group data; sent back when the group is renamed.
     */
    public static class GroupBean implements Serializable {
        /**
         * Id that stays fixed while groupname changes on a rename.
         */
        private int groupid;
        private String groupname;
        /**
         * A String here, unlike the int attachment id in UserBean.headimg, so it holds the image
         * reference as text.
         */
        private String headimg;
        /**
         * Free text; it is not parsed into coordinates by this class.
         */
        private String location;

        public int getGroupid() {
            return groupid;
        }

        public void setGroupid(int groupid) {
            this.groupid = groupid;
        }

        public String getGroupname() {
            return groupname;
        }

        public void setGroupname(String groupname) {
            this.groupname = groupname;
        }

        public String getHeadimg() {
            return headimg;
        }

        public void setHeadimg(String headimg) {
            this.headimg = headimg;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }
    }
}
