// Stand-in for the Baidu map SDK's OverlayOptions (a closed vendor SDK, not on Maven Central).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
