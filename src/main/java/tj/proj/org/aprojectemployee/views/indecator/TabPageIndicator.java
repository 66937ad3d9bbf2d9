/*
 * A horizontal, scrollable strip of IndexBottomTab views, one for each page of a bound ViewPager.
 * setViewPager must come first: it registers this view as the pager's page-change listener and
 * calls populate to rebuild the tabs from the adapter's titles and optional icons. Page selections
 * then go through setCurrentItem, which marks the matching tab, posts a scroll to it and moves the
 * pager. Scroll and selection events are also passed on to an optional outer listener. tabViews
 * maps each index to its tab so badge counts can be set later.
 */
package tj.proj.org.aprojectemployee.views.indecator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class TabPageIndicator extends HorizontalScrollView implements
		PageIndicator {
	private static final CharSequence EMPTY_TITLE = "";
	/**
	 * At most one scroll is pending: each new request cancels the previous runnable before posting
	 * a new TabScroller.
	 */
	Runnable scrollRunnable;
	private final LinearLayout tabContainer;
	private int currentTab;
	private ViewPager.OnPageChangeListener pageChangeListener;
	OnTabReselectedListener reselectedListener;
	private int maxTabWidth;
	ViewPager viewPager;
	final View.OnClickListener tabClickListener = new TabClickListener(this);

	/**
	 * Cleared and refilled by populate, so its keys always match the current tab indexes.
	 */
	private Map<Integer, IndexBottomTab> tabViews = new HashMap<Integer, IndexBottomTab>();

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		setHorizontalScrollBarEnabled(false);

		this.tabContainer = new LinearLayout(context);
		this.tabContainer.setOrientation(0);
		addView(this.tabContainer, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void scrollToTab(int position) {
		View tabView = this.tabContainer.getChildAt(position);
		if (this.scrollRunnable != null) {
			removeCallbacks(this.scrollRunnable);
		}
		this.scrollRunnable = new TabScroller(this, tabView);
		post(this.scrollRunnable);
	}

	private void addTab(int index, CharSequence text,
			int iconRes, LinearLayout.LayoutParams layoutParams) {
		IndexBottomTab tab = new IndexBottomTab(getContext());
		tab.setRedNum(0);
		tab.setIndex(index);
		tab.setFocusable(true);
		tab.setOnClickListener(this.tabClickListener);
		tab.setTabText(text.toString());
		// An icon resource of 0 means the tab shows only text.
		if (iconRes != 0) {
			tab.setTopDrawable(iconRes);
		}

		this.tabContainer.addView(tab, layoutParams);

		tabViews.put(index, tab);
	}

	public void populate() {
		this.tabViews.clear();
		this.tabContainer.removeAllViews();

		PagerAdapter adapter = this.viewPager.getAdapter();
		IconProvider iconProvider = null;
		if ((adapter instanceof IconProvider)) {
			iconProvider = (IconProvider) adapter;
		}
		int count = adapter.getCount();
		// Each tab gets zero width with weight 1, so all tabs share the strip's width equally.
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null) {
				// Null titles become empty so addTab can safely call toString.
				title = EMPTY_TITLE;
			}
			int iconRes = 0;
			if (iconProvider != null) {
				iconRes = iconProvider.getIconRes(i);
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					0, -2, 1.0F);
			addTab(i, title, iconRes, layoutParams);
		}
		// Keeps the selection in range after the page count shrinks; for example, currentTab 4
		// with 3 pages becomes 2.
		if (this.currentTab >= count) {
			this.currentTab = (count - 1);
		}

		setCurrentItem(this.currentTab);
		requestLayout();
	}

	/**
	 * 设置tab指定 index的红色标签显示数
	 * 
	 * @param index
	 * @param count
	 */
	public void setTabRedNum(int index, int count) {
		// An index with no tab is silently ignored.
		IndexBottomTab ibt = tabViews.get(index);
		if (ibt != null)
			ibt.setRedNum(count);
	}

	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (this.scrollRunnable != null) {
			// Re-posts a scroll that was cancelled when the view was detached, so the selected tab
			// is still brought into view.
			post(this.scrollRunnable);
		}
	}

	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (this.scrollRunnable != null)
			removeCallbacks(this.scrollRunnable);
	}

	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		boolean lockedExpanded = widthMode == 1073741824;
		// In the mode stored as lockedExpanded, the tab container is stretched to fill the
		// viewport.
		setFillViewport(lockedExpanded);
		int childCount = this.tabContainer.getChildCount();
		if ((childCount > 1)
				&& ((widthMode == 1073741824) || (widthMode == -2147483648))) {
			// Caps tab width by count: a 1000px width gives 400 for three or more tabs, 500 for
			// two, and -1 when there is one tab or the width mode differs.
			if (childCount > 2) {
				this.maxTabWidth = ((int) (View.MeasureSpec
						.getSize(widthMeasureSpec) * 0.4F));
			} else {
				this.maxTabWidth = (View.MeasureSpec.getSize(widthMeasureSpec) / 2);
			}
		} else {
			this.maxTabWidth = -1;
		}

		int oldWidth = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int newWidth = getMeasuredWidth();

		// A width change moves tab positions, so the current tab is selected again to recompute
		// the scroll target.
		if ((lockedExpanded) && (oldWidth != newWidth))
			setCurrentItem(this.currentTab);
	}

	public void onPageScrollStateChanged(int state) {
		if (this.pageChangeListener != null)
			this.pageChangeListener.onPageScrollStateChanged(state);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (this.pageChangeListener != null)
			this.pageChangeListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
	}

	public void onPageSelected(int position) {
		// This also calls viewPager.setCurrentItem with the page the pager has just selected.
		setCurrentItem(position);
		if (this.pageChangeListener != null)
			this.pageChangeListener.onPageSelected(position);
	}

	public void setCurrentItem(int item) {
		if (this.viewPager == null) {
			// Selection needs the pager, so the call fails until setViewPager has run.
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		this.currentTab = item;
		this.viewPager.setCurrentItem(item);
		int childCount = this.tabContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = this.tabContainer.getChildAt(i);
			boolean selected = i == item;
			child.setSelected(selected);
			if (selected) {
				scrollToTab(item);
			}
		}

	}

	public void setOnPageChangeListener(
			ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	public void setOnTabReselectedListener(
			OnTabReselectedListener listener) {
		this.reselectedListener = listener;
	}

	public void setViewPager(ViewPager pager) {
		// Binding the same pager again returns early and skips repopulating.
		if (this.viewPager == pager) {
			return;
		}
		if (this.viewPager != null) {
			// Detaches this indicator from the old pager so that pager no longer drives the tabs.
			this.viewPager.setOnPageChangeListener(null);
		}
		if (pager.getAdapter() == null) {
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");
		}
		this.viewPager = pager;
		pager.setOnPageChangeListener(this);
		// Tabs are rebuilt only after the pager and its listener are set, because populate reads
		// the pager's adapter.
		populate();
	}

	public static abstract interface OnTabReselectedListener {
		public abstract void onTabReselected2(int position);
	}
}
