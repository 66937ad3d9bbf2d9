/*
 * Tracks where the map centre comes to rest: after each pan or zoom finishes, it stores the status
 * target in GetLocationActivity.targetLatLng. Start and in-progress changes are ignored, so the
 * field updates only once movement ends.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;

class LocationTargetListener implements BaiduMap.OnMapStatusChangeListener {

    final GetLocationActivity activity;

    LocationTargetListener(GetLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
        //改变开始
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
        //改变中
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        activity.targetLatLng = status.target;
    }

}
