/*
 * Converts Chinese text to toneless lower-case pinyin through one lazily built shared instance.
 * The constructor fixes the pinyin4j output format once, and it is only read afterwards.
 * getSelling walks the text one char at a time and asks convert for each reading. Any character
 * without a reading is copied unchanged.
 */
package com.pritelix.im.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Singleton that turns Chinese text into toneless lower-case pinyin (used for contact sorting and search). */
public class CharacterParser {

    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from
     * building two parsers at once.
     */
    private static CharacterParser instance;

    private final HanyuPinyinOutputFormat format;

    private CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 绿 gives "lv" and the output stays plain ASCII letters.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * Returns the text with every Chinese character replaced by its (first) pinyin reading,
     * without tones or separators; other characters are kept as they are. For example "张三a"
     * gives "zhangsana". Null gives "".
     */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        // Capacity guess of four output chars per input char; the builder still grows when a
        // reading is longer, such as "zhuang".
        StringBuilder sb = new StringBuilder(chs.length() * 4);
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            String pinyin = convert(c);
            if (pinyin != null) {
                sb.append(pinyin);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The first pinyin reading of a Chinese character, or null for any other character. */
    private String convert(char c) {
        // ASCII chars never have a reading, so they skip the library lookup and getSelling copies
        // them as they are.
        if (c < 0x80) {
            return null;
        }
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (readings != null && readings.length > 0 && readings[0] != null) {
                // A character with several readings always yields the first one, so the result
                // does not depend on the surrounding text.
                return readings[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // The format above is a valid combination.
        }
        return null;
    }
}
