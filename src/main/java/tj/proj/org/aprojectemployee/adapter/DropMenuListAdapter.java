/*
 * Backs a drop-down menu of Region2 entries and colors the selected one. Items can come from a
 * list with a leading catch-all entry inserted, from parallel name and code arrays, or from a list
 * used as is. setSelectedIndex only stores the value, so a redraw must follow for the color to
 * change. getView decides for each item whether selectedIndex is compared with its code or with
 * its row position.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.model.Region2;

public class DropMenuListAdapter extends BaseAdapter {

	private List<Region2> items;
	private Context context;

	/**
	 * Defaults to 0, which selects the first row by position or any entry with code 0, such as the
	 * inserted catch-all entry.
	 */
	private int selectedIndex;

	public DropMenuListAdapter(Context context) {
		this.context = context;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * The inserted entry has code 0 and type 0 and goes into the caller's own list. It is 全国 when
	 * the first entry has type 4; otherwise it is 全部, which is also used for a null or empty list.
	 */
	public void setItemsWithAllOption(List<Region2> items) {
		if (items == null) {
			items = new ArrayList<Region2>();
		}

		this.items = items;

		if (items != null && items.size() > 0
				&& items.get(0).getType() == 4) {
			this.items.add(0, new Region2("全国", 0, 0));
		} else {
			this.items.add(0, new Region2("全部", 0, 0));
		}

		notifyDataSetChanged();
	}

	public void setItemsFromArrays(String[] names, int[] codes, int type) {
		items = new ArrayList<Region2>();

		for (int i = 0; i < names.length; i++) {
			// Each code is taken from codes at the same index, or is the index itself when codes
			// is null or too short. Three names with two codes give codes[0], codes[1] and 2.
			items.add(new Region2(names[i], codes == null ? i
					: (codes.length > i ? codes[i] : i), type));
		}

		notifyDataSetChanged();
	}

	public void replaceItems(List<Region2> items) {
		this.items = (items == null ? new ArrayList<Region2>() : items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_dropdown_menu_item, null);
			text = (TextView) convertView
					.findViewById(R.id.listview_dropmenu_name);
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}

		Region2 item = items.get(position);
		text.setText(item.getName());

		// Types 0, 4, 5 and 6 match selectedIndex against the item's code, so for them the
		// selection is a code. Any other type matches it against the row position.
		switch (item.getType()) {
		case 0:
		case 4:
		case 5:
		case 6:
			if (item.getCode() == selectedIndex) {
				text.setTextColor(Color.parseColor("#FF31B3E2"));
			} else {
				text.setTextColor(Color.parseColor("#FF666666"));
			}
			break;
		default:
			if (position == selectedIndex) {
				text.setTextColor(Color.parseColor("#FF31B3E2"));
			} else {
				text.setTextColor(Color.parseColor("#FF666666"));
			}
		}

		return convertView;
	}

}
