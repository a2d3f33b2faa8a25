/*
 * Reports whether external storage is mounted and, if so, returns its root path with a trailing
 * slash.
 */
package com.pritelix.im.utils;

import android.os.Environment;
import android.util.Log;

public class StorageUtil {

    private static String TAG = StorageUtil.class.getName();

    /**
     * 检查sd卡是否可用
     */
    public static boolean isStorageAvailable() {
        boolean available = false;

        String storageState = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only and every other state report unavailable.
        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
            // SD卡不可用
            Log.v(TAG, "SD卡不可用");
            available = false;
        } else {
            // SD卡可用
            available = true;
        }

        return available;
    }


    /**
     * 获取SD卡根目录路径，不可用时返回null
     */
    public static String getSDPath() {

        // Stays null when storage is unavailable, so callers must check before building file
        // paths.
        String result = null;

        if (isStorageAvailable()) {
            result = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/";
        }

        return result;
    }

}
