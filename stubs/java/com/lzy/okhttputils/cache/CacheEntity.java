// Stand-in for the com.lzy.okhttputils library, written from the app's calls.
package com.lzy.okhttputils.cache;

/** One cached result. */
public class CacheEntity<T> {

    private final T data;

    public CacheEntity(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
