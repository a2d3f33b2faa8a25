/*
 * Converts dp to pixels, with either the system density or a given context's density.
 */
package com.pritelix.im.utils;

import android.content.Context;
import android.content.res.Resources;

/** dp to px conversion. */
public class DisplayUtils {

    private DisplayUtils() {
    }

    /** Converts dp to px with the system display density (no context needed). */
    public static int $dp2px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 5dp at density 1.5 gives 7.5
        // + 0.5 = 8.0, so 8.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** Converts dp to px with the context's display density. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
