/*
 * HorizontalScrollView that mirrors its scroll position onto one other view. Each scroll change
 * passes the same x and y to scrollTo on the view given to setScrollView.
 */
package tj.proj.org.aprojectemployee.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class SyncHorizontalScrollView extends HorizontalScrollView {
	private View syncedView;
	public SyncHorizontalScrollView(Context context) {
		super(context);
	}
	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (null != syncedView) {
			// Offsets are absolute, so both views sit at the same pixel position. With no view
			// set, nothing is mirrored.
			syncedView.scrollTo(l, t);
		}
	}
	
	public void setScrollView(View view) {
		this.syncedView = view;
	}
}
