/*
 * One row of an alphabetical pick list: display data for a member, the letter it sorts under, and
 * a selection flag that the list flips as the user picks rows. All values are plain fields with no
 * checks.
 */
package com.pritelix.im.bean;

import java.io.Serializable;

/**
 * A member row of the alphabetical pick lists; flag marks selection.
 */
public class SortModel implements Serializable {
    /**
     * Kept as a String, unlike the int user ids of the reply beans.
     */
    private String userid;
    private String name;
    private String headimg;
    /**
     * The section letter the row is sorted and grouped under; set by whoever builds the list, not
     * derived here.
     */
    private String sortLetters;
    /**
     * An int rather than a boolean, so it can hold more than two states; it starts at 0.
     */
    private int flag;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
