/*
 * Static helpers that save a list of FamilyGroupMember rows in one non-cascading call and look one
 * up by its string key. Neither method catches exceptions, so failures reach the caller.
 */
package com.pritelix.im.db.dao;

import com.pritelix.im.bean.chat.FamilyGroupMember;
import com.pritelix.im.db.LiteDbHelper;

import java.util.List;

public class FamilyGroupMemberDao {


    public static void addMembers(List<FamilyGroupMember> selfGroupMemberList) {
        LiteDbHelper.newInstance().getLiteOrm().single().save(selfGroupMemberList);
    }


    public static FamilyGroupMember queryById(String userid) {
        FamilyGroupMember familyGroupMember = LiteDbHelper.newInstance().getLiteOrm().queryById(userid, FamilyGroupMember.class);
        return familyGroupMember;

    }


}
