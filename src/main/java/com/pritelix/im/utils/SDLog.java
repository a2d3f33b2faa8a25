/*
 * Routes app log messages to android.util.Log under one tag, with a static DEBUG switch that
 * silences every level at once. show displays a short toast whatever the switch says.
 */
package com.pritelix.im.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 运行日志级别调度
 */
public class SDLog {
    public static final String TAG = "FACTORS";
    /**
     * Public and not final, so it can be switched off at runtime; each logging method checks it on
     * every call.
     */
    public static boolean DEBUG = true; // 输出日志, 应用上线前应该关闭

    public static void d(String message) {
        if (!DEBUG) return;
        Log.d(TAG, message);
    }

    public static void i(String message) {
        if (!DEBUG) return;
        Log.w(TAG, message);
    }

    public static void w(String message) {
        if (!DEBUG) return;
        Log.w(TAG, message);
    }

    public static void e(String message) {
        if (!DEBUG) return;
        Log.e(TAG, message);
    }

    public static void showSnackBar(Context context, String cotnent) {
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

}
