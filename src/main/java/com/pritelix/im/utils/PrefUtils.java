/*
 * Wraps one private SharedPreferences file in static getters and setters, so every caller shares a
 * single key space. Each call fetches the file again from the given context. Setters use apply(),
 * so later reads see the value at once while the disk write happens in the background. getUserId
 * and getCookie are fixed-key readers that return "no" when the value is absent.
 */
package com.pritelix.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's settings, all kept in one preferences file ("config"): login state,
 * family state, switches and small caches.
 */
public class PrefUtils {
    /**
     * Every accessor uses this file name; renaming it would leave existing values behind in the
     * old file.
     */
    private static final String NAME = "config";
    /** Preference key of the session cookie value saved at login. */
    private static final String KEY_COOKIE = "COOKIE";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context ctx, String key, String defValue) {
        return prefs(ctx).getString(key, defValue);
    }

    /**
     * Storing null through putString removes the key, so a later read returns the caller's
     * default.
     */
    public static void setString(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        return prefs(ctx).getBoolean(key, defValue);
    }

    public static void setBoolean(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context ctx, String key, int defValue) {
        return prefs(ctx).getInt(key, defValue);
    }

    public static void setInt(Context ctx, String key, int value) {
        prefs(ctx).edit().putInt(key, value).apply();
    }

    public static void remove(Context ctx, String key) {
        prefs(ctx).edit().remove(key).apply();
    }

    /** The logged-in user's id (key Constants.LOING_USER_ID), or "no" when nobody has logged in. */
    public static String getUserId(Context ctx) {
        // The default is the text "no", never null, so a missing login has to be detected by
        // comparing with that value.
        return getString(ctx, Constants.LOING_USER_ID, "no");
    }

    /** The session cookie value saved at login (key "COOKIE"), or "no" when there is none. */
    public static String getCookie(Context ctx) {
        return getString(ctx, KEY_COOKIE, "no");
    }
}
