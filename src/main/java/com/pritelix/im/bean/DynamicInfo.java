/*
 * Wraps a page of moments. Each TracksBean nests its author (UserBean) and its family (HomeBean),
 * plus lists of pictures, likes and comments. The picture and like elements are the classes stored
 * in dynamic_attach and dynamic_like, whose trackid and hometrackid are Strings.
 * TracksBean.trackid is a long, so linking a stored item to its moment means comparing
 * String.valueOf(trackid) with those fields. Every list and nested object is null until set.
 */
package com.pritelix.im.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the moment feed requests (/api/10031001, /api/10031014).
 */
public class DynamicInfo implements Serializable {
    private List<TracksBean> tracks;

    public List<TracksBean> getTracks() {
        return tracks;
    }

    public void setTracks(List<TracksBean> tracks) {
        this.tracks = tracks;
    }

    /**
     * One moment with its author, family, pictures, likes and comments.
     */
    public static class TracksBean implements Serializable {
        /**
         * A long, while userid and homeid here are Strings. For example, trackid 42 matches a
         * stored like only as the text "42".
         */
        private long trackid;
        private String userid;
        /**
         * A String, while the album and milestone beans keep homeid as an int, so "12" and 12 are
         * equal only after parsing.
         */
        private String homeid;
        private String content;
        private String location;
        /**
         * Kept as received, with no parsing. Sorting by it compares text, which gives date order
         * only when every value has the same fixed-width form.
         */
        private String adddate;
        /** list position, set by the adapters */
        private int posstion;
        private UserBean user;
        private HomeBean home;
        private List<DynamicAttachListBean> attachmentVoList;
        /**
         * The getter is getLikeVoVOList, not getLikeVoList as in ChildRecordTimeInfo, so code
         * shared by both feeds cannot call one method name.
         */
        private List<DynamicLikeVoVOListBean> likeVoVOList;
        /**
         * The elements are DynamicCommentVoListBean, a different type from the
         * TimeCommentVoListBean that timeline entries use.
         */
        private List<DynamicCommentVoListBean> commentVoList;

        public long getTrackid() {
            return trackid;
        }

        public void setTrackid(long trackid) {
            this.trackid = trackid;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getHomeid() {
            return homeid;
        }

        public void setHomeid(String homeid) {
            this.homeid = homeid;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getAdddate() {
            return adddate;
        }

        public void setAdddate(String adddate) {
            this.adddate = adddate;
        }

        public int getPosstion() {
            return posstion;
        }

        /**
         * Defaults to 0 and is not checked, so a moment whose position was never set reads as the
         * first row.
         */
        public void setPosstion(int posstion) {
            this.posstion = posstion;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public HomeBean getHome() {
            return home;
        }

        public void setHome(HomeBean home) {
            this.home = home;
        }

        public List<DynamicAttachListBean> getAttachmentVoList() {
            return attachmentVoList;
        }

        public void setAttachmentVoList(List<DynamicAttachListBean> attachmentVoList) {
            this.attachmentVoList = attachmentVoList;
        }

        public List<DynamicLikeVoVOListBean> getLikeVoVOList() {
            return likeVoVOList;
        }

        public void setLikeVoVOList(List<DynamicLikeVoVOListBean> likeVoVOList) {
            this.likeVoVOList = likeVoVOList;
        }

        public List<DynamicCommentVoListBean> getCommentVoList() {
            return commentVoList;
        }

        public void setCommentVoList(List<DynamicCommentVoListBean> commentVoList) {
            this.commentVoList = commentVoList;
        }

        /**
         * Author of a moment.
         */
        public static class UserBean implements Serializable {
            /**
             * Compared as text, so equals treats "7" and "07" as different ids.
             */
            private String userid;
            private String fullname;
            private String nickname;
            private String headimg;

            public String getUserid() {
                return userid;
            }

            public void setUserid(String userid) {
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

        /**
         * Family a family-circle moment was posted as.
         */
        public static class HomeBean implements Serializable {
            /**
             * Duplicates TracksBean.homeid. Both are Strings, and nothing in the bean forces them
             * to match.
             */
            private String homeid;
            private String homename;
            private String homeimgUrl;

            public String getHomeid() {
                return homeid;
            }

            public void setHomeid(String homeid) {
                this.homeid = homeid;
            }

            public String getHomename() {
                return homename;
            }

            public void setHomename(String homename) {
                this.homename = homename;
            }

            public String getHomeimgUrl() {
                return homeimgUrl;
            }

            public void setHomeimgUrl(String homeimgUrl) {
                this.homeimgUrl = homeimgUrl;
            }
        }
    }
}
