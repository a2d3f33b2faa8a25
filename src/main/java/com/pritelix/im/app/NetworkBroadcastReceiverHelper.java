/*
 * Holds one receiver that register adds to the local broadcast manager and unregister removes,
 * guarded by a flag so it is never added twice or removed when absent. Each matching broadcast
 * becomes a call to onConnected or onDisConnected; other actions are ignored.
 */
package com.pritelix.im.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Listens for the connectivity broadcasts that PushService re-sends in-process
 * (PushService.ACTION_CONNECTIONED / ACTION_NO_CONNECTION, through LocalBroadcastUtils) and
 * reports them to one listener. PushService is started by FactorApplication in the main process.
 */
public class NetworkBroadcastReceiverHelper {

    /**
     * Callbacks run on the main thread.
     */
    public interface OnNetworkStateChangedListener {
        void onConnected();

        void onDisConnected();
    }

    private final Context context;
    private final OnNetworkStateChangedListener listener;
    /**
     * Set and cleared only by register and unregister; it keeps the receiver from being registered
     * twice.
     */
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The constructor accepts a null listener, so broadcasts are ignored here instead of
            // failing.
            if (listener == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            if (PushService.ACTION_CONNECTIONED.equals(action)) {
                listener.onConnected();
            } else if (PushService.ACTION_NO_CONNECTION.equals(action)) {
                listener.onDisConnected();
            }
        }
    };

    public NetworkBroadcastReceiverHelper(Context context, OnNetworkStateChangedListener listener) {
        // Prefers the application context, so a helper kept past an activity's life does not keep
        // that activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    /**
     * Starts listening; calling it again while registered does nothing.
     */
    public void register() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(PushService.ACTION_CONNECTIONED);
        filter.addAction(PushService.ACTION_NO_CONNECTION);
        LocalBroadcastUtils.register(context, receiver, filter);
        registered = true;
    }

    /**
     * Stops listening; safe to call when not registered.
     */
    public void unregister() {
        if (!registered) {
            return;
        }
        LocalBroadcastUtils.unregister(context, receiver);
        registered = false;
    }
}
