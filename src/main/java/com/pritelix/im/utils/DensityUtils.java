/*
 * Reads the screen size in pixels and a per-device id. metrics fetches DisplayMetrics from the
 * window manager and falls back to the resources' metrics when there is none. getDeveiceId only
 * delegates to getRelealyId, which prefers ANDROID_ID. Otherwise it creates a random id once and
 * stores it in the device_info preferences, so later calls return the same value.
 */
package com.pritelix.im.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.UUID;

/** Device information: screen size in pixels and a stable device id sent as the "deviceId" header. */
public class DensityUtils {

    private static final String PREFS = "device_info";
    private static final String KEY_ID = "device_uuid";
    /** ANDROID_ID value shared by many devices of some old Android builds. */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private DensityUtils() {
    }

    public static int getWindowWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * The device id used by the session calls. It is the same value as
     * {@link #getRelealyId(Context)}, since the server binds the login session to it.
     */
    public static String getDeveiceId(Context context) {
        return getRelealyId(context);
    }

    /**
     * The real device id: Settings.Secure.ANDROID_ID, or, when that is missing or known to be
     * shared, a random UUID created once and kept in the app's preferences.
     */
    public static synchronized String getRelealyId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // fall back to the stored id
        }
        // An empty, missing or shared ANDROID_ID cannot tell devices apart, so those cases use the
        // stored id instead.
        if (androidId != null && androidId.length() > 0 && !BROKEN_ANDROID_ID.equals(androidId)) {
            return androidId;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_ID, null);
        if (id == null) {
            // Gives 32 hex characters once the dashes are removed. apply writes in the background,
            // but later reads already see the value in the in-memory preferences. The method is
            // synchronized, so two first calls cannot create two different ids.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }

    private static DisplayMetrics metrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // Fills dm from the default display; without a window manager the resource metrics are
            // returned instead.
            wm.getDefaultDisplay().getMetrics(dm);
        } else {
            dm = context.getResources().getDisplayMetrics();
        }
        return dm;
    }
}
