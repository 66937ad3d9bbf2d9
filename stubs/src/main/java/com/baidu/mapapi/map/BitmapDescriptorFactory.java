// Stand-in for the Baidu map SDK's BitmapDescriptorFactory (a closed vendor SDK, not on Maven Central).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
