/*
 * A ViewPager that ignores touch swipes while scanScroll is false, which is the default, so pages
 * then change only through code. Calling setScanScroll(true) restores normal swiping.
 */
package tj.proj.org.aprojectemployee.views.indecator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	private boolean scanScroll = false;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here and in onTouchEvent keeps the pager from claiming any gesture, so
		// touches pass to other views.
		if (!scanScroll) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scanScroll) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	public void setScanScroll(boolean scanScroll) {
		this.scanScroll = scanScroll;
	}
}
