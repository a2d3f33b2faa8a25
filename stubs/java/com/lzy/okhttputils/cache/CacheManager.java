// Stand-in for the com.lzy.okhttputils library, written from the app's calls.
package com.lzy.okhttputils.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** In-memory cache of parsed results, keyed by the request's cache key. */
public enum CacheManager {
    INSTANCE;

    /**
     * Held in memory only, so every entry is lost when the process ends; the library keeps its
     * cache in a database.
     */
    private final Map<String, CacheEntity<Object>> entries = new ConcurrentHashMap<>();

    public CacheEntity<Object> get(String key) {
        return key == null ? null : entries.get(key);
    }

    public void put(String key, CacheEntity<Object> entity) {
        if (key != null && entity != null) {
            entries.put(key, entity);
        }
    }
}
