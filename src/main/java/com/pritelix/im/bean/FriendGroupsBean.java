/*
 * Maps one friend-group row to the LiteOrm table friend_groups, keyed by a groupid the app assigns
 * itself rather than one the database generates. A nested Builder collects the ids as Strings and
 * converts them to the int fields when it builds.
 */
package com.pritelix.im.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("friend_groups")
public class FriendGroupsBean implements Serializable {
    @PrimaryKey(AssignType.BY_MYSELF)
    private int groupid;
    private int userid;
    private String groupname;

    public int getGroupid() {
        return groupid;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    @Override
    public String toString() {
        return "FriendGroupsBean{" +
                "groupid=" + groupid +
                ", userid=" + userid +
                ", groupname='" + groupname + '\'' +
                '}';
    }

    /**
     * Can only be created through setTargetId, because the constructor is private; for example
     * setTargetId("12").setUserId("7").setGroupName("Work").build() yields groupid 12, userid 7
     * and groupname Work.
     */
    public static final class Builder {
        private String groupId;
        private String userId;
        private String groupName;

        private Builder(String targetiD) {
            this.groupId = targetiD;
        }

        public static Builder setTargetId(String groupId) {
            return new Builder(groupId);
        }

        public Builder setGroupName(String name) {
            this.groupName = name;
            return this;
        }

        public Builder setUserId(String id) {
            this.userId = id;
            return this;
        }

        /**
         * Both ids must be decimal integer strings: a null, blank or non-numeric groupId or userId
         * makes Integer.valueOf throw NumberFormatException, so setUserId has to be called before
         * build.
         */
        public FriendGroupsBean build() {
            FriendGroupsBean friendGroupsBean = new FriendGroupsBean();
            friendGroupsBean.setGroupid(Integer.valueOf(groupId));
            friendGroupsBean.setGroupname(groupName);
            friendGroupsBean.setUserid(Integer.valueOf(userId));
            return friendGroupsBean;
        }

    }
}
