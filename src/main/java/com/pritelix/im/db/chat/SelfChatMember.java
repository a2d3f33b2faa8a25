/*
 * A plain data class that LiteOrm maps to a table through its @Table annotation. Each private
 * field is stored as a column: a row id, a creation date held as a long, a home id, image and
 * image URL strings, a home name, a location and a user id. It extends BaseBean and has no logic
 * beyond getters and setters.
 */
package com.pritelix.im.db.chat;

import com.pritelix.im.bean.BaseBean;
import com.litesuits.orm.db.annotation.Table;

/**
 * Rows live in the ft_groupmember table, and the field names below serve as its column names.
 */
@Table("ft_groupmember")
public class SelfChatMember extends BaseBean {

    private int _id;
    private long createdate;
    private int homeid;
    private String homeimg;
    private String homeimgUrl;
    private String homename;
    private String location;
    private int userid;


    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }


    public long getCreatedate() {
        return createdate;
    }

    public void setCreatedate(long createdate) {
        this.createdate = createdate;
    }

    public int getHomeid() {
        return homeid;
    }

    public void setHomeid(int homeid) {
        this.homeid = homeid;
    }

    public String getHomeimg() {
        return homeimg;
    }

    public void setHomeimg(String homeimg) {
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


}
