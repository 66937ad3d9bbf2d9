// Stand-in for the Baidu map SDK's Marker (a closed vendor SDK, not on Maven Central).
package com.baidu.mapapi.map;

public class Marker extends Overlay {

    Marker(BaiduMap map) {
        super(map);
    }
}
