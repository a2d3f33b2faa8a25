/*
 * Carries a family-relation result as a plain serializable value: an error code and message, a
 * haveSpouse flag, five lists of UserBean entries named parent, younger, elder, spouse and child,
 * and a lastUserId and lastCodeChain pair. Every accessor reads or writes one field directly with
 * no checks, so any list may be null if its setter was never called. UserBean is the nested
 * element type that all five lists share.
 */
package com.pritelix.im.bean;

import java.io.Serializable;
import java.util.List;

public class FamilyRelationBean implements Serializable {
    private String errCode;
    private String errMsg;
    /**
     * Stored apart from the spouse list; no setter updates one from the other, so the flag and the
     * list's contents can disagree.
     */
    private boolean haveSpouse;
    /**
     * Each list setter stores the caller's list object itself, so later changes to that list are
     * visible through the matching getter.
     */
    private List<UserBean> parent;
    private List<UserBean> younger;
    private List<UserBean> elder;
    private List<UserBean> spouse;
    private List<UserBean> child;
    private String lastUserId, lastCodeChain;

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

    public boolean isHaveSpouse() {
        return haveSpouse;
    }

    public void setHaveSpouse(boolean haveSpouse) {
        this.haveSpouse = haveSpouse;
    }

    public List<UserBean> getParent() {
        return parent;
    }

    public void setParent(List<UserBean> parent) {
        this.parent = parent;
    }

    public List<UserBean> getYounger() {
        return younger;
    }

    public void setYounger(List<UserBean> younger) {
        this.younger = younger;
    }

    public List<UserBean> getElder() {
        return elder;
    }

    public void setElder(List<UserBean> elder) {
        this.elder = elder;
    }

    public List<UserBean> getSpouse() {
        return spouse;
    }

    public void setSpouse(List<UserBean> spouse) {
        this.spouse = spouse;
    }

    public List<UserBean> getChild() {
        return child;
    }

    public void setChild(List<UserBean> child) {
        this.child = child;
    }

    /**
     * Prints the error fields, the flag and the five lists but leaves out lastUserId and
     * lastCodeChain. Each list prints its elements through UserBean's toString, which is Object's
     * default because UserBean declares none.
     */
    @Override
    public String toString() {
        return "FamilyRelationBean{" +
                "errCode='" + errCode + '\'' +
                ", errMsg='" + errMsg + '\'' +
                ", haveSpouse=" + haveSpouse +
                ", parent=" + parent +
                ", younger=" + younger +
                ", elder=" + elder +
                ", spouse=" + spouse +
                ", child=" + child +
                '}';
    }

    public String getLastUserId() {
        return lastUserId;
    }

    public void setLastUserId(String lastUserId) {
        this.lastUserId = lastUserId;
    }

    public String getLastCodeChain() {
        return lastCodeChain;
    }

    public void setLastCodeChain(String lastCodeChain) {
        this.lastCodeChain = lastCodeChain;
    }

    /**
     * One relative entry. It implements Serializable, so a FamilyRelationBean with non-empty lists
     * can be serialized.
     */
    public static class UserBean implements Serializable {
        private String code;
        private String headimgUrl;
        private String relation;
        private String userid;
        private String username;
        private String nickname;
        private String signature;//签名
        /**
         * A primitive int, so it reads 0 when the source never set it, while the String fields of
         * a fresh UserBean read null.
         */
        private int sex;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getHeadimgUrl() {
            return headimgUrl;
        }

        public void setHeadimgUrl(String headimgUrl) {
            this.headimgUrl = headimgUrl;
        }

        public String getRelation() {
            return relation;
        }

        public void setRelation(String relation) {
            this.relation = relation;
        }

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

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }

}
