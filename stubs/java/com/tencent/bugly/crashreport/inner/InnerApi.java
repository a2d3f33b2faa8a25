// Stand-in for the Tencent Bugly crash-report library (com.tencent.bugly.crashreport.inner),
// written from the app's calls.
package com.tencent.bugly.crashreport.inner;

import android.content.Context;

public final class InnerApi {

    /** Application context, set by CrashReport.initCrashReport; null before that. */
    public static Context context;

    private InnerApi() {
    }
}
