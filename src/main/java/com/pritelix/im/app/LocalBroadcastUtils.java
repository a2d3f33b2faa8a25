/*
 * Thin static wrappers that fetch the LocalBroadcastManager for the given context on each call and
 * forward send, register and unregister to it, so delivery stays inside this process.
 */
package com.pritelix.im.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Static shortcuts for in-process broadcasts through LocalBroadcastManager.
 */
public class LocalBroadcastUtils {

    private LocalBroadcastUtils() {
    }

    /**
     * Sends the intent to receivers registered in this process; returns whether any receiver matched.
     */
    public static boolean send(Context context, Intent intent) {
        return LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        // Removes the receiver only when it is the same object that was passed to register.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
