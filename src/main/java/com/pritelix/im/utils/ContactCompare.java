/*
 * Sorts by sort letter through compareLetters, which this comparator and FamilyFriendConpare
 * share. rank splits the letters into three groups, and only letters within the first group are
 * compared by text.
 */
package com.pritelix.im.utils;

import com.pritelix.im.bean.ContactBean;

import java.util.Comparator;

/**
 * Orders contacts by their sort letter: "A" to "Z" first, then "#" (names that do not start with
 * a letter), then rows without a letter. Rows with the same letter keep their order.
 */
public class ContactCompare implements Comparator<ContactBean> {

    @Override
    public int compare(ContactBean o1, ContactBean o2) {
        return compareLetters(o1.getSortLetters(), o2.getSortLetters());
    }

    /** Compares two sort letters, "A".."Z" before "#" before null/empty. */
    static int compareLetters(String l1, String l2) {
        int r1 = rank(l1);
        int r2 = rank(l2);
        if (r1 != r2) {
            return r1 < r2 ? -1 : 1;
        }
        if (r1 == 0) {
            // The comparison ignores case, so "b" and "B" tie. Any other non-empty string except
            // "#" also ranks 0 and compares by text, so "1" lands before "A".
            return l1.toUpperCase().compareTo(l2.toUpperCase());
        }
        return 0;
    }

    /**
     * Returns 0 for a letter, 1 for "#" and 2 for null or empty; the lower rank sorts first.
     */
    private static int rank(String letter) {
        if (letter == null || letter.length() == 0) {
            return 2;
        }
        if ("#".equals(letter)) {
            return 1;
        }
        return 0;
    }
}
