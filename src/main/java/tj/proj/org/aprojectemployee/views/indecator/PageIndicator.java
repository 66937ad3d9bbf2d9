/*
 * Marks a page indicator as a listener for ViewPager page changes.
 */
package tj.proj.org.aprojectemployee.views.indecator;

import android.support.v4.view.ViewPager;

public abstract interface PageIndicator extends
		ViewPager.OnPageChangeListener
{
}
