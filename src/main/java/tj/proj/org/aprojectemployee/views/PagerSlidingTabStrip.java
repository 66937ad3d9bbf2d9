/*
 * Ties a row of tab views to a ViewPager. setViewPager gives each existing tab this click handler
 * and syncs the selection, and page changes call back onPageSelected. dispatchDraw paints the
 * underline under the tab at currentPosition. The tab row must be the only child, and tab order
 * must match page order, since a tab's index is its page number.
 */
package tj.proj.org.aprojectemployee.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import tj.proj.org.aprojectemployee.utils.DensityUtil;

/**
 * Tab row over a ViewPager. Its one child is the row the tabs are added to; the tab of the current
 * page is selected and underlined, and a tap on a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements View.OnClickListener {
	ViewPager.OnPageChangeListener pageListener;
	/**
	 * Index of the underlined tab, read by dispatchDraw.
	 */
	int currentPosition;
	float currentPositionOffset;
	private ViewPager pager;
	/**
	 * Pixel shift added to the tab's left edge when drawing; onPageSelected resets it to 0.
	 */
	private int indicatorOffset;
	private Paint indicatorPaint = new Paint();

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the tab row to the strip's width when the tabs are narrower.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		indicatorPaint.setColor(Color.parseColor("#FF31B3E2"));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(new PagerPageChangeListener(this));
		// Only tabs present now get the click handler; tabs added later do not respond to taps.
		for (int i = 0; i < getTabsLayout().getChildCount(); i++) {
			getTabsLayout().getChildAt(i).setOnClickListener(this);
		}
		// Syncs the selection and underline with the pager's current page at once.
		onPageSelected(pager.getCurrentItem());
	}

	ViewGroup getTabsLayout() {
		return (ViewGroup) getChildAt(0);
	}

	void updateIndicator(int position, int offsetPx) {
		currentPosition = position;
		indicatorOffset = offsetPx;
	}

	int getLeftMargin(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Layouts without margin params give 0.
		return params instanceof MarginLayoutParams ? ((MarginLayoutParams) params).leftMargin : 0;
	}

	int getRightMargin(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		return params instanceof MarginLayoutParams ? ((MarginLayoutParams) params).rightMargin : 0;
	}

	void onPageSelected(int position) {
		for (int i = 0; i < getTabsLayout().getChildCount(); i++) {
			getTabsLayout().getChildAt(i).setSelected(i == position);
		}
		updateIndicator(position, 0);
		invalidate();
	}

	@Override
	public void onClick(View v) {
		pager.setCurrentItem(getTabsLayout().indexOfChild(v));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children, so the underline lies on top; getChildAt gives null for a
		// missing tab, so nothing is drawn before tabs exist.
		View tab = getTabsLayout() == null ? null : getTabsLayout().getChildAt(currentPosition);
		if (tab != null) {
			float left = tab.getLeft() + indicatorOffset;
			// A bar 3dp tall along the bottom edge, as wide as the tab; at density 2 it covers the
			// bottom 6 pixels.
			canvas.drawRect(left, getHeight() - DensityUtil.dpToPx(getContext(), 3), left + tab.getWidth(), getHeight(),
					indicatorPaint);
		}
	}
}
