/*
 * Set on ShowLocationInMapActivity's waiting dialog in onCreate; cancelling the dialog only shows
 * a toast that fetching the location was cancelled.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import android.content.DialogInterface;

class ShowLocationCancelListener implements DialogInterface.OnCancelListener {

    final ShowLocationInMapActivity activity;

    ShowLocationCancelListener(ShowLocationInMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showToast("取消获取位置信息...");
    }

}
