/*
 * Maps one group row to the LiteOrm table family_groups, keyed by an app-assigned groupid, with
 * plain String and int columns and a many-to-many link to FamilyGroupMember records. A nested
 * Builder collects a String id, a name and an image URL, parses the id, fills a new GroupBean and
 * can pass it straight to GroupDao.addOrUpdate. The String constants repeat the field names
 * groupid, type and messagestate, so callers can name those columns without writing literals.
 */
package com.pritelix.im.bean;

import com.pritelix.im.bean.chat.FamilyGroupMember;
import com.pritelix.im.db.dao.GroupDao;
import com.litesuits.orm.db.annotation.Mapping;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;
import com.litesuits.orm.db.enums.Relation;

import java.util.ArrayList;

@Table(value = "family_groups")
public class GroupBean extends BaseBean {
    public static final int GROUP_TYPE_FAMILY=3;
    public static final int GROUP_TYPE_SELF=1;
    /**
     * Each constant equals the exact name of the field it refers to; renaming groupid, type or
     * messagestate without changing these leaves the strings naming fields that no longer exist.
     */
    public static final String GROUPID = "groupid";
    public static final String GROUPTYPE = "type";
    public static final String MESSAGESTATE = "messagestate";

    @PrimaryKey(AssignType.BY_MYSELF)
    private int groupid;
    private String adddate;
    private String groupname;
    private String headimg;
    private String location;
    private String moddate;
    private String note;
    private int type;
    private String headimgUrl;
    private int messagestate;
    private int groupType;
    /**
     * LiteOrm's ManyToMany mapping links this group to FamilyGroupMember records; toString prints
     * this whole list too, so a large member list gives long output.
     */
    @Mapping(Relation.ManyToMany)
    private ArrayList<FamilyGroupMember> familyGroupMembers;

    public ArrayList<FamilyGroupMember> getFamilyGroupMembers() {
        return familyGroupMembers;
    }

    public void setFamilyGroupMembers(ArrayList<FamilyGroupMember> familyGroupMembers) {
        this.familyGroupMembers = familyGroupMembers;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getMessagestate() {
        return messagestate;
    }

    public void setMessagestate(int messagestate) {
        this.messagestate = messagestate;
    }

    public String getHeadimgUrl() {
        return headimgUrl;
    }

    public void setHeadimgUrl(String headimgUrl) {
        this.headimgUrl = headimgUrl;
    }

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

    public String getModdate() {
        return moddate;
    }

    public void setModdate(String moddate) {
        this.moddate = moddate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "GroupBean{" +
                "groupid=" + groupid +
                ", adddate='" + adddate + '\'' +
                ", groupname='" + groupname + '\'' +
                ", headimg='" + headimg + '\'' +
                ", location='" + location + '\'' +
                ", moddate='" + moddate + '\'' +
                ", note='" + note + '\'' +
                ", type=" + type +
                ", headimgUrl='" + headimgUrl + '\'' +
                ", messagestate=" + messagestate +
                ", groupType=" + groupType +
                ", familyGroupMembers=" + familyGroupMembers +
                '}';
    }


    /**
     * Separate from the int constants GROUP_TYPE_SELF and GROUP_TYPE_FAMILY; nothing in this class
     * converts between the enum values and those ints.
     */
    public enum GroupType {
        SELF,
        FAMILY
    }
    /**
     * Reachable only through setGroupId, which passes the id to the private constructor; each
     * setter returns this so calls can be chained.
     */
    public static final class Builder {
        private String groupId;
        private String targetName;
        private String action;
        private String headImageUrl;

        private Builder(String targetiD) {
            this.groupId = targetiD;
        }

        public static Builder setGroupId(String groupId) {
            return new Builder(groupId);
        }

        public Builder setTargetName(String names) {
            this.targetName = names;
            return this;
        }

        public Builder setAction(String actions) {
            this.action = actions;
            return this;
        }

        public Builder setHeadImageUrl(String contents) {
            this.headImageUrl = contents;
            return this;
        }

        /**
         * Parses groupId with Integer.valueOf, so a null or non-numeric id throws
         * NumberFormatException before anything is saved. messagestate is always set to 1, and the
         * type argument goes into type, leaving groupType at 0. For example
         * setGroupId("5").setTargetName("Home").build(true, GROUP_TYPE_FAMILY) gives groupid 5 and
         * type 3 and passes the bean to GroupDao.addOrUpdate; with false the bean is only
         * returned.
         */
        public GroupBean build(boolean isAsync,int type) {
            GroupBean groupBean = new GroupBean();
            groupBean.setGroupid(Integer.valueOf(groupId));
            groupBean.setGroupname(targetName);
            groupBean.setHeadimgUrl(headImageUrl);
            groupBean.setMessagestate(1);
            groupBean.setType(type);
            if (isAsync) {
                GroupDao.addOrUpdate(groupBean);
            }
            return groupBean;
        }

    }

}
