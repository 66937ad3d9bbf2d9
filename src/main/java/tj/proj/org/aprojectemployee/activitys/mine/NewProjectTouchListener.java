/*
 * Hides the keyboard on every touch of its view. Returning false leaves the event to the view's
 * normal handling.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import android.view.MotionEvent;
import android.view.View;

class NewProjectTouchListener implements View.OnTouchListener {
    final NewProjectActivity activity;

    NewProjectTouchListener(NewProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.hideKeyboard(v);
        return false;
    }
}
