/*
 * Wraps the timeline entries of a child record. Each RecordListBean nests its author as UserBean
 * and keeps pictures, likes and comments as separate lists. Every list and the user object are
 * null until set, so check each one before use. ChildRecordTimeBean holds the same scalar fields
 * with the author unfolded.
 */
package com.pritelix.im.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the child-record timeline requests (/api/10041009, /api/10041035).
 */
public class ChildRecordTimeInfo implements Serializable {
    /**
     * This element type shares its name with RecordDesInfo.RecordListBean but is a different
     * class. The import or a qualified name decides which one a caller gets.
     */
    private List<RecordListBean> recordList;

    public List<RecordListBean> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<RecordListBean> recordList) {
        this.recordList = recordList;
    }

    /**
     * One timeline entry with its author, pictures, likes and comments.
     */
    public static class RecordListBean implements Serializable {
        /**
         * A long, matching the key of ChildRecordTimeBean. childid stays an int in both classes.
         */
        private long recordid;
        private int childid;
        private String content;
        /**
         * Kept as the String received, with no parsing, so any ordering or formatting is up to
         * whoever reads the bean.
         */
        private String createdate;
        private String location;
        /**
         * The creator's id as a long, held apart from user.userid. Both are plain values, and
         * nothing in the bean keeps them in step.
         */
        private long createuser;
        private UserBean user;
        /**
         * Pictures use AttachListBean, the same element type as
         * ChildRecordFirstInfo.FirstsBean.attachList.
         */
        private List<AttachListBean> attachmentVoList;
        /**
         * Serializing an entry also serializes these lists, so their element types must be
         * Serializable too, or writeObject fails with NotSerializableException.
         */
        private List<LikeVoVOListBean> likeVoList;
        private List<TimeCommentVoListBean> commentVoList;

        public long getRecordid() {
            return recordid;
        }

        public void setRecordid(long recordid) {
            this.recordid = recordid;
        }

        public int getChildid() {
            return childid;
        }

        public void setChildid(int childid) {
            this.childid = childid;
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

        public long getCreateuser() {
            return createuser;
        }

        public void setCreateuser(long createuser) {
            this.createuser = createuser;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public List<AttachListBean> getAttachmentVoList() {
            return attachmentVoList;
        }

        public void setAttachmentVoList(List<AttachListBean> attachmentVoList) {
            this.attachmentVoList = attachmentVoList;
        }

        public List<LikeVoVOListBean> getLikeVoList() {
            return likeVoList;
        }

        public void setLikeVoList(List<LikeVoVOListBean> likeVoList) {
            this.likeVoList = likeVoList;
        }

        public List<TimeCommentVoListBean> getCommentVoList() {
            return commentVoList;
        }

        public void setCommentVoList(List<TimeCommentVoListBean> commentVoList) {
            this.commentVoList = commentVoList;
        }

        /**
         * Author of an entry.
         */
        public static class UserBean implements Serializable {
            /**
             * A long here, but DynamicInfo.TracksBean.UserBean keeps userid as a String. Moving a
             * value between them needs parsing, which throws for text that is not a number.
             */
            private long userid;
            private String fullname;
            private String nickname;
            private String headimg;

            public long getUserid() {
                return userid;
            }

            public void setUserid(long userid) {
                this.userid = userid;
            }

            public String getFullname() {
                return fullname;
            }

            public void setFullname(String fullname) {
                this.fullname = fullname;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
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
