/*
 * Click listener that switches the browser activity's titleBar between VISIBLE and GONE; any state
 * other than VISIBLE, including INVISIBLE, makes it visible.
 */
package tj.proj.org.aprojectemployee.activitys.image;

import android.view.View;

class VisibilityToggleListener implements View.OnClickListener { final PictureBrowserActivity activity;

    VisibilityToggleListener(PictureBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.titleBar.getVisibility() == View.VISIBLE) {
            activity.titleBar.setVisibility(View.GONE);
        } else {
            activity.titleBar.setVisibility(View.VISIBLE);
        }

    }
}
