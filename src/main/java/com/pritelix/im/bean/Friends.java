/*
 * Wraps the friend list of a reply. friendList is null until set, and its elements are ContactBean
 * objects.
 */
package com.pritelix.im.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the friend list request (/api/10011006).
 */
public class Friends implements Serializable {
    private List<ContactBean> friendList;

    public List<ContactBean> getFriendList() {
        return friendList;
    }

    public void setFriendList(List<ContactBean> friendList) {
        this.friendList = friendList;
    }
}
