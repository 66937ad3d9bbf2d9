/*
 * When its dialog is cancelled, it only shows a toast saying that fetching the location was
 * cancelled, and it changes no activity state.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import android.content.DialogInterface;

class MapGuideCancelListener implements DialogInterface.OnCancelListener {

    final MapGuideActivity activity;

    MapGuideCancelListener(MapGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showToast("取消获取位置信息...");
    }

}
