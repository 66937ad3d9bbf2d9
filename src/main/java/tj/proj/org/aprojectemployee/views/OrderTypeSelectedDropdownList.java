/*
 * Filter bar with two tabs, order status and time, above a container for the main list.
 * Constructors load status labels, status codes and time labels from resources, then inflate the
 * shared dropdown layout, hide its third tab and wire the tabs. A tab click either closes the
 * dropdown or selects that tab alone. It then fills the shared adapter with that tab's items and
 * the index kept in the tab's tag. Item clicks go to OrderTypeItemClickListener, built with this
 * view, which can reach the package-visible tabs, list and menu listener. The listener type comes
 * from CompanyTypeSelectedDropdownList.
 */
package tj.proj.org.aprojectemployee.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.adapter.DropMenuListAdapter;

public class OrderTypeSelectedDropdownList extends RelativeLayout implements View.OnClickListener {

	private FrameLayout                            listContainer;
	private String[]                              statusItems;
	private String[]                              timeItems;
	private int[]                                 statusCodes;
	ListView                                      dropdownListView;
	private DropMenuListAdapter                   adapter;
	TextView                                      tabViews[];
	CompanyTypeSelectedDropdownList.OnDropdownMenuListener menuClickListener;

	public OrderTypeSelectedDropdownList(Context context, AttributeSet attrs) {
		super(context, attrs);
		statusItems = context.getResources().getStringArray(R.array.spinner_order_status);
		statusCodes = getContext().getResources().getIntArray(R.array.spinner_order_status_code);
		timeItems = getContext().getResources().getStringArray(R.array.spinner_order_time);
		initViews();

	}

	public OrderTypeSelectedDropdownList(Context context, CompanyTypeSelectedDropdownList.OnDropdownMenuListener listener) {
		super(context);
		statusItems = context.getResources().getStringArray(R.array.spinner_order_status);
		statusCodes = getContext().getResources().getIntArray(R.array.spinner_order_status_code);
		timeItems = getContext().getResources().getStringArray(R.array.spinner_order_time);
		menuClickListener = listener;
		initViews();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dropdown_menu_company_type, this);
		adapter = new DropMenuListAdapter(getContext());

		// Order matters: index 0 is the status tab (city id) and index 1 is the time tab (etp id).
		tabViews = new TextView[]{null, null};
		tabViews[0] = (TextView) view.findViewById(R.id.dropdwon_menu_city_tab);
		tabViews[1] = (TextView) view.findViewById(R.id.dropdwon_menu_etp_tab);
		// The layout has a third tab, which this bar never uses.
		view.findViewById(R.id.dropdwon_menu_sort_tab).setVisibility(View.GONE);

		dropdownListView = (ListView) view.findViewById(R.id.dropdwon_menu_item_listview);
		listContainer = (FrameLayout) view.findViewById(R.id.dropdwon_menu_listview_container);

		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setOnClickListener(this);
			tabViews[i].setSelected(false);
		}
		// Both arrays must be non-empty. Their first entries are the initial labels, matching the
		// default index 0.
		tabViews[0].setText(statusItems[0]);
		tabViews[1].setText(timeItems[0]);
		dropdownListView.setAdapter(adapter);
		dropdownListView.setOnItemClickListener(new OrderTypeItemClickListener(this));
	}

	/**
	 * 收起下拉选项
	 */
	public void collapse() {
		// Clears every tab and hides the dropdown list. The container and its list are untouched.
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setSelected(false);
		}
		if (dropdownListView.getVisibility() == View.VISIBLE) {
			dropdownListView.setVisibility(View.GONE);
		}
	}

	/**
	 * 添加菜单主体部分的View
	 *
	 * @param listView
	 *
	 */
	public void addListView(PullToRefreshListView listView) {
		// Index 0 makes the list the container's first child, so children already in the
		// FrameLayout draw on top of it.
		listContainer.addView(listView, 0);// 把ListView放到下拉菜单容器中
	}

	/**
	 * return statusItems
	 */
	public String[] getStatusItem() {
		// Returns the array itself, so a caller's edits change the labels this bar uses.
		return this.statusItems;
	}

	/**
	 * return TimeItems
	 */
	public String[] getTimeItem() {
		return this.timeItems;
	}

	@Override
	public void onClick(View v) {
		// Clicking the open tab again closes the dropdown.
		if (v.isSelected()) {// 如果已经被选择,再次点击后下拉菜单消失
			v.setSelected(false);
			dropdownListView.setVisibility(View.GONE);

		} else {// 改变了选项
			for (int i = 0; i < tabViews.length; i++) {// 重置其他选项为未选中
				tabViews[i].setSelected(false);
			}
			v.setSelected(true);
			dropdownListView.setVisibility(View.VISIBLE);
			switch (v.getId()) {
			case R.id.dropdwon_menu_city_tab:
				Object tagObj = tabViews[0].getTag();
				// The tag holds the last chosen row as an Integer. With no tag, row 0 is used, and
				// a non-Integer tag throws ClassCastException. For example, tag 2 highlights the
				// third row.
				int index = (tagObj != null ? ((Integer) tagObj) : 0);
				adapter.setSelectedIndex(index);
				// The status tab passes its codes and the time tab passes null. The trailing 7 or
				// 8 is passed to the adapter for it to interpret.
				adapter.setItemsFromArrays(statusItems, statusCodes,7);
				break;
			case R.id.dropdwon_menu_etp_tab:
				tagObj = tabViews[1].getTag();
				index = (tagObj != null ? ((Integer) tagObj) : 0);
				adapter.setSelectedIndex(index);
				adapter.setItemsFromArrays(timeItems,null,8);
				break;
			}
		}
	}

	/**
	 * The attrs constructor leaves the listener null until this is called. Here it replaces one
	 * given to the other constructor.
	 */
	public void setOnMenuClickListener(CompanyTypeSelectedDropdownList.OnDropdownMenuListener menuClickListener) {
		this.menuClickListener = menuClickListener;
	}
}
