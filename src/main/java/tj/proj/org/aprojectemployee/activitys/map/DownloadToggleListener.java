/*
 * Starts or stops a city map download on click, through the adapter's outer DownLoadMapActivity,
 * depending on the element's status code.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import android.view.View;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;

class DownloadToggleListener implements View.OnClickListener {

    final DownLoadMapActivity.OfflineMapAdapter wrapper;
    final MKOLUpdateElement element;

    DownloadToggleListener(DownLoadMapActivity.OfflineMapAdapter wrapper, MKOLUpdateElement element) {
        this.wrapper = wrapper;
        this.element = element;
    }

    @Override
    public void onClick(View v) {
        // Status 0 or 3 calls start and status 1 or 2 calls stop. Any other status falls through,
        // so the click does nothing.
        switch (element.status) {
            case 0:
            case 3:
                wrapper.outer.start(element.cityID);
                break;
            case 1:
            case 2:
                wrapper.outer.stop(element.cityID);
                break;
        }
    }

}
