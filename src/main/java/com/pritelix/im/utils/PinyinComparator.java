/*
 * Sorts contact rows for an index list. Each row's sort letter is first ranked as letter, "#" or
 * none, and letters are compared as text only within the letter rank.
 */
package com.pritelix.im.utils;

import com.pritelix.im.bean.SortModel;

import java.util.Comparator;

/**
 * Orders member rows by their sort letter: "A" to "Z" first, then "#", then rows without a letter.
 * Rows with the same letter keep their order.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        // A null row is handled like a row without a letter, so it sorts last instead of throwing.
        String l1 = o1 == null ? null : o1.getSortLetters();
        String l2 = o2 == null ? null : o2.getSortLetters();
        int r1 = rank(l1);
        int r2 = rank(l2);
        if (r1 != r2) {
            return r1 < r2 ? -1 : 1;
        }
        // Letters are compared upper-cased, so "a" equals "A". Rows with "#" or no letter compare
        // as equal among themselves.
        if (r1 == 0) {
            return l1.toUpperCase().compareTo(l2.toUpperCase());
        }
        return 0;
    }

    /** 0 for a letter, 1 for "#", 2 for null or empty. */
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
