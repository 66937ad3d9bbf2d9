/*
 * Click handler for a row in OfflineMapDownLoadActivity's local map list; it deletes that city's
 * offline map through the activity's offlineMap.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import android.view.View;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;

/**
 * 移除离线地图点击监听
 */
class RemoveMapListener implements View.OnClickListener {
    final OfflineMapDownLoadActivity.LocalMapAdapter wrapper;
    final MKOLUpdateElement element;

    RemoveMapListener(OfflineMapDownLoadActivity.LocalMapAdapter wrapper, MKOLUpdateElement element) {
        this.wrapper = wrapper;
        this.element = element;
    }

    @Override
    public void onClick(View v) {
        // Removes without confirmation, then calls refreshLocalMaps on the activity.
        wrapper.outer.offlineMap.remove(element.cityID);
        // The refresh after removal keeps the list from still showing the deleted city.
        wrapper.outer.refreshLocalMaps();
    }

}
