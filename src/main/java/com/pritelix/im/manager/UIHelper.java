/*
 * Offers a lazily created main-looper Handler, a way to post tasks to the UI thread, and a
 * px-to-dp conversion.
 */
package com.pritelix.im.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Static helpers for the main (UI) thread and for pixel conversions.
 */
public class UIHelper {

    private static Handler mainHandler;

    private UIHelper() {
    }

    /**
     * A handler bound to the main looper; tasks posted to it run on the UI thread.
     */
    public static synchronized Handler getMainHander() {
        // Synchronized creation ensures every caller shares the same Handler.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Queues the task on the main thread, from whatever thread calls it. The task always runs
     * later, never inside this call, so it sees the state left after the current message.
     */
    public static void postSafelyTask(Runnable task) {
        // A null task is ignored rather than posted.
        if (task != null) {
            getMainHander().post(task);
        }
    }

    /**
     * Converts pixels to density-independent pixels, rounded to the nearest whole dp.
     */
    public static int px2dp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        // A density of zero or below would divide badly, so the pixel value is returned unchanged.
        if (density <= 0) {
            return px;
        }
        // Adding 0.5 before truncating rounds: at density 2.0, 30 px gives 15.5 and then 15, while
        // 31 px gives 16.
        return (int) (px / density + 0.5f);
    }
}
