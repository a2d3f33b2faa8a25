/*
 * Shows short or long toasts through one shared Toast object, so a new message replaces the text
 * of the toast on screen instead of queuing another.
 */
package com.pritelix.im.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast统一管理类
 */
public class MyToast {

    public static void show(Context context, String msg) {
        if (context == null) {
            return;
        }
        // The first call's context creates the Toast; later calls reuse it and change only its
        // text and duration.
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        }
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setText(msg);
        mToast.show();
    }

    public static void showLong(Context context, String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        }
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setText(msg);
        mToast.show();
    }

    private static Toast mToast;

}
