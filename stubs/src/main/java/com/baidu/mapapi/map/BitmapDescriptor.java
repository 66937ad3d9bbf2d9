// Stand-in for the Baidu map SDK's BitmapDescriptor (a closed vendor SDK, not on Maven Central): a marker icon.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
