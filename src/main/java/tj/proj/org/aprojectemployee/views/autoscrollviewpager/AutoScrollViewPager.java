/*
 * Drives paging with a self-reposting Runnable on the view's message queue. startAutoScroll posts
 * it, and each run posts the next until stopAutoScroll removes it or the flag is off.
 */
package tj.proj.org.aprojectemployee.views.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that moves on to the next page every interval while auto scrolling is on. Past the
 * last page it goes back to the first, animated only with border animation on.
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 5000;
	private boolean borderAnimation = true;
	private boolean autoScrolling = false;
	private final Runnable scrollTask = new ScrollTask();

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setBorderAnimation(boolean borderAnimation) {
		this.borderAnimation = borderAnimation;
	}

	public void startAutoScroll() {
		autoScrolling = true;
		// Removing first keeps repeated starts from leaving two tasks running.
		removeCallbacks(scrollTask);
		postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		autoScrolling = false;
		removeCallbacks(scrollTask);
	}

	public boolean isAutoScrolling() {
		return autoScrolling;
	}

	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			// Returns without reposting, so with no adapter or a single page the scrolling ends
			// until it is started again.
			if (!autoScrolling || adapter == null || adapter.getCount() <= 1) {
				return;
			}
			int next = getCurrentItem() + 1;
			// Example with 3 pages: from page 2, next is 3, so it goes to 0.
			if (next >= adapter.getCount()) {
				setCurrentItem(0, borderAnimation);
			} else {
				setCurrentItem(next, true);
			}
			// A new interval applies from the next posting.
			postDelayed(this, interval);
		}
	}
}
