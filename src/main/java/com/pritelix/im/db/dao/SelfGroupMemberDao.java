/*
 * Static helpers for SelfGroupMember rows: a cascading batch save that logs the count LiteOrm
 * returns, and a lookup by string key that ContactDao.queryLocalAllData uses as its fallback.
 * Neither method catches exceptions.
 */
package com.pritelix.im.db.dao;

import com.pritelix.im.bean.chat.SelfGroupMember;
import com.pritelix.im.db.LiteDbHelper;
import com.pritelix.im.utils.SDLog;

import java.util.List;

public class SelfGroupMemberDao {


    public static void addMembers(List<SelfGroupMember> selfGroupMemberList) {
        int flag = LiteDbHelper.newInstance().getLiteOrm().cascade().save(selfGroupMemberList);
        SDLog.e("SElfGroupMembe inser: " + flag);
    }


    public static SelfGroupMember queryById(String userid) {
        SelfGroupMember selfGroupMember = LiteDbHelper.newInstance().getLiteOrm().queryById(userid, SelfGroupMember.class);
        return selfGroupMember;

    }


}
