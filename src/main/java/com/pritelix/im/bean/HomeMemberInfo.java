/*
 * Carries a home-info result as a serializable value: an error code and message around one nested
 * HomeInfoBean. That bean holds the home's int ids, creation date, name, location, image fields
 * and a list of FamilyMemberBean members. All accessors read or write one field directly, so
 * homeInfo and members stay null until their setters are called.
 */
package com.pritelix.im.bean;

import java.io.Serializable;
import java.util.List;

public class HomeMemberInfo implements Serializable {
    private String errCode;
    private String errMsg;
    private HomeInfoBean homeInfo;

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public HomeInfoBean getHomeInfo() {
        return homeInfo;
    }

    public void setHomeInfo(HomeInfoBean homeInfo) {
        this.homeInfo = homeInfo;
    }

    /**
     * Static, so it can be created and filled without an outer HomeMemberInfo; being Serializable
     * lets the outer object serialize while it holds a non-null homeInfo.
     */
    public static class HomeInfoBean implements Serializable {
        private int allowadminid;
        private int allowhomeid;
        private String createdate;
        private  int homeid;
        /**
         * An int held apart from the String homeimgUrl; the two are set separately and nothing
         * here derives one from the other.
         */
        private int homeimg;
        private String homename;
        private String homeimgUrl;
        private String location;
        private int userid;
        /**
         * The setter keeps the caller's list object, so later changes to that list show through
         * getMembers.
         */
        private List<FamilyMemberBean> members;

        public int getAllowadminid() {
            return allowadminid;
        }

        public void setAllowadminid(int allowadminid) {
            this.allowadminid = allowadminid;
        }

        public int getAllowhomeid() {
            return allowhomeid;
        }

        public void setAllowhomeid(int allowhomeid) {
            this.allowhomeid = allowhomeid;
        }

        public String getCreatedate() {
            return createdate;
        }

        public void setCreatedate(String createdate) {
            this.createdate = createdate;
        }

        public int getHomeid() {
            return homeid;
        }

        public void setHomeid(int homeid) {
            this.homeid = homeid;
        }

        public int getHomeimg() {
            return homeimg;
        }

        public void setHomeimg(int homeimg) {
            this.homeimg = homeimg;
        }

        public String getHomeimgUrl() {
            return homeimgUrl;
        }

        public void setHomeimgUrl(String homeimgUrl) {
            this.homeimgUrl = homeimgUrl;
        }

        public String getHomename() {
            return homename;
        }

        public void setHomename(String homename) {
            this.homename = homename;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public List<FamilyMemberBean> getMembers() {
            return members;
        }

        public void setMembers(List<FamilyMemberBean> members) {
            this.members = members;
        }

    }
}
