/*
 * Decodes an image file downscaled by a sample factor, returning null instead of failing.
 */
package com.pritelix.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes image files at a reduced size for previews. */
public class BitmapDecoder {

    private BitmapDecoder() {
    }

    /**
     * Decodes the file at path with the given inSampleSize (8 gives 1/8 of the width and height).
     * Returns null when the path is empty or not a decodable image.
     */
    public static Bitmap decodeSampleBitmap(String path, int sampleSize) {
        if (path == null || path.length() == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Zero or negative values are raised to 1, which means full size.
        options.inSampleSize = sampleSize < 1 ? 1 : sampleSize;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
