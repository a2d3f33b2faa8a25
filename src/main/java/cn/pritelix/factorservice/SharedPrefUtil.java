/*
 * Reads and writes string values in one private SharedPreferences file, looked up by name on every
 * call, so any Context in the app reaches the same store. apply() writes to disk in the
 * background, and a getString right after it already sees the new value.
 */
package cn.pritelix.factorservice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat service's own settings (login body, login host, last login), in one preferences file.
 */
public class SharedPrefUtil {
    private static final String NAME = "factorservice";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    public static String getString(Context ctx, String key, String defValue) {
        return prefs(ctx).getString(key, defValue);
    }
}
