/*
 * Holds one member of a family as stored in the "ft_fmy_member" table: user id, full name, head
 * image, a householder number, an identity string and a home id, exposed through plain getters and
 * setters. The caller assigns userid, which is the only column in the primary key; homeid is not
 * part of the key, so the table distinguishes members by userid alone.
 */
package com.pritelix.im.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * 家庭成员数据Bean
 */
@Table("ft_fmy_member")
public class FamilyMemberBean implements Serializable {
    @PrimaryKey(AssignType.BY_MYSELF)
    private int userid;
    private String fullname;
    private String headimg;
    /**
     * An int whose values are not interpreted anywhere in this class.
     */
    private int householder;
    private String identity;
    private int homeid;

    public String getFullname() {
        return fullname;
    }

    public FamilyMemberBean() {
    }


    public void setFullname(String fullname) {
        this.fullname = fullname;
    }


    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public int getHouseholder() {
        return householder;
    }

    public void setHouseholder(int householder) {
        this.householder = householder;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getHomeid() {
        return homeid;
    }

    public void setHomeid(int homeid) {
        this.homeid = homeid;
    }
}
