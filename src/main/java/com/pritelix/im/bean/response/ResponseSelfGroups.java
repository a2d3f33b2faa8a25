/*
 * Response holding a single group1 list of SelfGroups wrapped in GroupListBean, with a toString
 * that prints the wrapper.
 */
package com.pritelix.im.bean.response;

import com.pritelix.im.bean.BaseBean;
import com.pritelix.im.bean.chat.SelfGroups;

import java.util.List;

public class ResponseSelfGroups extends BaseBean {

    @Override
    public String toString() {
        // The label text reads ResponseMyGroups; the nested GroupListBean has no toString of its
        // own, so it prints as an object identity.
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
        private List<SelfGroups> group1;

        public List<SelfGroups> getGroup1() {
            return group1;
        }

        public void setGroup1(List<SelfGroups> group1) {
            this.group1 = group1;
        }
    }
}
