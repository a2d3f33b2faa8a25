/*
 * Resolves the app's working directories and keeps a small download cache keyed by url. Every
 * directory getter goes through dir, which builds the folder under baseDir and creates it on
 * demand. Caching is a two-step protocol on one instance. exists(url) maps the url to an MD5-named
 * file in the audio directory and stores it in pendingFile, and the next saveFile call writes to
 * that file. saveFile therefore always targets the url of the most recent exists call on the same
 * instance. clearImgCache separately deletes old images.
 */
package com.pritelix.im.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.pritelix.im.app.FactorApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * App directories (under the app's external files dir, or its internal files dir when external
 * storage is unavailable) and a small local audio cache used by MediaManager.
 */
public class FileUtils {

    private static final String DIR_IMG = "img";
    private static final String DIR_AUDIO = "audio";
    private static final String DIR_MP3 = "mp3";
    private static final String DIR_VIDEO_THUMB = "videoThumb";
    private static final String DIR_DOWNLOAD = "download";
    /** Compressed images older than this are removed by clearImgCache. */
    private static final long IMG_MAX_AGE = 24L * 60 * 60 * 1000;

    /** The local file of the url last checked with {@link #exists(String)}; saveFile writes it. */
    private volatile File pendingFile;

    public FileUtils() {
    }

    /** Directory for compressed images (Luban output). */
    public static String getImgDir() {
        return dir(DIR_IMG);
    }

    /** Directory for voice recordings and downloaded voice files. */
    public static String getAudioDir() {
        return dir(DIR_AUDIO);
    }

    /** Directory for the .mp3 voice files that are sent. */
    public static String getNewMp3url() {
        return dir(DIR_MP3);
    }

    /** Directory for video thumbnails. */
    public static String getVideoThumbDir() {
        return dir(DIR_VIDEO_THUMB);
    }

    /** Directory for downloaded files. */
    public static String getDownLoadPath() {
        return dir(DIR_DOWNLOAD);
    }

    /** The extension after the last '.' of the file name ("jpg" for "/a/b.jpg"), or "" when there is none. */
    public static String getExtensionName(String filename) {
        if (filename == null) {
            return "";
        }
        // Comparing with the last slash ignores dots in directory names: "/a.b/c" gives "" because
        // the dot lies before the slash. A trailing dot, as in "a.", also gives "".
        int slash = filename.lastIndexOf('/');
        int dot = filename.lastIndexOf('.');
        if (dot > slash && dot < filename.length() - 1) {
            return filename.substring(dot + 1);
        }
        return "";
    }

    /**
     * Frees image memory: clears Glide's memory cache (on the main thread only) and deletes
     * compressed images older than a day from the image directory.
     */
    public static void clearImgCache(Context context) {
        // Glide only allows clearMemory on the main thread, so calls from other threads do only
        // the disk sweep.
        if (context != null && Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(context).clearMemory();
        }
        File[] files = new File(getImgDir()).listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            // Age is measured against the wall clock, so a file dated in the future is kept.
            if (file.isFile() && now - file.lastModified() > IMG_MAX_AGE) {
                file.delete();
            }
        }
    }

    /**
     * The path of the local copy of url when it has been saved before, else null. Also remembers
     * url so that a following {@link #saveFile(InputStream)} stores its content.
     */
    public String exists(String url) {
        if (url == null) {
            pendingFile = null;
            return null;
        }
        // Every cached download goes into the audio directory, whatever its type.
        File file = new File(getAudioDir(), localName(url));
        pendingFile = file;
        // An empty file counts as absent, so a zero-length leftover is downloaded again.
        return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : null;
    }

    /**
     * Saves the stream as the local copy of the url last given to {@link #exists(String)}. It is
     * written to a temporary file first, so a partial download is never found. The stream is
     * closed. Without a url the stream is only closed.
     */
    public void saveFile(InputStream in) {
        // Reads the shared field once, so the target stays the same for the whole write even if
        // exists is called meanwhile.
        File target = pendingFile;
        // A null stream returns without writing anything, and pendingFile is left as it is.
        if (in == null) {
            return;
        }
        if (target == null) {
            close(in);
            return;
        }
        File tmp = new File(target.getPath() + ".tmp");
        OutputStream out = null;
        boolean ok = false;
        try {
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            ok = true;
        } catch (IOException e) {
            SDLog.e("FileUtils saveFile failed: " + e.getMessage());
        } finally {
            close(out);
            close(in);
        }
        // When the copy failed or the rename did not succeed, the temporary file is removed below,
        // so only a complete file ever takes the target name.
        if (ok && tmp.renameTo(target)) {
            return;
        }
        tmp.delete();
    }

    private static String dir(String name) {
        File dir = new File(baseDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Prefers the app-specific external files directory while storage is mounted, else the
     * internal files directory. Before the application context exists it falls back to a "factor"
     * folder on shared storage.
     */
    private static File baseDir() {
        Context context = FactorApplication.getContext();
        if (context != null) {
            File external = null;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                external = context.getExternalFilesDir(null);
            }
            return external != null ? external : context.getFilesDir();
        }
        return new File(Environment.getExternalStorageDirectory(), "factor");
    }

    /** A file name unique to the url: the MD5 of the url plus the url's extension. */
    private static String localName(String url) {
        String path = url;
        // The query is dropped only to find the extension; the hash still covers the full url, so
        // urls that differ only in their query get different files.
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String ext = getExtensionName(path);
        String name = md5(url);
        return ext.length() > 0 && ext.length() <= 5 ? name + "." + ext : name;
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Two lower-case hex digits per byte give the usual 32-character MD5 string.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Falls back to the decimal value of the non-negative String hash code.
            return String.valueOf(text.hashCode() & 0x7fffffff);
        } catch (IOException e) {
            return String.valueOf(text.hashCode() & 0x7fffffff);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }
}
