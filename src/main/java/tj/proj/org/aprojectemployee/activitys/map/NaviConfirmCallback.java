/*
 * Handles the answer to the navigation tips dialog: route planning starts either way, but
 * declining stores true under tipsPath, so NaviClickListener skips the tips next time.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class NaviConfirmCallback implements ConfirmDialog.ConfirmCallback {

    final MapGuideActivity activity;

    NaviConfirmCallback(MapGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean confirmed) {
        if (!confirmed) {
            activity.loadPreferences().putBoolean2(activity.tipsPath, true);
        }
        activity.startRoutePlan();
    }
}
