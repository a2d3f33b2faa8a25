/*
 * Holds one Gson instance for all callers, which Gson supports across threads. parseJson turns any
 * parse failure into null plus a log line instead of an exception.
 */
package com.pritelix.im.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/** Static JSON helpers on one shared Gson: text to bean and bean (or map) to text. */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * Parses json into an object of cls. Returns null when json is null, empty or not valid for
     * cls, so callers must check the result.
     */
    public static <T> T parseJson(String json, Class<T> cls) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            SDLog.e("GsonUtils parseJson failed for " + cls.getSimpleName() + ": " + e.getMessage());
            return null;
        } catch (IllegalStateException e) {
            SDLog.e("GsonUtils parseJson failed for " + cls.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    /** Serialises a bean or a map to JSON text (null fields are left out). */
    public static String parseBean(Object bean) {
        return GSON.toJson(bean);
    }
}
