/*
 * Shows delivery items as list rows, each with project name, address, contact person and phone,
 * volume and a status field. setItems replaces the list and addItems appends to it, and both
 * redraw. getView recycles rows through a ViewHolder whose fields xUtils fills from the annotated
 * view ids. Status styling is left to the item itself through applyStatusStyle.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.model.DeliveryItem;

public class DistributionFragmentListAdapter extends BaseAdapter {
	private List<DeliveryItem> items = new ArrayList<DeliveryItem>();
	private Context context;

	public DistributionFragmentListAdapter(Context _context) {
		context = _context;
	}

	/**
	 * The caller's list is stored as is, so later addItems calls append into that same list; null
	 * is accepted and counts as empty.
	 */
	public void setItems(List<DeliveryItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * The given list must not be null, since its elements are added directly; the list is
	 * recreated first if setItems stored null.
	 */
	public void addItems(List<DeliveryItem> items) {
		if (this.items == null) {
			this.items = new ArrayList<DeliveryItem>();
		}

		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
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
		ViewHolder h = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_dtbfragment_item, null);

			h = new ViewHolder();
			// Injection runs only for newly inflated rows; recycled rows reuse the holder kept in
			// the tag.
			ViewUtils.inject(h, convertView);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}

		DeliveryItem item = items.get(position);
		h.name.setText(item.getProjectName());
		h.address.setText(item.getProjectAddress());
		h.contact.setText(item.getContactPerson());
		h.contactTel.setText(item.getContactPhone());
		// The volume is followed by the M3 unit string resource.
		h.productName.setText(item.getVolume() + context.getString(R.string.M3));
		item.applyStatusStyle(h.status);

		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.listview_dtb_name)
		TextView name;

		@ViewInject(R.id.listview_dtb_address)
		TextView address;

		@ViewInject(R.id.listview_dtb_contace)
		TextView contact;

		@ViewInject(R.id.listview_dtb_contace_tel)
		TextView contactTel;

		@ViewInject(R.id.listview_dtb_product_name)
		TextView productName;

		@ViewInject(R.id.listview_dtb_status)
		TextView status;
	}
}
