/*
 * Relays the picture browser's page changes to its activity; only a settled selection matters, so
 * scroll progress and drag state are ignored.
 */
package tj.proj.org.aprojectemployee.activitys.image;

import android.support.v4.view.ViewPager;

/**
 * Keeps currentIndex on the page shown, so prev/next step from there, and updates the description
 * and the arrows.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    final PictureBrowserActivity activity;

    PageChangeListener(PictureBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Stored so that prev and next also count from a page reached by swiping.
        activity.currentIndex = position;
        activity.updateNavigation(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
