/*
 * Click handler for the strategy image: it reads the ActionItem stored as the view's tag and
 * forwards it to HomePage.handleBannerClick. A view with no tag, as left by an empty strategy
 * group, does nothing.
 */
package tj.proj.org.aprojectemployee.fragments;

import android.view.View;

import tj.proj.org.aprojectemployee.model.ActionItem;

class BannerClickListener implements View.OnClickListener {
	final HomePage homePage;

	BannerClickListener(HomePage homePage) {
	   this.homePage = homePage;
	}

	public void onClick(View view) {
	  Object tag = view.getTag();
	  if (tag != null) {
		  homePage.handleBannerClick((ActionItem) tag);
	  }
	}
}
