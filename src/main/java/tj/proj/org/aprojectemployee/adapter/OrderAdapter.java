/*
 * Shows orders as list rows and tracks which ones are checked for a batch action. Orders in state
 * 20 or 100 are selectable. selectableCount and checkedCount are running totals that each mutator
 * adjusts, and isAllChecked compares them. View mode 256 hides all check boxes and clears checks;
 * any other mode, such as 257, shows check boxes on selectable rows. Most mutators report the
 * mode, selectable count and all-checked flag to the OnCountChangedListener, and setItems must be
 * called first because several methods iterate the list without a null check.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.model.OrderItem;
import tj.proj.org.aprojectemployee.utils.DateUtil;

public class OrderAdapter extends BaseAdapter {

	/**
	 * Receives the current view mode, the number of selectable items and whether every selectable
	 * item is checked.
	 */
	public interface OnCountChangedListener {
		public void onCountChanged(int viewMode, int selectableItemCount,
				boolean checkedAll);
	}

	private List<OrderItem> items;
	private Context context;
	private OnCountChangedListener listener;

	private int viewMode;

	private int selectableCount;

	private int checkedCount;

	public OrderAdapter(Context context) {
		// Starts in mode 256, with no check boxes.
		this.viewMode = 256;

		this.selectableCount = 0;
		this.checkedCount = 0;

		this.context = context;
	}

	/**
	 * id is compared with each Integer after unboxing, so equal values match; a null or empty list
	 * matches nothing.
	 */
	private boolean containsId(int id, List<Integer> idList) {
		if (idList == null || idList.size() == 0) {
			return false;
		}

		boolean contains = false;
		for (int i = 0, size = idList.size(); i < size; i++) {
			if (id == idList.get(i)) {
				contains = true;
				break;
			}
		}

		return contains;
	}

	/**
	 * Counts orders whose state is 20 or 100, the only states toggleChecked and setAllChecked act
	 * on.
	 */
	private int countSelectable(List<OrderItem> items) {
		int count = 0;

		for (OrderItem item : items) {
			if (item.getState() == 20
					|| item.getState() == 100) {
				count += 1;
			}
		}

		return count;
	}

	public int getViewMode() {
		return viewMode;
	}

	public void setViewMode(int mode) {
		// Setting the current mode again does nothing, not even a listener call.
		if (this.viewMode == mode) {
			return;
		}

		this.viewMode = mode;

		switch (mode) {
		// Switching to mode 256 unchecks every selectable item and resets checkedCount to 0.
		case 256:
			setAllChecked(false);
			break;
		case 257:
			notifyDataSetChanged();
			break;
		}

		if (listener != null) {
			listener.onCountChanged(mode, selectableCount, isAllChecked());
		}
	}

	/**
	 * The injected items. And count the selectable item.
	 */
	public void setItems(List<OrderItem> items) {
		// Null is treated as an empty list. selectableCount and checkedCount are recounted.
		if (items == null) {
			items = new ArrayList<OrderItem>();
		}

		this.items = items;
		this.selectableCount = countSelectable(items);
		// checkedCount counts every item in the new list already flagged as checked, whatever its
		// state.
		this.checkedCount = getCheckedItems().size();

		if (listener != null) {
			listener.onCountChanged(viewMode, selectableCount, isAllChecked());
		}

		notifyDataSetChanged();
	}

	/**
	 * Removes from this adapter's list each order of the given list whose id is not in idList.
	 * Both counts drop by one per removed order, regardless of its state or checked flag. With a
	 * null or empty idList, every given order is removed.
	 */
	public void removeItemsNotIn(List<OrderItem> items, List<Integer> idList) {
		for (OrderItem item : items) {
			if (!containsId(item.getId(), idList)) {
				this.items.remove(item);
				selectableCount--;
				checkedCount--;
			}
		}

		if (listener != null) {
			listener.onCountChanged(viewMode, selectableCount, isAllChecked());
		}

		notifyDataSetChanged();
	}

	public void setOnCountChangedListener(OnCountChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * This method would update the checked count.
	 */
	public void setAllChecked(boolean checked) {
		// The count is set straight to 0 or to selectableCount rather than recounted. The listener
		// is not called here, so callers report the change.
		this.checkedCount = 0;

		if (checked) {
			this.checkedCount = this.selectableCount;
		}

		boolean isSomeChecked = false;

		for (OrderItem item : items) {
			if (item.getState() == 20
					|| item.getState() == 100) {
				item.setChecked(checked);
				isSomeChecked = true;
			}
		}

		// No redraw happens when the list holds no selectable item.
		if (isSomeChecked) {
			notifyDataSetChanged();
		}
	}

	public List<OrderItem> getCheckedItems() {
		List<OrderItem> checkedItems = new ArrayList<OrderItem>();

		for (OrderItem item : items) {
			if (item.isChecked()) {
				checkedItems.add(item);
			}
		}

		return checkedItems;
	}

	/**
	 * Changes the mode without clearing checks, redrawing or calling the listener.
	 */
	public void setViewModeSilently(int mode) {
		this.viewMode = mode;
	}

	public void addItems(List<OrderItem> items) {
		if (items == null) {
			items = new ArrayList<OrderItem>();
		}

		this.items.addAll(items);
		// Only the selectable total grows; checkedCount is left as is, so checked flags already
		// set on the new orders are not counted.
		this.selectableCount += countSelectable(items);

		if (listener != null) {
			listener.onCountChanged(viewMode, selectableCount, isAllChecked());
		}

		notifyDataSetChanged();
	}

	/**
	 * Orders in other states are ignored, with no redraw or listener call.
	 */
	public void toggleChecked(int position) {
		OrderItem item = items.get(position);
		if (item.getState() == 20
				|| item.getState() == 100) {
			boolean checked = !item.isChecked();
			item.setChecked(checked);

			if (checked) {
				checkedCount += 1;
			} else {
				checkedCount -= 1;
			}

			notifyDataSetChanged();
			if (listener != null) {
				listener.onCountChanged(viewMode, selectableCount,
						isAllChecked());
			}
		}
	}

	/**
	 * With 3 selectable and 2 checked, the difference is 1 and this returns false; checking the
	 * third makes it 0 and true. With no selectable items it returns true.
	 */
	public boolean isAllChecked() {
		int diff = selectableCount - checkedCount;
		return diff <= 0;
	}

	/**
	 * Recounts only selectable items; checkedCount keeps its running value.
	 */
	public void refreshCounts() {
		this.selectableCount = countSelectable(items);

		if (listener != null) {
			listener.onCountChanged(viewMode, selectableCount, isAllChecked());
		}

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
		ViewHolder h = null;
		OrderItem item = items.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_order_fragment_item, null);

			h = new ViewHolder();
			ViewUtils.inject(h, convertView);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}

		// Check box visibility and state are set on every call because rows are recycled.
		if (viewMode == 256) {
			h.checkBox.setVisibility(View.GONE);
		} else {
			/**
			 * Only items in a checkable state show the check box.
			 */
			if (item.getState() == 20
					|| item.getState() == 100) {
				h.checkBox.setVisibility(View.VISIBLE);
				h.checkBox.setChecked(item.isChecked());
			} else {
				h.checkBox.setVisibility(View.GONE);
			}
		}

		h.rank.setText(item.getRank());
		h.constructionSite.setText(item.getConstructionSite());
		h.number
				.setText(item.getNumber() + context.getString(R.string.M3));
		item.applyStateStyle(h.state);
		h.companyName.setText(item.getConstructionUnit());

		// An order without a production time shows an empty line, so a recycled row does not keep
		// the previous time.
		String text = TextUtils.isEmpty(item.getProductionTime()) ? ""
				: ("生产时间:" + DateUtil.formatDateMinute(item.getProductionTime()));
		h.productionTime.setText(text);

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	class ViewHolder {
		@ViewInject(R.id.order_rank)
		TextView rank;

		@ViewInject(R.id.order_constructionsite)
		TextView constructionSite;

		@ViewInject(R.id.order_number)
		TextView number;

		@ViewInject(R.id.order_state)
		TextView state;

		@ViewInject(R.id.order_company_name)
		TextView companyName;

		@ViewInject(R.id.order_productiontime)
		TextView productionTime;

		@ViewInject(R.id.order_check)
		CheckBox checkBox;
	}
}
