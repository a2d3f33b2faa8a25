/*
 * Request body carrying a list of contacts; getUsers and setUsers read and write the single
 * friendList field.
 */
package com.pritelix.im.bean.request;

import com.pritelix.im.bean.BaseBean;
import com.pritelix.im.bean.ContactBean;

import java.util.List;

public class RequestFriendLists extends BaseBean {
    private List<ContactBean> friendList;

    public List<ContactBean> getUsers() {
        return friendList;
    }

    public void setUsers(List<ContactBean> users) {
        this.friendList = users;
    }

}
