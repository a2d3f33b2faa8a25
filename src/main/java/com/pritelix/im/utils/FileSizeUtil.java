/*
 * Shrinks an image file for upload in one pass. The bounds are read first without decoding any
 * pixels. The EXIF rotation from readRotation decides which side counts as width, and a
 * power-of-two sample size cuts memory while decoding. One matrix then rotates and scales the
 * bitmap before it is written as a new file in the cache directory, and each intermediate bitmap
 * is recycled once the next one exists.
 */
package com.pritelix.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Shrinks picked images into small files (e.g. avatars) before upload. */
public class FileSizeUtil {

    private FileSizeUtil() {
    }

    /**
     * Decodes the image at srcPath, turns it upright (EXIF orientation), scales it down to fit
     * maxWidth x maxHeight (keeping the aspect ratio when keepRatio is true, else exactly that
     * size; never enlarging when keeping the ratio) and writes it in the given format to the app
     * cache directory. Returns the new file's path, the source path when only writing failed, or
     * "" when the source is not a readable image.
     */
    public static String compressBitmap(Context context, String srcPath, Bitmap.CompressFormat format,
                                        int maxWidth, int maxHeight, boolean keepRatio) {
        if (srcPath == null || srcPath.length() == 0 || !new File(srcPath).isFile()) {
            return "";
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, bounds);
        // A file that is not a decodable image leaves no positive size here, so it is reported as
        // "".
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return "";
        }
        int degrees = readRotation(srcPath);
        // For a 90 or 270 degree turn the stored width becomes the upright height, so the limits
        // are checked against the upright shape.
        boolean swap = degrees == 90 || degrees == 270;
        int srcW = swap ? bounds.outHeight : bounds.outWidth;
        int srcH = swap ? bounds.outWidth : bounds.outHeight;

        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        // Doubles only while the halved image still meets both limits, so the decoded bitmap is
        // never smaller than the target. A 4000x3000 picture with 800x800 limits passes at 2
        // (2000x1500) but not at 4 (750 < 800), so it decodes at 2000x1500.
        while (srcW / (sample * 2) >= maxWidth && srcH / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap decoded;
        try {
            decoded = BitmapFactory.decodeFile(srcPath, options);
        } catch (OutOfMemoryError e) {
            return "";
        }
        if (decoded == null) {
            return "";
        }

        int w = swap ? decoded.getHeight() : decoded.getWidth();
        int h = swap ? decoded.getWidth() : decoded.getHeight();
        float sx;
        float sy;
        if (keepRatio) {
            // Math.min with 1f stops any enlarging. For a decoded 2000x1500 with 800x800 limits
            // the scale is min(0.4, 0.533) = 0.4, which gives 800x600.
            float scale = Math.min(1f, Math.min((float) maxWidth / w, (float) maxHeight / h));
            sx = scale;
            sy = scale;
        } else {
            sx = (float) maxWidth / w;
            sy = (float) maxHeight / h;
        }
        Matrix matrix = new Matrix();
        // Rotation is applied before scaling; sx and sy were computed on the upright sides, so
        // they match the axes after the turn.
        matrix.postRotate(degrees);
        matrix.postScale(sx, sy);
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        // createBitmap can hand back the same bitmap when the matrix changes nothing, so the
        // source is recycled only when a new bitmap was made.
        if (result != decoded) {
            decoded.recycle();
        }

        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        File out = new File(dir, "compress_" + System.currentTimeMillis() + BitmapUtils.extensionOf(format));
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            // Quality 90 applies to lossy formats; PNG ignores it.
            result.compress(format, 90, os);
            os.flush();
            return out.getAbsolutePath();
        } catch (IOException e) {
            return srcPath;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                    // nothing to do
                }
            }
            // The finally block recycles the result on every path, after a successful write and
            // after a failed one.
            result.recycle();
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees. Mirrored or unknown orientations, and files whose
     * EXIF cannot be read, give 0.
     */
    private static int readRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
