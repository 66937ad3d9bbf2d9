/*
 * Shows a menu of rows, each built from a map holding a "text" entry and an "icon" drawable
 * resource id. getView inflates a fresh row on every call and does not reuse convertView.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tj.proj.org.aprojectemployee.R;

public class MineFragmentListAdapter extends BaseAdapter {

	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private Context context;

	public MineFragmentListAdapter(Context _context) {
		context = _context;
	}

	/**
	 * The list must not be null, since getCount reads its size directly. No redraw is triggered
	 * here, so set it before the adapter is attached or notify afterwards.
	 */
	public void setItems(List<Map<String, Object>> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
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
		Map<String, Object> item = items.get(position);
		View v = LayoutInflater.from(context).inflate(
				R.layout.listview_minefragment_item, null);

		TextView text = (TextView) v.findViewById(R.id.listview_text);
		// "text" may be any object; its toString result is shown.
		text.setText(item.get("text").toString());

		ImageView img = (ImageView) v.findViewById(R.id.listview_left_icon);
		// The "icon" value must be an Integer; any other type fails the cast.
		img.setImageResource(((Integer) item.get("icon")).intValue());

		return v;
	}
}
