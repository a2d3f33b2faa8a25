/*
 * Requests one runtime permission when it is not yet granted, and checks the result array passed
 * back to the permission callback.
 */
package com.pritelix.im.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    public static String TAG = "BAIDU_MAP";

    public static void requestPermission(Activity activity, String permisson) {
        if (ContextCompat.checkSelfPermission(activity, permisson) != PackageManager.PERMISSION_GRANTED) {
            // Request code 0 is fixed, so the activity's callback receives 0 for every request
            // made here.
            ActivityCompat.requestPermissions(activity, new String[]{permisson}, 0);
        }
    }

    /**
     * 授权回调
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty result array counts as denied; Android delivers one when the request is
        // interrupted.
        if (grantResults.length < 1) {
            return false;
        } else {
            int[] results = grantResults;
            int length = grantResults.length;

            for(int i = 0; i < length; ++i) {
                int grantResult = results[i];
                // 0 is PackageManager.PERMISSION_GRANTED; any other value fails the whole set,
                // e.g. results {0, -1} return false.
                if (grantResult != 0) {
                    return false;
                }
            }

            return true;
        }
    }
}
