/*
 * Wraps the milestones of a reply. Each FirstsBean carries the same scalar fields as the stored
 * ChildRecordFirstBean, plus its picture list. Both firsts and attachList are null until set, so
 * check them before iterating.
 */
package com.pritelix.im.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the milestone list request (/api/10041033).
 */
public class ChildRecordFirstInfo implements Serializable {
    private List<FirstsBean> firsts;

    public List<FirstsBean> getFirsts() {
        return firsts;
    }

    public void setFirsts(List<FirstsBean> firsts) {
        this.firsts = firsts;
    }

    /**
     * One milestone with its pictures.
     */
    public static class FirstsBean implements Serializable {
        /**
         * Holds the value that the key column firstid of ChildRecordFirstBean holds for the same
         * milestone.
         */
        private int firstid;
        /**
         * childid, homeid and userid are ints, as in ChildRecordFirstBean, so they copy across
         * without conversion.
         */
        private int childid;
        private int homeid;
        private int userid;
        private String name;
        private String content;
        private String createdate;
        private String location;
        /**
         * This is the only field that ChildRecordFirstBean lacks. Serializing a FirstsBean also
         * serializes these elements, so AttachListBean must itself be Serializable for that to
         * succeed.
         */
        private List<AttachListBean> attachList;

        public int getFirstid() {
            return firstid;
        }

        public void setFirstid(int firstid) {
            this.firstid = firstid;
        }

        public int getChildid() {
            return childid;
        }

        public void setChildid(int childid) {
            this.childid = childid;
        }

        public int getHomeid() {
            return homeid;
        }

        public void setHomeid(int homeid) {
            this.homeid = homeid;
        }

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreatedate() {
            return createdate;
        }

        public void setCreatedate(String createdate) {
            this.createdate = createdate;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public List<AttachListBean> getAttachList() {
            return attachList;
        }

        public void setAttachList(List<AttachListBean> attachList) {
            this.attachList = attachList;
        }
    }
}
