/*
 * Describes one contact or chat target persisted in the ft_contact table, with profile fields,
 * display helpers and ways to build or convert instances. Identity rests on userid alone: equals
 * and hashCode both use it, so sets and maps treat two beans with the same userid as one contact
 * whatever their other fields hold. Display text comes from getNames, which joins surname and
 * name, and getRealyName, which prefers the nickname. The nested Builder makes a minimal bean from
 * an id, an image URL and an optional name, and copyToSelfGroupMember turns a bean into a group
 * member entry.
 */
package com.pritelix.im.bean;

import android.text.TextUtils;

import com.pritelix.im.bean.chat.SelfGroupMember;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("ft_contact")
public class ContactBean implements Serializable {
    /**
     * Column name constants that match the field names below, so queries can name a column without
     * repeating string literals.
     */
    public static final String USER_ID = "userid";
    public static final String NAME = "name";
    public static final String SURNAME = "surname";
    public static final String TELPHONE = "telnum";
    public static final String NICKNAME = "nickname";
    public static final String LITERAL = "literal";
    public static final String MESSAGESTATE = "messagestate";
    public static final String CONTACT_TYPE = "type";


    /**
     * Caller-assigned primary key; it is also the only field equals and hashCode look at, so it
     * must be set before beans are stored in hashed collections.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private int userid;
    private String adddate;
    private int age;
    private String area;
    private String editdate;
    private String headimg;
    private String headimgUrl;
    private String name;
    private String password;
    private int sex;
    private String signature;
    private String styled;
    private String surname;
    private String telnum;
    private String username;
    private int userstate;
    private String note;
    /**
     * key and sortLetters are plain fields here; they are read and written only through their
     * accessors.
     */
    private String key;
    private String sortLetters;
    private String type;
    private String nickname;
    private String ship;//管理员在群聊中添加他人添加的字段。数字，enum，对应0--群成员 1--管理员  2--群主
    private String literal;//字部 通信录拼音的首字母
    /**
     * messagestate and msgTopState are plain ints with no range check in this class.
     */
    private int messagestate;
    private int msgTopState;//聊天列表是否置顶

    public int getMsgTopState() {
        return msgTopState;
    }

    public void setMsgTopState(int msgTopState) {
        this.msgTopState = msgTopState;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getShip() {
        return ship;
    }

    public void setShip(String ship) {
        this.ship = ship;
    }

    public String getLiteral() {
        return literal;
    }

    public void setLiteral(String literal) {
        this.literal = literal;
    }

    public int getMessagestate() {
        return messagestate;
    }

    public void setMessagestate(int messagestate) {
        this.messagestate = messagestate;
    }

    public String getType() {
        return type;
    }

    /**
     * Sets surname alone, leaves name untouched, and returns this so calls can be chained.
     */
    public ContactBean setNamess(String names){
        this.surname=names;
        return this;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHeadimgUrl() {
        return headimgUrl;
    }

    public void setHeadimgUrl(String headimgUrl) {
        this.headimgUrl = headimgUrl;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getNames() {
        // Joins surname then name with no separator, skipping nulls; surname "A" and name "B" give
        // "AB", and both null give "".
        StringBuffer sb = new StringBuffer();
        if (surname != null) {
            sb.append(surname);
        }
        if (name != null) {
            sb.append(name);
        }
        return sb.toString();
    }

    public String getRealyName(){
       // Uses nickname when it is non-empty, otherwise falls back to getNames; TextUtils.isEmpty
       // treats null and "" alike, so an empty nickname also falls back.
       return TextUtils.isEmpty(getNickname())?getNames():getNickname();
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getAdddate() {
        return adddate;
    }

    public void setAdddate(String adddate) {
        this.adddate = adddate;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getEditdate() {
        return editdate;
    }

    public void setEditdate(String editdate) {
        this.editdate = editdate;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getStyled() {
        return styled;
    }

    public void setStyled(String styled) {
        this.styled = styled;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getTelnum() {
        return telnum;
    }

    public void setTelnum(String telnum) {
        this.telnum = telnum;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getUserstate() {
        return userstate;
    }

    public void setUserstate(int userstate) {
        this.userstate = userstate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }


    @Override
    public int hashCode() {
        // Hashes the decimal text of userid, in line with equals; userid 42 hashes as
        // "42".hashCode(), so equal beans always share a hash.
        return String.valueOf(userid).hashCode();
    }

    /**
     * Compares the userid; null or other types are never equal.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ContactBean && userid == ((ContactBean) obj).userid;
    }

    /**
     * 没有昵称时返回 true
     */
    public boolean isHaveNicName() {
        // Uses the same emptiness test as getRealyName, so a true result means getRealyName
        // returns getNames.
        return TextUtils.isEmpty(getNickname());
    }

    @Override
    public String toString() {
        // Lists every field except msgTopState.
        return "ContactBean{" +
                "userid=" + userid +
                ", adddate='" + adddate + '\'' +
                ", age=" + age +
                ", area='" + area + '\'' +
                ", editdate='" + editdate + '\'' +
                ", headimg='" + headimg + '\'' +
                ", headimgUrl='" + headimgUrl + '\'' +
                ", name='" + name + '\'' +
                ", password='" + password + '\'' +
                ", sex=" + sex +
                ", signature='" + signature + '\'' +
                ", styled='" + styled + '\'' +
                ", surname='" + surname + '\'' +
                ", telnum='" + telnum + '\'' +
                ", username='" + username + '\'' +
                ", userstate=" + userstate +
                ", note='" + note + '\'' +
                ", key='" + key + '\'' +
                ", sortLetters='" + sortLetters + '\'' +
                ", type='" + type + '\'' +
                ", nickname='" + nickname + '\'' +
                ", ship='" + ship + '\'' +
                ", literal='" + literal + '\'' +
                ", messagestate='" + messagestate + '\'' +
                '}';
    }

    public SelfGroupMember copyToSelfGroupMember(){
        // Copies userid and headimgUrl, not headimg; the member's nickname gets the surname plus
        // name text from getNames, not this bean's nickname field.
        SelfGroupMember selfGroupMember = new SelfGroupMember();
        selfGroupMember.setUserid(getUserid());
        selfGroupMember.setNickname(getNames());
        selfGroupMember.setHeadimg(getHeadimgUrl());
        return selfGroupMember;
    }

    /**
     * setUserId is the only way in, since the constructor is private; the id passed there becomes
     * userid of the built bean.
     */
    public static final class Builder {
        //必须填
        private int groupId;
        private String headImageUrl;
        //不是必填
        private String targetName;

        private Builder(int targetiD, String headImageUrl) {
            this.groupId = targetiD;
            this.headImageUrl = headImageUrl;
        }

        public static Builder setUserId(int targetiD, String headImageUrl) {
            return new Builder(targetiD, headImageUrl);
        }

        /**
         * Optional; if skipped, build leaves name null, so getNames on the result returns an empty
         * string unless surname is set later.
         */
        public Builder setUserNameName(String targetName) {
            this.targetName = targetName;
            return this;
        }

        public ContactBean build() {
            // Fills only userid, name and headimgUrl, from groupId, targetName and headImageUrl;
            // every other field keeps its default of null or 0.
            ContactBean contactBean = new ContactBean();
            contactBean.setUserid(groupId);
            contactBean.setName(targetName);
            contactBean.setHeadimgUrl(headImageUrl);
            return contactBean;
        }
    }
}
