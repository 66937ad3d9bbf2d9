// Stand-in for Bugly's CrashReport (a crash-report service, not used here): reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    /**
     * The empty body does nothing here, while Bugly's initCrashReport starts crash reporting for
     * the given app id.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
