// Stand-in for the com.lzy.okhttputils library, written from the app's calls.
package com.lzy.okhttputils.cache;

/**
 * How a request uses the response cache. Requests without a mode neither read nor write it.
 * FIRST_CACHE_THEN_REQUEST: deliver the cached result first (if any), then request the network
 * and cache the new result. NO_CACHE: neither read nor write the cache.
 */
public enum CacheMode {
    /**
     * The library also has DEFAULT, REQUEST_FAILED_READ_CACHE and IF_NONE_CACHE_REQUEST, which
     * this stub lacks.
     */
    NO_CACHE,
    FIRST_CACHE_THEN_REQUEST
}
