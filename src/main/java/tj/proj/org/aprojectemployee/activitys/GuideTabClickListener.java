/*
 * Click handler for GuideActivity's tabs; each view's Integer tag holds the page to show.
 */
package tj.proj.org.aprojectemployee.activitys;

import android.view.View;

class GuideTabClickListener implements View.OnClickListener {
	final GuideActivity activity;

	GuideTabClickListener(GuideActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// The tag must be a non-null Integer, or the unboxing cast throws. A tag of 100 finishes
		// the guide instead of changing page.
		int index = (Integer) view.getTag();
		if (index == 100) {
			activity.finishGuide();
		} else {
			activity.viewPager.setCurrentItem(index);
		}
	}
}
