// Stand-in for the Baidu location SDK's listener (a closed vendor SDK, not on Maven Central).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
