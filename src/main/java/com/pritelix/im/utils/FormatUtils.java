/*
 * Formats sizes and durations for display. sizeFormatNum2String and getFileSizes both end in
 * formatSize. The first reads its input as a byte count or a path, and the second uses
 * getFileSize, which adds up a file or a whole directory tree recursively. getTimes rounds
 * milliseconds to whole seconds before splitting them into fields.
 */
package com.pritelix.im.utils;

import java.io.File;
import java.util.Locale;

/** Formats file sizes ("1.25MB") and durations ("01:05") for video messages. */
public class FormatUtils {

    private FormatUtils() {
    }

    /**
     * Formats a size given as a string. A number is taken as bytes; anything else is taken as a
     * file path and that file's size is used (0 when it does not exist).
     */
    public static String sizeFormatNum2String(String size) {
        if (size == null) {
            return formatSize(0);
        }
        long bytes;
        try {
            bytes = Long.parseLong(size.trim());
        } catch (NumberFormatException e) {
            // "/sdcard/a.mp4" is not a number, so its file size is read instead; a missing path
            // gives "0B".
            bytes = getFileSize(new File(size));
        }
        return formatSize(bytes);
    }

    /**
     * Formats a duration given in milliseconds as "mm:ss" ("h:mm:ss" from one hour). A value that
     * is not a number is returned unchanged (null gives "00:00").
     */
    public static String getTimes(String millis) {
        if (millis == null || millis.trim().length() == 0) {
            return "00:00";
        }
        long ms;
        try {
            ms = Long.parseLong(millis.trim());
        } catch (NumberFormatException e) {
            return millis;
        }
        // Rounds to the nearest second and clamps negatives to zero. 65499 ms gives 65 s and
        // "01:05"; 3725000 ms gives "1:02:05".
        long totalSeconds = Math.max(0, (ms + 500) / 1000);
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** Size in bytes of a file, or of everything in a directory; 0 when it does not exist. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // The recursion goes as deep as the directory tree; a directory whose listing
                // fails adds nothing.
                total += getFileSize(child);
            }
        }
        return total;
    }

    /** The size of a file or directory formatted for display, e.g. "1.25MB". */
    public static String getFileSizes(File file) {
        return formatSize(getFileSize(file));
    }

    /** Formats bytes as B, KB, MB or GB with two decimals. */
    public static String formatSize(long bytes) {
        // Thresholds are powers of 1024: 1536 bytes gives "1.50KB" and 1310720 gives "1.25MB".
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024L * 1024) {
            // Locale.US keeps the decimal separator a dot even on devices set to a comma locale.
            return String.format(Locale.US, "%.2fKB", bytes / 1024d);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", bytes / (1024d * 1024));
        }
        return String.format(Locale.US, "%.2fGB", bytes / (1024d * 1024 * 1024));
    }
}
