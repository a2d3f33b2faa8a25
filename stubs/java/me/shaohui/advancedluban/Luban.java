// Stand-in for the AdvancedLuban image compression library (me.shaohui.advancedluban),
// written from the app's calls.
package me.shaohui.advancedluban;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Compresses images into a target directory.
 *
 * <pre>
 * Luban.compress(file, dir).setMaxSize(200).setMaxWidth(1920).setMaxHeight(1080)
 *      .setCompressFormat(Bitmap.CompressFormat.JPEG).putGear(4).launch(listener);
 * </pre>
 *
 * The image is decoded with an inSampleSize (a power of two) so that it fits within the max
 * width and height, turned upright according to its EXIF orientation, and encoded with the
 * chosen format; the quality is lowered step by step until the file is no bigger than the max
 * size (in KB), when one is set. The work runs on a background thread; the listener is called
 * on the main thread. The gear value is recorded but every gear applies the limits above.
 */
public class Luban {

    /** One shared worker: decoding large bitmaps one at a time keeps memory use low. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "luban-compress");
                    t.setDaemon(true);
                    return t;
                }
            });

    private static final int START_QUALITY = 90;
    private static final int MIN_QUALITY = 10;
    private static final int QUALITY_STEP = 10;

    private final List<File> sources;
    private final File targetDir;
    private int maxSizeKb;
    private int maxWidth;
    private int maxHeight;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private int gear;

    private Luban(List<File> sources, File targetDir) {
        this.sources = sources;
        this.targetDir = targetDir;
    }

    /**
     * This takes the output directory where AdvancedLuban's compress takes a Context.
     */
    public static Luban compress(File file, File targetDir) {
        return new Luban(Collections.singletonList(file), targetDir);
    }

    public static Luban compress(List<File> files, File targetDir) {
        return new Luban(new ArrayList<>(files), targetDir);
    }

    /** Largest output size in KB; 0 or less means no limit. */
    public Luban setMaxSize(int kb) {
        this.maxSizeKb = kb;
        return this;
    }

    /** Largest output width in pixels; 0 or less means no limit. */
    public Luban setMaxWidth(int width) {
        this.maxWidth = width;
        return this;
    }

    /** Largest output height in pixels; 0 or less means no limit. */
    public Luban setMaxHeight(int height) {
        this.maxHeight = height;
        return this;
    }

    public Luban setCompressFormat(Bitmap.CompressFormat format) {
        if (format != null) {
            this.format = format;
        }
        return this;
    }

    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    /** Compresses the first (single) file. */
    public void launch(final OnCompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final File out = compressOne(sources.get(0));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(out);
                        }
                    });
                } catch (final Throwable e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        });
    }

    /** Compresses every file; a failure on any of them reports onError for the batch. */
    public void launch(final OnMultiCompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<File> out = new ArrayList<>();
                    for (File source : sources) {
                        out.add(compressOne(source));
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(out);
                        }
                    });
                } catch (final Throwable e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        });
    }

    private File compressOne(File source) throws IOException {
        if (source == null || !source.isFile()) {
            throw new FileNotFoundException("No image file: " + source);
        }
        String path = source.getAbsolutePath();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not a decodable image: " + path);
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Could not decode image: " + path);
        }
        bitmap = rotateUpright(bitmap, path);

        byte[] data = encode(bitmap);
        bitmap.recycle();

        if (!targetDir.isDirectory() && !targetDir.mkdirs() && !targetDir.isDirectory()) {
            throw new IOException("Cannot create directory " + targetDir);
        }
        File out = File.createTempFile("luban_", extension(), targetDir);
        FileOutputStream stream = new FileOutputStream(out);
        try {
            stream.write(data);
        } finally {
            stream.close();
        }
        return out;
    }

    /** Smallest power of two that makes the image fit within the max width and height. */
    private int sampleSize(int width, int height) {
        int sample = 1;
        while ((maxWidth > 0 && width / sample > maxWidth)
                || (maxHeight > 0 && height / sample > maxHeight)) {
            sample *= 2;
        }
        return sample;
    }

    /** Encodes, lowering the quality until the data fits the max size (lossy formats only). */
    private byte[] encode(Bitmap bitmap) {
        int quality = START_QUALITY;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        bitmap.compress(format, quality, buffer);
        boolean lossy = format != Bitmap.CompressFormat.PNG;
        while (lossy && maxSizeKb > 0 && buffer.size() > maxSizeKb * 1024L
                && quality > MIN_QUALITY) {
            quality -= QUALITY_STEP;
            buffer.reset();
            bitmap.compress(format, quality, buffer);
        }
        return buffer.toByteArray();
    }

    private static Bitmap rotateUpright(Bitmap bitmap, String path) {
        int degrees;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
            }
        } catch (IOException e) {
            degrees = 0;
        } catch (RuntimeException e) {
            degrees = 0;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private String extension() {
        if (format == Bitmap.CompressFormat.PNG) {
            return ".png";
        }
        if (format == Bitmap.CompressFormat.JPEG) {
            return ".jpg";
        }
        return ".webp";
    }
}
