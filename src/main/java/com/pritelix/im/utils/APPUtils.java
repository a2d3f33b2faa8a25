/*
 * Wraps small platform calls. getVersionName asks the PackageManager about this app's own package.
 * hidekeyboard needs an Activity to find a window token and falls back to the decor view when
 * nothing has focus. isNotificationEnabled reports the app's notification setting through
 * NotificationManagerCompat.
 */
package com.pritelix.im.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** App and device helpers: version name, soft keyboard, notification permission. */
public class APPUtils {

    private APPUtils() {
    }

    /** The versionName of this app's package, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A package without a versionName also yields "" so callers never get null.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException is caught here.
            return "";
        }
    }

    /** Hides the soft keyboard of the given activity's window; other contexts are ignored. */
    public static void hidekeyboard(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        // Ends quietly below when the service is unavailable.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // With no focused view the decor view still supplies the window token needed to hide the
        // keyboard.
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        if (view != null) {
            // HIDE_NOT_ALWAYS leaves a keyboard open if the user opened it explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** Whether the user allows this app to post notifications. */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
