/*
 * LiteOrm entity for the self_group table, keyed by groupid, which the caller assigns, and
 * extending BaseBean. It links to its members through a many-to-many mapping to SelfGroupMember.
 * It also carries local fields for the group image URL, a recent-contact message flag and a group
 * type. The nested Builder makes a group from a string id, marks it as having a new message, and
 * saves it through SelfGroupDao only when build is called with true.
 */
package com.pritelix.im.bean.chat;

import com.pritelix.im.bean.BaseBean;
import com.pritelix.im.db.dao.SelfGroupDao;
import com.litesuits.orm.db.annotation.MapCollection;
import com.litesuits.orm.db.annotation.Mapping;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;
import com.litesuits.orm.db.enums.Relation;

import java.util.ArrayList;

/**
 * 既可以用来去置对象，也可用来保存获取的对象
 * 自建群列表
 */
@Table("self_group")
public class SelfGroups extends BaseBean {

    /**
     * groupType takes these two values, 1 and 3; a group made by the Builder keeps groupType at 0,
     * which matches neither.
     */
    public static final int GROUP_TYPE_SELF = 0x01;//自己创建的群
    public static final int GROUP_TYPE_FAMILY = 0x03;//我所在的几个群或好友
    /**
     * These constants are spelled like field names, but GROUPTYPE is "type", which matches the
     * type field rather than groupType.
     */
    public static final String GROUPID = "groupid";
    public static final String MESSAGESTATE = "messagestate";
    public static final String GROUPTYPE = "type";
    private int groupType;//群类型

    public static final String GROUPNAME = "groupname";
    /**
     * LiteOrm relates each group to its members many-to-many, with the members list held as an
     * ArrayList.
     */
    @Mapping(Relation.ManyToMany)
    @MapCollection(ArrayList.class)
    private ArrayList<SelfGroupMember> selfGroupMembers;

    /**
     * The getter and setter hand over the list itself, so later changes made by the caller show up
     * in this group.
     */
    public ArrayList<SelfGroupMember> getSelfGroupMember() {
        return selfGroupMembers;
    }

    public void setSelfGroupMember(ArrayList<SelfGroupMember> familyGroupMembers) {
        this.selfGroupMembers = familyGroupMembers;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    /**
     * messagestate is declared further down; Java allows these methods to refer to it before its
     * declaration.
     */
    public int getMessagestate() {
        return messagestate;
    }

    public void setMessagestate(int messagestate) {
        this.messagestate = messagestate;
    }

    /**
     * 群头像URL
     */
    private String headimgUrl;
    /**
     * 用来作为消息最近联系人的临时标志,
     * 1：代表有新消息；
     * 0：普通状态
     */
    private int messagestate;

    public String getHeadimgUrl() {
        return headimgUrl;
    }

    public void setHeadimgUrl(String headimgUrl) {
        this.headimgUrl = headimgUrl;
    }

    /**
     * adddate : 2014-06-12 09:43:37
     * groupid : 27241
     * groupname : 4个人
     * headimg : /upload/9fcdd70afdfb5bfd649503348b68b089.png
     * location : null
     * moddate : null
     * note : null
     * type : 0

     */

    @PrimaryKey(AssignType.BY_MYSELF)
    private int groupid;
    private String adddate;
    private String groupname;
    private String headimg;
    private String location;
    private String moddate;
    private String note;
    /**
     * type is separate from groupType; the sample shows type 0 as sent by the server.
     */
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
        // The output is labelled GroupBean and prints the member list as familyGroupMembers, so
        // log searches must use those labels.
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
                ", familyGroupMembers=" + selfGroupMembers +
                '}';
    }

    public enum GroupType {
        SELF,
        FAMILY

    }

    /**
     * 自建群
     */
    public static final class Builder {
        /**
         * The id is kept as a String until build parses it.
         */
        private String groupId;

        private String targetName;
        private String headImageUrl;

        private String action;

        /**
         * The constructor is private, so setGroupId is the only way to start a Builder.
         */
        private Builder(String targetiD) {
            this.groupId = targetiD;
        }

        public static Builder setGroupId(String targetId) {
            return new Builder(targetId);
        }

        public Builder setTargetName(String targetName) {
            this.targetName = targetName;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setHeadImageUrl(String headImageUrl) {
            this.headImageUrl = headImageUrl;
            return this;
        }

        public SelfGroups build(boolean create) {
            SelfGroups bean = new SelfGroups();
            // Integer.valueOf throws NumberFormatException for a null or non-numeric id; for
            // example "27241" becomes 27241, while "g27241" throws before anything is saved.
            bean.setGroupid(Integer.valueOf(groupId));
            bean.setGroupname(targetName);
            bean.setHeadimgUrl(headImageUrl);
            // Every built group starts with messagestate 1, whether or not it is saved.
            bean.setMessagestate(1);
            // With create true, the group is handed to SelfGroupDao.addOrSaveSelfGroup before it
            // is returned; with false, it exists only in memory.
            if (create) {
                SelfGroupDao.getInstance().addOrSaveSelfGroup(bean);
            }
            return bean;
        }
    }
}
