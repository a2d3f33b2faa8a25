/*
 * Adds a list of ContactBean search results to BaseBean; setUsers stores the given list itself.
 */
package com.pritelix.im.bean;

import java.util.List;

public class SearchFriend extends BaseBean {

    private List<ContactBean> users;

    public List<ContactBean> getUsers() {
        return users;
    }

    public void setUsers(List<ContactBean> users) {
        this.users = users;
    }

}
