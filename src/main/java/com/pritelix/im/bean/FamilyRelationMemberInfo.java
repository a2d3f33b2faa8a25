/*
 * Wraps the relatives returned for a user. members is null until set.
 */
package com.pritelix.im.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the relatives list request (/api/10091004).
 */
public class FamilyRelationMemberInfo implements Serializable {
    private List<MembersBean> members;

    public List<MembersBean> getMembers() {
        return members;
    }

    public void setMembers(List<MembersBean> members) {
        this.members = members;
    }

    /**
     * One relative; userid is a string because manually added relatives have ids with '_'.
     */
    public static class MembersBean implements Serializable {
        /**
         * Long.parseLong throws NumberFormatException on an id containing '_'. Code that passes
         * this id where a number is expected, such as FamilyDiagramBean.userid, must tell the two
         * kinds apart first. FamilyDiagramBean.mUserid is a String and takes either kind.
         */
        private String userid;
        private String username;
        private String headimgUrl;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getHeadimgUrl() {
            return headimgUrl;
        }

        public void setHeadimgUrl(String headimgUrl) {
            this.headimgUrl = headimgUrl;
        }
    }
}
