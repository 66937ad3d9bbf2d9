/*
 * ScrollView that takes over a touch gesture only when the movement is mainly vertical, leaving
 * horizontal drags to its children.
 */
package tj.proj.org.aprojectemployee.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {
    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
                final float distanceY) {
            // True only for a mainly vertical step, such as distanceY 12 against distanceX 5.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }

    public VerticalScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new ScrollGestureListener());
    }

    private GestureDetector gestureDetector;

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Both checks must agree before scrolling takes over, and because of the short-circuit the
        // detector only sees events that ScrollView itself would intercept.
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }
}
