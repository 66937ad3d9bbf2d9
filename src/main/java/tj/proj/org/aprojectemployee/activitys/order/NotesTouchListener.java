/*
 * Works by switching the parent's interception on each event of a touch on the field.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the notes field scroll its own text while it is touched, instead of the form around it.
 */
class NotesTouchListener implements View.OnTouchListener {
    final SubmitOrderActivity activity;

    NotesTouchListener(SubmitOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Interception is blocked on down and move and released on ACTION_UP, so a later gesture
        // elsewhere scrolls the form again.
        v.getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
        // Returning false leaves the touch to the field itself.
        return false;
    }
}
