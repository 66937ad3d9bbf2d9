/*
 * Click handler for banner pages: the view's tag holds a position that is resolved through
 * HomePage.loopAdapter to an ActionItem, which then goes to handleBannerClick.
 */
package tj.proj.org.aprojectemployee.fragments;

import android.view.View;

import tj.proj.org.aprojectemployee.model.ActionItem;

class BannerTagClickListener implements View.OnClickListener {
	final HomePage homePage;
	BannerTagClickListener(HomePage homePage) {
		this.homePage = homePage;
	}
	public void onClick(View view) {
		// The tag must be a non-null Integer; any other tag makes this cast or unboxing throw.
		int i = ((Integer) view.getTag()).intValue();
		Object item = homePage.loopAdapter.getItem(i);
		if (item != null) {
			homePage.handleBannerClick((ActionItem) item);
		}
	}
}
