/*
 * Item click handler for the home page grid: it takes the clicked adapter item, casts it to
 * ActionItem and hands it to HomePage.handleBannerClick, which ignores null.
 */
package tj.proj.org.aprojectemployee.fragments;

import android.view.View;
import android.widget.AdapterView;

import tj.proj.org.aprojectemployee.model.ActionItem;

class GridItemClickListener implements AdapterView.OnItemClickListener {
	final HomePage homePage;
	GridItemClickListener(HomePage homePage) {
		this.homePage = homePage;
	}

	public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
		Object item = adapterView.getItemAtPosition(position);
		homePage.handleBannerClick((ActionItem) item);
	}
}
