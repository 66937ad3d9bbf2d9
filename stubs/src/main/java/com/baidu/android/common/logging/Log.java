// Stand-in for the Baidu SDK's logging Log (a closed vendor SDK, not on Maven Central): hands on to android.util.Log.
package com.baidu.android.common.logging;

public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(tr), tr);
    }
}
