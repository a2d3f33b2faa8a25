/*
 * Response whose groupList field uses ResponseMyGroups.GroupListBean, so its data takes the
 * group4, group3 and group1 lists of that type. The nested GroupListBean and Group1Bean declared
 * here give another shape: one list reached as group1 but stored in a field named group3, and a
 * group record whose dates are strings.
 */
package com.pritelix.im.bean.response;

import com.pritelix.im.bean.BaseBean;
import com.pritelix.im.bean.GroupBean;

import java.util.List;

public class ResponseFamilyGroupBean extends BaseBean {

    /**
     * The type is the nested class of ResponseMyGroups, not the GroupListBean declared below in
     * this file.
     */
    private ResponseMyGroups.GroupListBean groupList;

    public ResponseMyGroups.GroupListBean getGroupList() {
        return groupList;
    }

    public void setGroupList(ResponseMyGroups.GroupListBean groupList) {
        this.groupList = groupList;
    }

    public static class GroupListBean {
        private List<GroupBean> group3;

        /**
         * Both accessors named group1 work on the field named group3.
         */
        public List<GroupBean> getGroup1() {
            return group3;
        }

        public void setGroup1(List<GroupBean> group1) {
            this.group3 = group1;
        }

        public static class Group1Bean {
            /**
             * adddate and moddate are kept as strings, with no parsing here.
             */
            private String adddate;
            private int groupid;
            private String groupname;
            private String moddate;
            private int type;

            public String getAdddate() {
                return adddate;
            }

            public void setAdddate(String adddate) {
                this.adddate = adddate;
            }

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

            public String getModdate() {
                return moddate;
            }

            public void setModdate(String moddate) {
                this.moddate = moddate;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }
}
