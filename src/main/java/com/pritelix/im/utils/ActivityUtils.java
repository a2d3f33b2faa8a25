/*
 * Starts an activity by class with a bare Intent, and can also finish the caller afterwards.
 */
package com.pritelix.im.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Navigation helpers that start a screen without extras. */
public class ActivityUtils {

    private ActivityUtils() {
    }

    /** Starts the given activity; a non-activity context starts it in a new task. */
    public static void startActivity(Context context, Class<? extends Activity> cls) {
        Intent intent = new Intent(context, cls);
        // A context that is not an activity has no task of its own, so the platform requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Starts the given activity and finishes the calling one (when the context is an activity). */
    public static void startActivityAndFinish(Context context, Class<? extends Activity> cls) {
        // The new screen is started before the caller finishes, so it launches from a
        // still-running activity.
        startActivity(context, cls);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
