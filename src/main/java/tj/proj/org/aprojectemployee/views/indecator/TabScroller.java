/*
 * A posted task that centres one tab in the scrolling indicator. It does this by animating the
 * horizontal scroll, then empties the indicator's scrollRunnable field.
 */
package tj.proj.org.aprojectemployee.views.indecator;

import android.view.View;

/**
 * Scrolls the indicator so that the given tab sits in the middle, then clears the indicator's
 * pending scroll.
 */
class TabScroller implements Runnable {
	final TabPageIndicator indicator;
	final View tabView;

	TabScroller(TabPageIndicator indicator, View tabView) {
		this.indicator = indicator;
		this.tabView = tabView;
	}

	public void run() {
		// Puts the tab's centre at the indicator's centre. For example, a tab with left 300 and
		// width 100 in an indicator 400 wide gives 300 - (400 - 100) / 2 = 150.
		int scrollPos = tabView.getLeft() - (indicator.getWidth() - tabView.getWidth()) / 2;
		indicator.smoothScrollTo(scrollPos, 0);
		indicator.scrollRunnable = null;
	}
}
