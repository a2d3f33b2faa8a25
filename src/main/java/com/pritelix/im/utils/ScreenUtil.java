/*
 * Captures the display size in pixels once, in a static initializer, and does not update it later,
 * for example after rotation. The public fields are plain ints that any code can read or
 * overwrite.
 */
package com.pritelix.im.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/** The screen size in pixels, read from the system display metrics when the class loads. */
public class ScreenUtil {
    public static int screenWidth;
    public static int screenHeight;

    static {
        try {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        } catch (RuntimeException e) {
            screenWidth = 0;
            screenHeight = 0;
        }
    }
}
