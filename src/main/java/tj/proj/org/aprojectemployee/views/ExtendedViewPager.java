package tj.proj.org.aprojectemployee.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager that lets a zoomed TouchImageView scroll horizontally before the pager takes the swipe.
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context) {
		super(context);
	}

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(final View v, final boolean checkV, final int dx, final int x, final int y) {
		// A TouchImageView is asked whether it can move by -dx. While it can, the pager does not
		// take the swipe. Other views use the default check.
		return (v instanceof TouchImageView) ? ((TouchImageView) v).canScrollHorizontallyBy(-dx) : super.canScroll(v, checkV, dx, x, y);
	}

}
