/*
 * RelativeLayout whose height is always two fifths of its width, whatever height the parent
 * offers.
 */
package tj.proj.org.aprojectemployee.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayoutFive2Two extends RelativeLayout {

	public SquareLayoutFive2Two(Context context) {
		super(context);
	}

	public SquareLayoutFive2Two(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This first pass only finds the width the parent allows; getDefaultSize returns the
		// fallback 0 when a spec is UNSPECIFIED.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		int childMeasuredWidth = getMeasuredWidth();
		int childMeasuredHeight = getMeasuredHeight();
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
				childMeasuredWidth, MeasureSpec.EXACTLY);
		// Integer division truncates: a width of 1080 gives 432, and a width of 101 gives 40 (202
		// / 5).
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
				childMeasuredWidth * 2 / 5, MeasureSpec.EXACTLY);
		super.onMeasure(childWidthMeasureSpec, childHeightMeasureSpec);
	}
}
