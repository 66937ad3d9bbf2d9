/*
 * Handles taps on tabs and reads the indicator's pager and listener fields directly.
 */
package tj.proj.org.aprojectemployee.views.indecator;

import android.view.View;

class TabClickListener implements View.OnClickListener {
	final TabPageIndicator owner;

	TabClickListener(TabPageIndicator indicator) {
		this.owner = indicator;
	}

	public void onClick(View view) {
		
		IndexBottomTab ibt = (IndexBottomTab)view;
		int currentItem = owner.viewPager.getCurrentItem();
		int wantItem = ibt.getIndex();
		// The listener is told only when the tapped tab differs from the pager's current item;
		// this class does not change the page itself.
		if (currentItem != wantItem) {
			if (owner.reselectedListener != null) {
				owner.reselectedListener.onTabReselected2(wantItem);
			}
		}
		
	}
}
