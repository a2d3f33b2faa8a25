/*
 * Classifies the active network as none, Wi-Fi, 2G, 3G, 4G or unknown. getNetState reads the
 * active NetworkInfo from ConnectivityManager through the application context and, for mobile
 * connections, passes the radio subtype to mobileState. A state that can't be read yields
 * NET_UNKNOWN rather than an exception, while a readable state with no connection yields NET_NO.
 */
package com.pritelix.im.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.pritelix.im.app.FactorApplication;

/** The device's current network type, read from ConnectivityManager with the application context. */
public class NetUtils {

    /** Network types; NET_NO means no connected network. */
    public enum NetState {
        /**
         * NET_UNKNOWN covers both an unreadable state and an unlisted connection type, so callers
         * can't tell these apart.
         */
        NET_NO, NET_WIFI, NET_2G, NET_3G, NET_4G, NET_UNKNOWN
    }

    /**
     * The current connection: NET_NO without a connected network, NET_WIFI on Wi-Fi (or Ethernet),
     * NET_2G/3G/4G on mobile data, NET_UNKNOWN for anything else or when the state can't be read.
     */
    public static NetState getNetState() {
        Context context = FactorApplication.getContext();
        if (context == null) {
            return NetState.NET_UNKNOWN;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NetState.NET_UNKNOWN;
        }
        NetworkInfo info;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return NetState.NET_UNKNOWN;
        }
        // A network that exists but is still connecting, or is disconnected, counts as none.
        if (info == null || !info.isConnected()) {
            return NetState.NET_NO;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            // A wired connection is reported exactly like Wi-Fi.
            case ConnectivityManager.TYPE_ETHERNET:
                return NetState.NET_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return mobileState(info.getSubtype());
            default:
                return NetState.NET_UNKNOWN;
        }
    }

    /**
     * Maps a TelephonyManager network type to a generation. Any type not listed, including
     * NETWORK_TYPE_UNKNOWN, gives NET_UNKNOWN.
     */
    private static NetState mobileState(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetState.NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetState.NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetState.NET_4G;
            default:
                return NetState.NET_UNKNOWN;
        }
    }
}
