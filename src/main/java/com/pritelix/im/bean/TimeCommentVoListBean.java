/*
 * Maps one comment to the LiteOrm table child_record_time_comment, keyed by a commentid the app
 * assigns itself. Each row pairs the commenting side (user id, home id, their names and nickname)
 * with a reply side (reply user, reply home, their names and replynickname). It also holds the
 * comment text, a date string and a long recordid linking the comment to its record. Accessors
 * read and write single fields with no checks.
 */
package com.pritelix.im.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("child_record_time_comment")
public class TimeCommentVoListBean implements Serializable {
    /**
     * BY_MYSELF means the database does not generate commentid; it must be set before saving,
     * because an unset int stays 0.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private int commentid;
    private String commentcont;
    private String commentdate;
    private int commenthome;
    private String commenthomename;
    /**
     * User and home ids are ints here, while the like table keeps its user and home ids as
     * Strings, so matching the two needs a conversion.
     */
    private int commentuser;
    private String commentusername;
    private String replyusername;
    /**
     * The reply fields have no flag of their own; when they are unset, the ids read 0 and the
     * names read null.
     */
    private int replyuser;
    private int replyhome;
    private String replyhomename;
    /**
     * A long, the same type as recordid in the like bean, so the two can be compared directly.
     */
    private long recordid;
    private String nickname;
    private String replynickname;

    public int getCommentid() {
        return commentid;
    }

    public void setCommentid(int commentid) {
        this.commentid = commentid;
    }

    public String getCommentcont() {
        return commentcont;
    }

    public void setCommentcont(String commentcont) {
        this.commentcont = commentcont;
    }

    public String getCommentdate() {
        return commentdate;
    }

    public void setCommentdate(String commentdate) {
        this.commentdate = commentdate;
    }

    public int getCommenthome() {
        return commenthome;
    }

    public void setCommenthome(int commenthome) {
        this.commenthome = commenthome;
    }

    public String getCommenthomename() {
        return commenthomename;
    }

    public void setCommenthomename(String commenthomename) {
        this.commenthomename = commenthomename;
    }

    public int getCommentuser() {
        return commentuser;
    }

    public void setCommentuser(int commentuser) {
        this.commentuser = commentuser;
    }

    public String getCommentusername() {
        return commentusername;
    }

    public void setCommentusername(String commentusername) {
        this.commentusername = commentusername;
    }

    public String getReplyusername() {
        return replyusername;
    }

    public void setReplyusername(String replyusername) {
        this.replyusername = replyusername;
    }

    public int getReplyuser() {
        return replyuser;
    }

    public void setReplyuser(int replyuser) {
        this.replyuser = replyuser;
    }

    public int getReplyhome() {
        return replyhome;
    }

    public void setReplyhome(int replyhome) {
        this.replyhome = replyhome;
    }

    public String getReplyhomename() {
        return replyhomename;
    }

    public void setReplyhomename(String replyhomename) {
        this.replyhomename = replyhomename;
    }

    public long getRecordid() {
        return recordid;
    }

    public void setRecordid(long recordid) {
        this.recordid = recordid;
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

    /**
     * Prints every field except nickname and replynickname and quotes the Strings; for example
     * commentid 8 and recordid 42 show as commentid=8 and recordid=42.
     */
    @Override
    public String toString() {
        return "TimeCommentVoListBean{" +
                "commentid=" + commentid +
                ", commentcont='" + commentcont + '\'' +
                ", commentdate='" + commentdate + '\'' +
                ", commenthome=" + commenthome +
                ", commenthomename='" + commenthomename + '\'' +
                ", commentuser=" + commentuser +
                ", commentusername='" + commentusername + '\'' +
                ", replyusername='" + replyusername + '\'' +
                ", replyuser=" + replyuser +
                ", replyhome=" + replyhome +
                ", replyhomename='" + replyhomename + '\'' +
                ", recordid=" + recordid +
                '}';
    }
}
