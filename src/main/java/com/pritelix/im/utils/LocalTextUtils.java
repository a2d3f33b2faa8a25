/*
 * Text helpers: non-empty checks for one or many strings, the pixel width of text under a
 * TextView's paint, and a line count from newline splits.
 */
package com.pritelix.im.utils;

import android.text.TextPaint;
import android.widget.TextView;

public class LocalTextUtils {




    /**
     * A string of only spaces passes; only null and "" fail.
     */
    public static boolean isValidate(String s) {
        if (s!=null&& !"".equals(s)){
            return true;
        }
        return false;
    }

    /**
     * Returns true with zero arguments, and otherwise stops at the first null or empty entry.
     */
    public static boolean isValidate(String...s){
        boolean isTrue=true;
        for (int i = 0; i <s.length ; i++) {
            if (s[i]==null||"".equals(s[i])){
                isTrue=false;
                break;
            }
        }
        return isTrue;
    }


    /*****
     * 根据文字大小textview长度
     *
     * @param view View
     * @param text String
     * @return int
     */
    public static int getTextViewLength(TextView view, String text) {
        TextPaint paint = view.getPaint();
        // Uses the view's current paint, so its font size counts, and the fractional width is
        // truncated.
        int len = (int) paint.measureText(text);

        return len;
    }

    /**
     * 根据"\n"来判断有多少行
     * @param input
     * @return
     */
    public static int getTextViewLines(String input){
        // For example, "a\nb" gives 2, "a\n" gives 1 because split drops trailing empties, and
        // text with no newline gives 0.
        int lines =0;
        if (input.contains("\n")){
            String[] content = input.split("\n");
            lines = content.length;
        }
        return lines;
    }



}
