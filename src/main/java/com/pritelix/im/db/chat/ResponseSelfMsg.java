/*
 * Carries a list of ContactBean users with a plain getter and setter; it stores nothing else.
 */
package com.pritelix.im.db.chat;

import com.pritelix.im.bean.ContactBean;

import java.util.List;

public class ResponseSelfMsg {

    private List<ContactBean> users;

    public List<ContactBean> getUsers() {
        return users;
    }

    public void setUsers(List<ContactBean> users) {
        this.users = users;
    }
}
