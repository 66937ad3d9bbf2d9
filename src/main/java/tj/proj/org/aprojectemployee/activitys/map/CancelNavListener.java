/*
 * When its dialog is cancelled, clears MapGuideActivity.routePlanning so planning is no longer
 * flagged in progress, then shows a cancel toast.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import android.content.DialogInterface;

class CancelNavListener implements DialogInterface.OnCancelListener {

    final MapGuideActivity activity;

    CancelNavListener(MapGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.routePlanning = false;
        activity.showToast("取消导航...");
    }

}
