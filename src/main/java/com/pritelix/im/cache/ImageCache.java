/*
 * Holds a private LruCache of bitmaps by string key; sizeOf keeps the default of one unit per
 * entry, so the cap of 1023 counts entries, not bytes.
 */
package com.pritelix.im.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {

    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(1024 - 1) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return super.sizeOf(key, value);
        }
    };


}
