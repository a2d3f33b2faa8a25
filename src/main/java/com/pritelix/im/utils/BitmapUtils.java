/*
 * Copies assets to cache files, makes blurred downscaled copies of bitmaps, and writes bitmaps to
 * timestamp-named files. blurBitmap scales the source down by BLUR_SCALE, copies it into a mutable
 * ARGB_8888 bitmap, reads its pixels into an int array, runs boxBlur passes over that array and
 * writes the result back. Every stream is closed through closeQuietly in a finally block, so a
 * failed copy or write does not leave it open.
 */
package com.pritelix.im.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Bitmap helpers: copy a bundled asset to a file, blur, save to a directory. */
public class BitmapUtils {

    /**
     * Downscale divisor: an 800x600 source is blurred at 200x150, which makes the blur cheaper
     * and, once stretched back up, wider.
     */
    private static final int BLUR_SCALE = 4;
    /**
     * Half-width of the box window: each output sample averages 2 * 6 + 1 = 13 values in one
     * direction.
     */
    private static final int BLUR_RADIUS = 6;

    private BitmapUtils() {
    }

    /**
     * Copies the asset with the given name into the app cache directory and returns that file,
     * or null when the asset does not exist or cannot be copied.
     */
    public static File getFromAssets(Context context, String name) {
        InputStream in = null;
        OutputStream out = null;
        File dir = context.getCacheDir();
        // The "assets_" prefix separates these copies from other cache files; an earlier copy of
        // the same name is overwritten.
        File file = new File(dir, "assets_" + name);
        try {
            in = context.getAssets().open(name);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return file;
        } catch (IOException e) {
            // Deletes any partial copy so a later caller never gets a truncated file.
            file.delete();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Returns a blurred copy of the bitmap (at a quarter of its size, meant as a stretched
     * background). The source is not changed. Null gives null.
     */
    public static Bitmap blurBitmap(Bitmap source, Context context) {
        if (source == null) {
            return null;
        }
        // Integer division would give 0 for images under 4 pixels wide or high; Math.max keeps at
        // least 1, so a 3x10 source becomes 1x2.
        int width = Math.max(1, source.getWidth() / BLUR_SCALE);
        int height = Math.max(1, source.getHeight() / BLUR_SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        // The copy is always a mutable ARGB_8888 bitmap, as setPixels needs, whatever config the
        // scaled bitmap had.
        Bitmap result = small.copy(Bitmap.Config.ARGB_8888, true);
        // The scaled bitmap is recycled only as an intermediate, never when it is the caller's
        // source or the returned result.
        if (small != source && small != result) {
            small.recycle();
        }
        // Pixels are stored row by row with a stride of width, so pixel (x, y) sits at y * width +
        // x.
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        // Two box blur passes in each direction approximate a gaussian blur.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, width, height, BLUR_RADIUS, true);
            boxBlur(pixels, width, height, BLUR_RADIUS, false);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Writes the bitmap into dir (created if needed) as a timestamp-named file in the given
     * format and quality. Returns the absolute path, or null when the bitmap is null or writing
     * fails.
     */
    public static String save(Context context, Bitmap bitmap, String dir, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return null;
        }
        // A null dir saves into the app cache directory.
        File folder = dir == null ? context.getCacheDir() : new File(dir);
        // A folder that can't be created ends the call with null before any file is opened.
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        // The name is the current time in milliseconds plus the extension that matches format.
        File file = new File(folder, System.currentTimeMillis() + extensionOf(format));
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress returns false when it can't encode; the finally block still closes the
            // stream.
            if (!bitmap.compress(format, quality, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Anything other than PNG and WEBP, including JPEG, gets ".jpg".
     */
    static String extensionOf(Bitmap.CompressFormat format) {
        if (format == Bitmap.CompressFormat.PNG) {
            return ".png";
        }
        if (format == Bitmap.CompressFormat.WEBP) {
            return ".webp";
        }
        return ".jpg";
    }

    /**
     * Runs one box blur over every row (horizontal) or every column. Each line's channels are
     * first copied into a, r, g and b, so the sums read the original values while results are
     * written back into pixels in place.
     */
    private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int[] a = new int[length];
        int[] r = new int[length];
        int[] g = new int[length];
        int[] b = new int[length];
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                // Pixel i of the line: y * width + x for rows, and a stride of width down a
                // column.
                int p = pixels[horizontal ? line * width + i : i * width + line];
                // The unsigned shift keeps the alpha byte from being sign-extended; the mask keeps
                // only 8 bits.
                a[i] = (p >>> 24) & 0xff;
                r[i] = (p >> 16) & 0xff;
                g[i] = (p >> 8) & 0xff;
                b[i] = p & 0xff;
            }
            int sa = 0, sr = 0, sg = 0, sb = 0;
            int window = 2 * radius + 1;
            // Seeds the sum for i = 0; clamped indexes repeat the edge pixel, so with radius 6
            // pixel 0 counts seven times plus pixels 1 to 6.
            for (int k = -radius; k <= radius; k++) {
                int idx = clamp(k, length);
                sa += a[idx];
                sr += r[idx];
                sg += g[idx];
                sb += b[idx];
            }
            for (int i = 0; i < length; i++) {
                // Each average lies in 0..255, so the four channels pack without overlap; alpha
                // shifted by 24 may set the sign bit, which is the normal ARGB int form.
                int p = ((sa / window) << 24) | ((sr / window) << 16) | ((sg / window) << 8) | (sb / window);
                pixels[horizontal ? line * width + i : i * width + line] = p;
                // Slides the window one step: the sample at i - radius leaves and the one at i +
                // radius + 1 enters, both clamped, so each pixel costs the same whatever the
                // radius.
                int out = clamp(i - radius, length);
                int in = clamp(i + radius + 1, length);
                sa += a[in] - a[out];
                sr += r[in] - r[out];
                sg += g[in] - g[out];
                sb += b[in] - b[out];
            }
        }
    }

    private static int clamp(int i, int length) {
        // Keeps an index inside 0..length-1, e.g. -3 becomes 0 and length + 2 becomes length - 1.
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    /**
     * Swallows close errors, so a close in finally never replaces the method's return value or
     * exception.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
