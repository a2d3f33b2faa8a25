/*
 * Derives image URLs for the server's compressed variant and for chat messages, builds new file
 * paths under Pictures/Factor for images about to be written, and reads a photo's EXIF
 * orientation. All methods are static and independent, and none keeps state between calls.
 */
package com.pritelix.im.utils;

import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Image URL variants, new image file paths and photo orientation checks. */
public class ImageUtils {

    /**
     * Replaces the last four characters of a ".jpg" URL, and is also checked for so that a URL
     * already carrying it is not suffixed twice.
     */
    private static final String COMPRESS_SUFFIX = "_compress.jpg";

    /**
     * The URL of the server's compressed variant of a ".jpg" image ("a.jpg" gives
     * "a_compress.jpg"); other URLs, and ones already compressed or already a thumbnail
     * ("_200x200.jpg", "_360x200.jpg"), are returned as they are.
     * Null gives null.
     */
    public static String getCompreImgUrl(String url) {
        if (url == null) {
            return null;
        }
        // Trimming comes before the checks so trailing spaces don't hide the extension. The
        // lower-cased copy is used only for matching, so "A.JPG" gives "A_compress.jpg" with the
        // original case kept; a ".jpeg" URL is returned trimmed but otherwise unchanged.
        String u = url.trim();
        String lower = u.toLowerCase(Locale.US);
        if (lower.endsWith(".jpg") && !lower.endsWith(COMPRESS_SUFFIX)
                && !lower.endsWith("_200x200.jpg") && !lower.endsWith("_360x200.jpg")) {
            return u.substring(0, u.length() - 4) + COMPRESS_SUFFIX;
        }
        return u;
    }

    /**
     * The URL of a received chat image from the message content: surrounding whitespace and
     * quotes and JSON-escaped slashes ("\/") are removed. Null gives null.
     */
    public static String getChatImgUrl(String content) {
        if (content == null) {
            return null;
        }
        String u = content.trim();
        // Quotes are removed only as a matching pair, and the length test keeps a lone quote
        // character from reaching substring(1, 0), which would throw.
        if (u.length() >= 2 && u.startsWith("\"") && u.endsWith("\"")) {
            u = u.substring(1, u.length() - 1).trim();
        }
        return u.replace("\\/", "/");
    }

    /**
     * A new, not yet existing file path for an image with the given extension (without or with
     * the dot; "jpg" when empty), in Pictures/Factor of the external storage, e.g.
     * ".../Pictures/Factor/IMG_20170512_102030_123.jpg". The folder is created when possible.
     */
    public static String getWritePath(String ext) {
        // Null and blank both count as empty, and one leading dot is dropped, so ".png" and "png"
        // both end the name in ".png".
        String e = ext == null ? "" : ext.trim();
        if (e.startsWith(".")) {
            e = e.substring(1);
        }
        if (e.length() == 0) {
            e = "jpg";
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Factor");
        // The mkdirs result is ignored, so the path is returned even when the folder could not be
        // made.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The stamp has millisecond precision. If a file with that name already exists, "_1", "_2"
        // and so on are tried until a name is free, e.g. IMG_20170512_102030_123_1.jpg; the file
        // itself is never created here.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, "IMG_" + stamp + "." + e);
        int n = 1;
        while (file.exists()) {
            file = new File(dir, "IMG_" + stamp + "_" + n + "." + e);
            n++;
        }
        return file.getAbsolutePath();
    }

    /**
     * Whether the photo's EXIF orientation says it must be turned (90, 180 or 270 degrees) to
     * show upright. The file is only read; missing files or files without EXIF give false.
     */
    public static boolean isRotate(File file) {
        return getRotateDegree(file) != 0;
    }

    /**
     * Maps the EXIF orientation to a turn in degrees. Transpose and transverse count as 90 and
     * 270, vertical flip counts as 180, and normal, horizontal flip, undefined or a missing tag
     * count as 0.
     */
    private static int getRotateDegree(File file) {
        if (file == null || !file.isFile()) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A read failure is logged and treated as no rotation, so isRotate returns false
            // instead of throwing.
            SDLog.e("ImageUtils isRotate: " + e.getMessage());
            return 0;
        }
    }
}
