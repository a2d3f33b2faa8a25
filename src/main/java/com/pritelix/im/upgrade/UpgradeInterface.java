/*
 * Lifecycle contract for upgrade handling: set up with a context, tear down, and check for a newer
 * version.
 */
package com.pritelix.im.upgrade;

import android.content.Context;

/**
 * 实现版本升级， app版本判断等
 */

public interface UpgradeInterface {
    void init(Context context);
    void unInit();
    void checkVersion();
}
