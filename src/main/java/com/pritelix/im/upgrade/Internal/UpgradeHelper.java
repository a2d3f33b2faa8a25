/*
 * Builds the file name used for the downloaded upgrade APK from a package name.
 */
package com.pritelix.im.upgrade.Internal;

import android.text.TextUtils;

/**
 * Naming helpers for the upgrade download.
 */
public class UpgradeHelper {

    private UpgradeHelper() {
    }

    /**
     * The file name the new APK is downloaded to, fixed per package so a finished download is found
     * again: "com.example.app" gives "com.example.app_upgrade.apk".
     */
    public static String downloadTempName(String packageName) {
        // Characters other than letters, digits, dot, underscore and dash become "_", e.g. "com.my
        // app" gives "com.my_app_upgrade.apk"; an empty or null name gives "app_upgrade.apk".
        String base = TextUtils.isEmpty(packageName) ? "app" : packageName.replaceAll("[^A-Za-z0-9._-]", "_");
        return base + "_upgrade.apk";
    }
}
