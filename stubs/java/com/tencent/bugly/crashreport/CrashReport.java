// Stand-in for the Tencent Bugly crash-report library (com.tencent.bugly.crashreport),
// written from the app's calls. Nothing is collected or reported anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;

import com.tencent.bugly.crashreport.inner.InnerApi;

public final class CrashReport {

    private CrashReport() {
    }

    /**
     * Remembers the application context in {@link InnerApi#context}, which the app reads
     * elsewhere. The app id and debug flag are accepted and ignored.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        InnerApi.context = app != null ? app : context;
    }
}
