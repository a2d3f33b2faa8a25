/*
 * Process-wide singleton that remembers the latest context given to getInstance. On shareAgain it
 * builds a plain-text ACTION_SEND intent with the app's label as subject and an invitation
 * sentence as body, wrapped in a chooser. It uses the remembered context while that is still
 * alive, otherwise the application context.
 */
package com.pritelix.im.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the WeChat share: the WeChat SDK is an outside service that is not available
 * here, so the invitation is offered through the standard Android share sheet (ACTION_SEND
 * chooser), where the user may still pick WeChat if it is installed.
 */
public class WeChatShareUtil {

    private static final String TAG = "WeChatShareUtil";
    private static WeChatShareUtil instance;

    /** The latest context handed to getInstance; weak so an activity is never kept alive. */
    private WeakReference<Context> contextRef;
    /**
     * Strong reference to the application context, the fallback once contextRef has been cleared.
     */
    private Context appContext;

    private WeChatShareUtil() {
    }

    public static synchronized WeChatShareUtil getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatShareUtil();
        }
        // A null context leaves the earlier contexts in place, so getInstance(null) returns the
        // instance as last set up.
        if (context != null) {
            instance.contextRef = new WeakReference<Context>(context);
            instance.appContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
        }
        return instance;
    }

    /**
     * Shares the app invitation text again. Does nothing (only logs) when no context is known or
     * no app on the device can receive plain text.
     */
    public void shareAgain() {
        Context context = contextRef != null ? contextRef.get() : null;
        if (context == null) {
            context = appContext;
        }
        if (context == null) {
            Log.e(TAG, "shareAgain: no context");
            return;
        }
        String appName = appLabel(context);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, appName);
        send.putExtra(Intent.EXTRA_TEXT, "我正在使用" + appName + "和家人朋友聊天，快来一起加入吧！");
        Intent chooser = Intent.createChooser(send, "发送邀请");
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK; otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "shareAgain: no app can share text", e);
        }
    }

    /**
     * Returns the label from the manifest, or a fixed fallback name when the label is empty or
     * cannot be read.
     */
    private static String appLabel(Context context) {
        try {
            CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
            if (label != null && label.length() > 0) {
                return label.toString();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot read app label", e);
        }
        return "Factor";
    }
}
