/*
 * Picks the alphabet index letter of a contact name. A leading non-ASCII character is converted
 * through pinyin4j, and anything that doesn't end up as A to Z becomes "#".
 */
package com.pritelix.im.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/** Index letters for the alphabetical contact lists. */
public class PinyinUtils {

    /**
     * The upper-case index letter of a name: a Latin first letter as is, the first letter of the
     * pinyin of a Chinese first character ("张三" gives "Z"), and "#" for anything else (digits,
     * symbols, null or empty names).
     */
    public static String getLitter(String name) {
        if (name == null) {
            return "#";
        }
        String text = name.trim();
        if (text.length() == 0) {
            return "#";
        }
        char first = text.charAt(0);
        char letter = first;
        // Characters from 0x80 upward are looked up as Chinese. ASCII goes straight to the letter
        // test, so a leading digit or symbol gives "#".
        if (first >= 0x80) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(first);
            } catch (RuntimeException e) {
                readings = null;
            }
            if (readings == null || readings.length == 0 || readings[0] == null || readings[0].length() == 0) {
                return "#";
            }
            // For a character with several readings, only the first character of the first reading
            // is used.
            letter = readings[0].charAt(0);
        }
        letter = Character.toUpperCase(letter);
        if (letter >= 'A' && letter <= 'Z') {
            return String.valueOf(letter);
        }
        return "#";
    }
}
