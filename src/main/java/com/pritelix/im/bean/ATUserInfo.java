/*
 * Holds one mentioned user as a plain Serializable value. create fills an instance in a single
 * call, and the setters can change any field afterwards.
 */
package com.pritelix.im.bean;

import java.io.Serializable;

/**
 * A user mentioned with "@" in a chat message; travels inside the message body as JSON.
 */
public class ATUserInfo implements Serializable {
    private String userid;
    private String userName;
    private String homename;

    /**
     * Copies the three arguments exactly as given, with no checks, so null or empty values pass
     * through unchanged and userid stays an unparsed String.
     */
    public static ATUserInfo create(String userid, String userName, String homename) {
        ATUserInfo info = new ATUserInfo();
        info.userid = userid;
        info.userName = userName;
        info.homename = homename;
        return info;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHomename() {
        return homename;
    }

    public void setHomename(String homename) {
        this.homename = homename;
    }
}
