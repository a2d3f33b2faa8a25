/*
 * Holds one family's record for the "ft_fmy_message" table: home id, two permission-style ids,
 * creation date, image number and URL, name, location and a user id. Access is only through
 * getters, setters and toString. homeid is the primary key and is assigned by the caller
 * (BY_MYSELF), not generated, so it must be set before the bean is saved.
 */
package com.pritelix.im.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * 家庭数据Bean
 */
@Table("ft_fmy_message")
public class FamilyMessageBean implements Serializable {
    @PrimaryKey(AssignType.BY_MYSELF)
    private int homeid;
    private int allowadminid;
    private int allowhomeid;
    /**
     * Kept as a String exactly as given; this class does no date parsing or formatting.
     */
    private String createdate;
    /**
     * An int kept separately from homeimgUrl; neither value is derived from the other here.
     */
    private int homeimg;
    //家庭头像Url
    private String homeimgUrl;
    private String homename;
    private String location;
    private int userid;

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

    /**
     * Lists every field. createdate is printed without quotes, unlike the other strings, which
     * helps tell it apart when reading logs.
     */
    @Override
    public String toString() {
        return "FamilyMessageBean{" +
                "homeid=" + homeid +
                ", allowadminid=" + allowadminid +
                ", allowhomeid=" + allowhomeid +
                ", createdate=" + createdate +
                ", homeimg=" + homeimg +
                ", homeimgUrl='" + homeimgUrl + '\'' +
                ", homename='" + homename + '\'' +
                ", location='" + location + '\'' +
                ", userid=" + userid +
                '}';
    }
}
