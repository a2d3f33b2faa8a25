/*
 * Broadcast receiver that turns connectivity broadcasts into a state code and fans it out to
 * listeners kept in one static list. onReceive acts only on CONNECTIVITY_ACTION and reads the
 * active network. It picks 1 for Wi-Fi, 2 for Ethernet, 3 for mobile, or 4 when no network is
 * available. showListener then calls the matching method on every registered listener. Because the
 * list is static, addObserver and deleteObserver affect all receiver instances. Other available
 * network types, such as Bluetooth, notify nobody.
 */
package com.pritelix.im.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NetWorkReceiver extends BroadcastReceiver {
    private ConnectivityManager mConnectivityManager;
    private NetworkInfo netInfo;
    private String action;
    /**
     * Duplicates are allowed: a listener added twice is called twice, and deleteObserver removes
     * only its first occurrence.
     */
    public static  List<OnNetWorkChangeListener> broadCast=new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.e("Connect", "NetWork:  tests");
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            netInfo = mConnectivityManager.getActiveNetworkInfo();
            // A null or unavailable active network counts as no connection and sends state 4.
            if (netInfo != null && netInfo.isAvailable()) {

                netInfo.getTypeName();

                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    Log.e("Connect", "NetWork:  WiFi");
                    showListener(1);
                } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    Log.e("Connect", "NetWork:  normal");
                    showListener(2);
                } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    Log.e("Connect", "NetWork:  3g");
                    showListener(3);
                }
            } else {
                Log.e("Connect", "NetWork:  Not");
                showListener(4);
            }
        }

    }


    public static void addObserver(OnNetWorkChangeListener observer){
        broadCast.add(observer);
    }

    public static void deleteObserver(OnNetWorkChangeListener observer){
        broadCast.remove(observer);
    }

    /**
     * Iterates by index over the live shared list, so listeners added or removed during a callback
     * change what later iterations see. State 0 and unknown codes notify nobody.
     */
    public void showListener(int state) {
        Log.e("Main", "showListener: "  + action+"state:"+state);
        if (state != 0) {
            Log.e("Main", "showListener");
            switch (state) {
                case 1:
                    for (int i=0;i<broadCast.size();i++) {
                        broadCast.get(i).netWorkWifi();
                    }
                    break;
                case 2:
                    for (int i=0;i<broadCast.size();i++) {
                        broadCast.get(i).netWorkNormal();
                    }
                    break;
                case 3:
                    // The early exit for an empty list has the same result as the zero-pass loops
                    // in the other cases.
                    if(broadCast==null||broadCast.size()==0){
                        return;
                    }
                    for (int i=0;i<broadCast.size();i++) {
                        broadCast.get(i).netWork3g();
                    }
                    break;
                case 4:
                    for (int i=0;i<broadCast.size();i++) {
                        broadCast.get(i).netWorkNo();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * netWork4g is declared, but this receiver never calls it; mobile networks go to netWork3g.
     */
    public interface OnNetWorkChangeListener {
        void netWorkNo();

        void netWorkWifi();

        void netWorkNormal();

        void netWork3g();

        void netWork4g();
    }
}
