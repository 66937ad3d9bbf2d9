/*
 * Navigation button handler that shows the tips dialog while the tipsPath preference is not true,
 * and otherwise goes straight to route planning. Once that preference is stored, later clicks skip
 * the dialog.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import android.view.View;

class NaviClickListener implements View.OnClickListener {

    final MapGuideActivity activity;

    NaviClickListener(MapGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.loadPreferences().getBoolean(activity.tipsPath, new Boolean[]{false})) {
            activity.showNaviTipsDialog();
        } else {
            activity.startRoutePlan();
        }
    }

}
