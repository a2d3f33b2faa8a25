/*
 * Orders family friends by sort letter by delegating to ContactCompare.compareLetters, so both
 * lists sort the same way.
 */
package com.pritelix.im.utils;

import com.pritelix.im.bean.chat.FamilyFriends;

import java.util.Comparator;

/** Orders family friends by their sort letter, like {@link ContactCompare}: "A".."Z", then "#". */
public class FamilyFriendConpare implements Comparator<FamilyFriends> {

    @Override
    public int compare(FamilyFriends o1, FamilyFriends o2) {
        return ContactCompare.compareLetters(o1.getSortLetters(), o2.getSortLetters());
    }
}
