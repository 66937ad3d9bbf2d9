/*
 * Keeps GuideActivity's indicator tabs and cancel button in step with the pager's current page.
 * Only page selection is handled; scroll events are ignored.
 */
package tj.proj.org.aprojectemployee.activitys;

import android.support.v4.view.ViewPager;
import android.view.View;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
	final GuideActivity activity;

	GuidePageChangeListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		// Every tab is reset first, so that only the current page's tab ends up selected and
		// disabled, and it cannot be tapped again.
		activity.viewPager.setCurrentItem(index);
		for (int i = 0; i < activity.tabIndicators.length; i++) {
			activity.tabIndicators[i].setEnabled(true);
			activity.tabIndicators[i].setSelected(false);
		}
		activity.tabIndicators[index].setSelected(true);
		activity.tabIndicators[index].setEnabled(false);
		// The cancel button is hidden only on the last guide page. For example, with 4 pages,
		// index 3 hides it and indexes 0–2 show it. The index must be within tabIndicators, or the
		// array access throws.
		if (index == activity.guidePages.length - 1) {
			activity.cancelButton.setVisibility(View.GONE);
		} else {
			activity.cancelButton.setVisibility(View.VISIBLE);
		}
	}
}
