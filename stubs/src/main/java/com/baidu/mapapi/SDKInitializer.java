// Stand-in for the Baidu map SDK's initializer (a closed vendor SDK, not on Maven Central): nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
