/*
 * Hides the soft keyboard whenever the watched view is touched.
 */
package tj.proj.org.aprojectemployee.activitys.company;

import android.view.MotionEvent;
import android.view.View;

class HideKeyboardTouchListener implements View.OnTouchListener {
    final CompanySearchActivity activity;

    HideKeyboardTouchListener(CompanySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.hideKeyboard(v);
        // Returning false leaves the event unconsumed, so the view still scrolls or clicks
        // normally.
        return false;
    }
}
