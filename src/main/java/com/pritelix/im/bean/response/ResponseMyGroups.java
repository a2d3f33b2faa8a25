/*
 * Response holding group lists split into three buckets, group4, group3 and group1, each a list of
 * GroupBean inside GroupListBean.
 */
package com.pritelix.im.bean.response;

import com.pritelix.im.bean.BaseBean;
import com.pritelix.im.bean.GroupBean;

import java.util.List;

public class ResponseMyGroups extends BaseBean {

    @Override
    public String toString() {
        // Builds its text from groupList's own toString; GroupListBean defines none, so that part
        // shows the object identity rather than the lists, and a null groupList prints "null".
        return "ResponseMyGroups{" +
                "groupList=" + groupList +
                '}';
    }

    private GroupListBean groupList;

    public GroupListBean getGroupList() {
        return groupList;
    }

    public void setGroupList(GroupListBean groupList) {
        this.groupList = groupList;
    }

    public static class GroupListBean {
        /**
         * Each list stays null until set.
         */
        private List<GroupBean> group4;
        private List<GroupBean> group3;
        private List<GroupBean> group1;

        public List<GroupBean> getGroup4() {
            return group4;
        }

        public void setGroup4(List<GroupBean> group4) {
            this.group4 = group4;
        }

        public List<GroupBean> getGroup3() {
            return group3;
        }

        public void setGroup3(List<GroupBean> group3) {
            this.group3 = group3;
        }

        public List<GroupBean> getGroup1() {
            return group1;
        }

        public void setGroup1(List<GroupBean> group1) {
            this.group1 = group1;
        }

    }
}
