/*
 * Keeps HomePage's dots in step with the banner pager when there are more than one banner. The
 * adapter's real position is mapped past the padding: 0, the copy of the last item, selects the
 * last dot; count + 1, the copy of the first, selects dot 0; anything else selects realPos - 1, so
 * with 3 banners realPos 2 selects dot 1.
 */
package tj.proj.org.aprojectemployee.fragments;

import android.support.v4.view.ViewPager;

class HomePageChangeListener implements ViewPager.OnPageChangeListener {
	final HomePage homePage;
	HomePageChangeListener(HomePage homePage) {
		this.homePage = homePage;
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int position) {
		if (this.homePage.count == 1 ||this.homePage.count <= 1){
			return;
		}
		int selected = 0;
		int realPos = this.homePage.loopAdapter.getRealPosition(position);
		if (realPos == 0) {
			selected = this.homePage.count - 1;
		} else {
			if (realPos == this.homePage.count + 1){
				selected = 0;
			}else{
				selected = realPos - 1;
			}
		}
		this.homePage.selectRadio(selected);
	}

}
