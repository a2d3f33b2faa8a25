/*
 * Persists one comment in the dynamic_comment table, with the writer's user id, full name,
 * nickname and home name and id, and a matching set of reply fields for a second participant.
 * trackid and hometrackid tie the comment to an entry by string id, while the entry beans in this
 * package key on a long trackid, so matching them needs a conversion. Apart from commentid every
 * field is a String, and no field is checked or derived; the bean only stores what callers set.
 */
package com.pritelix.im.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("dynamic_comment")
public class DynamicCommentVoListBean implements Serializable {
    private String content;
    private String fullname;
    private String replyName;
    private String homename;
    private String replyHomename;
    /**
     * User ids are strings here, unlike the int userid of ContactBean, so compare them only after
     * converting one side.
     */
    private String userid;
    /**
     * replyid and the other reply fields may stay null when nothing is set; the getters return
     * them as stored.
     */
    private String replyid;
    private String homeid;
    private String replyhomeid;
    private String trackid;
    private String hometrackid;
    private String nickname;
    private String replynickname;
    /**
     * commentid is the caller-supplied primary key; it must be set before saving, and two comments
     * with the same commentid refer to the same row.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private long commentid;

    public long getCommentid() {
        return commentid;
    }

    public void setCommentid(long commentid) {
        this.commentid = commentid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public String getHomename() {
        return homename;
    }

    public void setHomename(String homename) {
        this.homename = homename;
    }

    public String getReplyHomename() {
        return replyHomename;
    }

    public void setReplyHomename(String replyHomename) {
        this.replyHomename = replyHomename;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getReplyid() {
        return replyid;
    }

    public void setReplyid(String replyid) {
        this.replyid = replyid;
    }

    public String getHomeid() {
        return homeid;
    }

    public void setHomeid(String homeid) {
        this.homeid = homeid;
    }

    public String getReplyhomeid() {
        return replyhomeid;
    }

    public void setReplyhomeid(String replyhomeid) {
        this.replyhomeid = replyhomeid;
    }

    public String getTrackid() {
        return trackid;
    }

    public void setTrackid(String trackid) {
        this.trackid = trackid;
    }

    public String getHometrackid() {
        return hometrackid;
    }

    public void setHometrackid(String hometrackid) {
        this.hometrackid = hometrackid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getReplynickname() {
        return replynickname;
    }

    public void setReplynickname(String replynickname) {
        this.replynickname = replynickname;
    }

    @Override
    public String toString() {
        // The text leaves out hometrackid, nickname and replynickname, so logged output does not
        // show them.
        return "DynamicCommentVoListBean{" +
                "commentid=" + commentid +
                ", content='" + content + '\'' +
                ", fullname='" + fullname + '\'' +
                ", replyName='" + replyName + '\'' +
                ", homename='" + homename + '\'' +
                ", replyHomename='" + replyHomename + '\'' +
                ", userid='" + userid + '\'' +
                ", replyid='" + replyid + '\'' +
                ", homeid='" + homeid + '\'' +
                ", replyhomeid='" + replyhomeid + '\'' +
                ", trackid='" + trackid + '\'' +
                '}';
    }
}
