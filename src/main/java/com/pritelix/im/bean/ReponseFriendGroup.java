/*
 * Models the friend group reply as two nested levels: the outer object holds a list of groups, and
 * each GroupsBean holds its own list of UsersBean members. A reader walks groups, then each
 * group's users, to build a grouped friend list. Every list starts as null and is filled only
 * through its setter, with no checks.
 */
package com.pritelix.im.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the friend group list request (/api/10011017).
 */
public class ReponseFriendGroup implements Serializable {
    private List<GroupsBean> groups;

    public List<GroupsBean> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupsBean> groups) {
        this.groups = groups;
    }

    /**
     * A friend group and its members.
     */
    public static class GroupsBean implements Serializable {
        /**
         * Numeric id of the group, kept apart from the display name so a group can be renamed and
         * still be identified.
         */
        private int groupid;
        private String groupname;
        /**
         * A userid stored on the group itself, separate from the userid of each member in
         * UsersBean.
         */
        private int userid;
        /**
         * Null until set; an empty group may come as null or as an empty list, so callers should
         * handle both.
         */
        private List<UsersBean> users;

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

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public List<UsersBean> getUsers() {
            return users;
        }

        public void setUsers(List<UsersBean> users) {
            this.users = users;
        }

        /**
         * A member of a friend group.
         */
        public static class UsersBean implements Serializable {
            /**
             * Member id; the same user can appear in more than one group, so this id is not unique
             * across the whole reply.
             */
            private int userid;
            private String fullname;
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
}
