/*
 * A bottom tab made of an inflated layout with a title and a red count badge. The indicator sets
 * its index, text, icon and badge, and uses setSelected to toggle the title's selected state.
 */
package tj.proj.org.aprojectemployee.views.indecator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tj.proj.org.aprojectemployee.R;

public class IndexBottomTab extends LinearLayout {

	private TextView titleView;
	private TextView redBadge;
	private int index;

	public IndexBottomTab(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// The layout is inflated without a parent and then added with explicit layout params.
		RelativeLayout layout = ((RelativeLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.index_bottom_tab_layout, null));
		titleView = ((TextView) layout.findViewById(R.id.tab_text));
		redBadge = ((TextView) layout.findViewById(R.id.tab_red_icon));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				-1, -2);
		params.addRule(14);
		addView(layout, params);
	}

	public int getIndex() {
		return this.index;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setRedNum(int redNum) {
		// A zero or negative count hides the badge; INVISIBLE keeps its space, so the tab layout
		// does not shift when counts appear.
		if (redNum <= 0) {
			redBadge.setVisibility(View.INVISIBLE);
		} else {
			if (redBadge.getVisibility() == View.INVISIBLE) {
				redBadge.setVisibility(View.VISIBLE);
			}
			redBadge.setText(String.valueOf(redNum));
		}
	}

	public void setSelected(boolean selected) {
		titleView.setSelected(selected);
	}

	public void setTabText(String text) {
		titleView.setText(text);
	}

	public void setTopDrawable(int id) {
		Drawable drawable = getResources().getDrawable(id);
		// setCompoundDrawables draws using the drawable's own bounds, so they must be set first or
		// the icon gets no size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		titleView.setCompoundDrawables(null, drawable, null, null);
	}

}
