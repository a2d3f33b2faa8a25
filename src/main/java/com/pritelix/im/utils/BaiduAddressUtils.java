/*
 * Keeps one LocationClient and the list of listeners using it. localAddress creates the client on
 * first use with the context it is given, registers a new listener once, and restarts locating.
 * onStop unregisters a listener and stops the client once the list is empty, so the two calls must
 * be paired for each listener.
 */
package com.pritelix.im.utils;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

/** Singleton that drives the Baidu LocationClient: start locating for a listener, stop for it. */
public class BaiduAddressUtils {

    private static BaiduAddressUtils instance;

    private LocationClient client;
    /**
     * Mirrors what is registered on the client; its emptiness decides when onStop stops locating.
     */
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    private BaiduAddressUtils() {
    }

    public static synchronized BaiduAddressUtils instance() {
        if (instance == null) {
            instance = new BaiduAddressUtils();
        }
        return instance;
    }

    /**
     * Registers the listener and (re)starts locating; the listener receives the next fix on the
     * main thread and should call {@link #onStop(BDLocationListener)} when it has enough.
     */
    public synchronized void localAddress(Context context, BDLocationListener listener) {
        if (client == null) {
            // Built with the first context passed in and reused afterwards; later contexts are
            // ignored.
            client = new LocationClient(context);
        }
        // The contains check prevents a listener from being registered twice and getting each fix
        // twice.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            client.registerLocationListener(listener);
        }
        // Stopping a running client before start makes every call begin a fresh request.
        if (client.isStarted()) {
            client.stop();
        }
        client.start();
    }

    /** Unregisters the listener; locating stops when no listener is left. */
    public synchronized void onStop(BDLocationListener listener) {
        // Nothing has been started yet, so there is nothing to stop.
        if (client == null) {
            return;
        }
        listeners.remove(listener);
        client.unRegisterLocationListener(listener);
        if (listeners.isEmpty()) {
            client.stop();
        }
    }
}
