// Stand-in for the Baidu map SDK's MapView (a closed vendor SDK, not on Maven Central; the real one
// renders map tiles): a plain FrameLayout holding a BaiduMap, which shows the info window as a child.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty, like onResume; the real MapView pauses and resumes its map rendering through these
     * calls.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        map.hideInfoWindow();
    }
}
