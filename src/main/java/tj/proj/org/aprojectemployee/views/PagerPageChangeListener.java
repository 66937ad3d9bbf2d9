/*
 * Relays ViewPager events to a PagerSlidingTabStrip and then to its optional pageListener. While
 * scrolling, it stores the position and offset on the strip and moves the indicator by that
 * fraction of the current tab's full width, margins included. onPageSelected goes to the strip
 * before the outside listener. Scroll events for positions with no tab view skip the strip update
 * but still reach pageListener.
 */
package tj.proj.org.aprojectemployee.views;

import android.support.v4.view.ViewPager;
import android.view.View;

class PagerPageChangeListener implements ViewPager.OnPageChangeListener {
    final PagerSlidingTabStrip owner;
    PagerPageChangeListener(PagerSlidingTabStrip pagerSlidingTabStrip) {
        owner = pagerSlidingTabStrip;
    }
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        int tabCount = owner.getTabsLayout().getChildCount();
        // A position at or past the tab count has no child view, so the event is only forwarded.
        if(position >= tabCount) {
            if(owner.pageListener != null) {
                owner.pageListener.onPageScrolled(position,
                        positionOffset, positionOffsetPixels);
            }
            return;
        }
        View selectedTitle = owner.getTabsLayout().getChildAt(position);
        if(selectedTitle == null) {
            if(owner.pageListener != null) {
                owner.pageListener.onPageScrolled(position,
                        positionOffset, positionOffsetPixels);
            }
            return;
        }
        owner.currentPosition = position;
        owner.currentPositionOffset = positionOffset;
        // The indicator shift is (left margin + width + right margin) * offset; a 100 px tab with
        // 10 px margins at offset 0.5 gives 60 px.
        owner.updateIndicator(position, (int)((owner.getLeftMargin(selectedTitle) + selectedTitle
                .getWidth() + owner.getRightMargin(selectedTitle)) * positionOffset));
        // invalidate asks the strip to redraw at the new position.
        owner.invalidate();

        if(owner.pageListener != null) {
            owner.pageListener.onPageScrolled(position,
                    positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if(owner.pageListener != null) {
            owner.pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The strip updates first, so pageListener sees its new state.
        owner.onPageSelected(position);
        if(owner.pageListener != null) {
            owner.pageListener.onPageSelected(position);
        }
    }
}
