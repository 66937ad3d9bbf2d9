/*
 * Provides a filter bar of three tabs (location, enterprise type and sort order) that share one
 * dropdown list and one adapter, and reports each choice through
 * OnDropdownMenuListener.onFilterSelected with filter type 0 for location, 1 for enterprise type
 * and 2 for sort. A tab click fills the list for that tab in onClick. An item click is routed by
 * the item's Region2 type in onItemClick: province and city picks drill down a level through
 * loadItems, and the other types close the list. initData must run before any tab is opened,
 * because it creates the city database manager and the enterprise type list that both paths read.
 * attachListView must run before setAdapter.
 */
package tj.proj.org.aprojectemployee.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.model.Category;
import tj.proj.org.aprojectemployee.model.Region2;
import tj.proj.org.aprojectemployee.adapter.DropMenuListAdapter;
import tj.proj.org.aprojectemployee.database.CitysDBManager;
import tj.proj.org.aprojectemployee.database.impl.IDictionaryImpl;

public class CompanyTypeSelectedDropdownList extends RelativeLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * The city, enterprise type and sort tabs, in that order; index 0 also shows the chosen place
	 * name, while indexes 1 and 2 keep the selected list index in their plain tag.
	 */
	private TextView[] tabs;

	private FrameLayout listContainer;
	
	private PullToRefreshListView pullToRefreshListView;
	ListView listView;

	/**
	 * Province, city and zone labels inside the location container; each keeps its chosen Region2
	 * in its plain tag and a code under province_city_zone_position_tag, which syncListSelection
	 * reads back as the list index to highlight.
	 */
	TextView[] locationTabs;
	DropMenuListAdapter menuAdapter;

	private RelativeLayout locationContainer;

	List<Region2> items = new ArrayList<Region2>();

	/**
	 * Built by getEnterpriseType with the all-enterprises entry at index 0, so index 0 serves as
	 * the default label and the fallback in setEnterpriseType.
	 */
	private List<Region2> enterpriseTypes;
	private String[] sortItems = { "默认排序", "销量最高", "评价最高", "距离最近" };
	private int selectedColor = Color.parseColor("#FF31B3E2");
	private int normalColor = Color.parseColor("#FF666666");
	/**
	 * The location level whose children are listed when the city tab opens; null until a place is
	 * picked or selectCity finds a city.
	 */
	Region2 currentFilter;
	/** 城镇筛选条目加载器 */
	private CitysDBManager cityDbManager;
	/** 条目点击监听器 */
	private OnDropdownMenuListener menuClickListener;
	/** 城镇点击监听器 */
	private OnClickListener locationClickListener = new CompanyTypeClickListener(this);

	public interface OnDropdownMenuListener {
		
		void onTabClicked();
		
		/**
		 * 筛选条件变更响应
		 * 
		 * @param filterType
		 *            筛选类型
		 * @param value
		 *            分类的筛选条件
		 * @param valueType
		 *            值的筛选条件
		 * @param index
		 *            大类索引
		 */
		void onFilterSelected(int filterType, int value, int valueType,
				int index);
	}

	public CompanyTypeSelectedDropdownList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public CompanyTypeSelectedDropdownList(Context context, OnDropdownMenuListener listener) {
		super(context);
		initViews();
		this.menuClickListener = listener;
	}

	/**
	 * Type 3 gives all provinces, 4 the cities under parentId and 5 the zones under parentId; any
	 * other type returns null. Needs cityDbManager, which only initData creates.
	 */
	final List<Region2> loadItems(int parentId, int parentType) {
		List<Region2> regions = null;
		switch (parentType) {
		case 3:
			regions = cityDbManager.getProvinces();
			break;
		case 4:
			regions = cityDbManager.getCities(parentId);
			break;
		case 5:
			regions = cityDbManager.getZones(parentId);
			break;
		default:
			break;
		}
		return regions;
	}

	/**
	 * Handles the all option at a location level: type 3 resets the province label and city tab to
	 * nationwide, while 4 and 5 clear the position tag of the level being reset and show the
	 * parent level's name on the city tab. value is the clicked list position and index is the
	 * current filter code.
	 */
	private void applySelection(int type, int value, int index) {
		switch (type) {
		case 3:
			if (menuClickListener != null) {
				menuClickListener.onFilterSelected(0, value, 0, -1);
			}
			locationTabs[0].setText("全国");
			locationTabs[0]
					.setTag(R.id.province_city_zone_position_tag, Integer.valueOf(0));
			tabs[0].setText("全国");
			tabs[0].setTextColor(normalColor);

			break;

		case 4:
			if (menuClickListener != null) {
				menuClickListener.onFilterSelected(0, value,
						3, index);
			}
			locationTabs[1].setText("全部");
			locationTabs[1]
					.setTag(R.id.province_city_zone_position_tag, Integer.valueOf(0));
			tabs[0].setText(locationTabs[0].getText());
			break;

		case 5:
			if (menuClickListener != null) {
				menuClickListener.onFilterSelected(0, value,
						4, index);
			}
			locationTabs[2]
					.setTag(R.id.province_city_zone_position_tag, Integer.valueOf(0));
			tabs[0].setText(locationTabs[1].getText());
			break;
		default:
			break;
		}
	}

	/**
	 * Children of locationContainer from the second up to the one before last become locationTabs
	 * 0 to 2, so the layout needs one leading child (which still gets the location click listener)
	 * and one trailing child around the three labels.
	 */
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.dropdown_menu_company_type, this);

		tabs = new TextView[3];
		tabs[0] = (TextView) view.findViewById(R.id.dropdwon_menu_city_tab);
		tabs[1] = (TextView) view.findViewById(R.id.dropdwon_menu_etp_tab);
		tabs[2] = (TextView) view.findViewById(R.id.dropdwon_menu_sort_tab);
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setOnClickListener(this);
			tabs[i].setSelected(false);
		}
		locationTabs = new TextView[3];
		locationContainer = (RelativeLayout) view
				.findViewById(R.id.dropdwon_menu_location_container);
		listContainer = (FrameLayout) view.findViewById(R.id.dropdwon_menu_listview_container);
		for (int i = 0; i < locationContainer.getChildCount() - 1; i++) {
			View tabView = locationContainer.getChildAt(i);
			tabView.setOnClickListener(locationClickListener);
			if (i > 0) {
				locationTabs[i - 1] = (TextView) tabView;
			}
		}

		listView = (ListView) view.findViewById(R.id.dropdwon_menu_item_listview);

		listView.setOnItemClickListener(this);

		menuAdapter = new DropMenuListAdapter(getContext());
		listView.setAdapter(menuAdapter);
	}

	/**
	 * Highlights the stored entry for the current level: type 3 reads the province label's tag, 4
	 * the city label's and 5 the zone label's, using 0 when no tag is set; any other type selects
	 * 0. currentFilter must be non-null here.
	 */
	final void syncListSelection() {
		switch (currentFilter.getType()) {
		case 3:
			Object tag = locationTabs[0].getTag(R.id.province_city_zone_position_tag);
			menuAdapter.setSelectedIndex( tag == null ? 0 : (Integer) tag);
			break;
		case 4:
			tag = locationTabs[1].getTag(R.id.province_city_zone_position_tag);
			menuAdapter.setSelectedIndex( tag == null ? 0 : (Integer) tag);
			break;
		case 5:
			tag = locationTabs[2].getTag(R.id.province_city_zone_position_tag);
			menuAdapter.setSelectedIndex( tag == null ? 0 : (Integer) tag);
			break;
		default:
			menuAdapter.setSelectedIndex( 0);
			break;
		}
	}

	/**
	 * Each CompanyType entry becomes a type 2 Region2 whose code is parsed as an int, so a
	 * non-numeric code throws NumberFormatException. The all-enterprises item with code 0 is
	 * inserted at the front after the loop.
	 */
	private void getEnterpriseType() {
		enterpriseTypes = new ArrayList<Region2>();
		IDictionaryImpl dictionary = new IDictionaryImpl(getContext());
		List<Category> companyTypes = dictionary
				.queryByType("CompanyType");
		for (Category category : companyTypes) {
			int code = Integer.parseInt(category.getCode());
			enterpriseTypes.add(new Region2(category.getName(), code, -1,
					2));
		}
		enterpriseTypes.add(0, new Region2("所有企业", 0, -1, 2));
	}

	/**
	 * 选择城市
	 * 
	 * @return 城市的编码，未找到时为 -1
	 */
	public int selectCity(int baiduId) {
		// A non-positive id or an unknown city leaves every label untouched and returns -1. A
		// found city fills the city tab and city label, and its parent code is used to look up and
		// fill the province label.
		int ret = -1;
		if (baiduId > 0) {
			currentFilter = cityDbManager.getCityByBaiduId(baiduId);
			if (currentFilter != null) {
				tabs[0].setTextColor(selectedColor);
				locationTabs[1].setText(currentFilter.getName());
				locationTabs[1].setTag(currentFilter);
				locationTabs[1].setTag(R.id.province_city_zone_position_tag,
						Integer.valueOf(currentFilter.getCode()));
				tabs[0].setText(currentFilter.getName());
				Region2 province = cityDbManager
						.getProvinceBySort(currentFilter.getParentCode());
				if (province != null) {
					locationTabs[0].setText(province.getName());
					locationTabs[0].setTag(province);
					locationTabs[0].setTag(R.id.province_city_zone_position_tag,
							Integer.valueOf(province.getCode()));
				}
				ret = currentFilter.getCode();
			}
		}
		return ret;
	}

	/**
	 * Closes the open dropdown and clears every tab's selected state without notifying the
	 * listener.
	 */
	public void collapse() {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(false);
		}
		locationContainer.setVisibility(GONE);
		listView.setVisibility(GONE);
	}

	public void attachListView(PullToRefreshListView listView) {
		this.pullToRefreshListView = listView;
		// Index 0 places the list beneath the dropdown views that the FrameLayout draws after it,
		// so the menus open over the results.
		this.listContainer.addView(listView, 0);
	}
	
	/**
	 * Builds enterpriseTypes and cityDbManager, then resets the three tab labels to their first
	 * option.
	 */
	public void initData() {
		getEnterpriseType();
		cityDbManager = new CitysDBManager(getContext());
		tabs[0].setText("全国");
		tabs[1].setText(enterpriseTypes.get(0).getName());
		tabs[2].setText(sortItems[0]);
	}

	
	/**
	 * 由外部传入企业类型数据
	 * 
	 * @param code
	 *            企业类型编码
	 */
	public void setEnterpriseType(int code) {
		// Falls back to the all-enterprises entry when no type has this code.
		Region2 curtype = null;
		for (Region2 region : enterpriseTypes) {
			if (region.getCode() == code) {
				curtype = region;
				break;
			}
		}
		if (curtype == null) {
			curtype = enterpriseTypes.get(0);
		}
		// The code is stored as the tag that onClick later uses as the list index to highlight.
		// The label changes only when the code also lies between 0 and size-1 (for example, code 3
		// with five types), and code 0 keeps the normal colour.
		tabs[1].setTag(Integer.valueOf(code));
		if (code >= 0 && code < enterpriseTypes.size()) {

			tabs[1].setText(curtype.getName());
			if (code != 0) {
				tabs[1].setTextColor(selectedColor);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		// The listener hears every tab click, including one that closes the list.
		if ( menuClickListener != null ) {
			menuClickListener.onTabClicked();
		}
		// Clicking the already open tab closes the list; any other tab first deselects all tabs so
		// that only one stays open.
		if (v.isSelected()) {
			v.setSelected(false);
			listView.setVisibility(GONE);
			locationContainer.setVisibility(GONE);
		} else {
			for (int i = 0; i < tabs.length; i++) {
				tabs[i].setSelected(false);
			}
			v.setSelected(true);
			listView.setVisibility(VISIBLE);
			switch (v.getId()) {
			case R.id.dropdwon_menu_city_tab:
				// Without a chosen place the list starts from the provinces; otherwise it shows
				// the children of the last chosen level and restores that level's highlight.
				if (currentFilter == null) {
					menuAdapter.setSelectedIndex( 0);
					menuAdapter.setItemsWithAllOption(loadItems(-1, 3));
				} else {
					menuAdapter.setItemsWithAllOption(loadItems(
							currentFilter.getCode(), currentFilter.getType()));
					syncListSelection();
				}
				
				listView.setSelection(0);
				locationContainer.setVisibility(VISIBLE);
				break;
			case R.id.dropdwon_menu_etp_tab:
				locationContainer.setVisibility(GONE);
				menuAdapter.replaceItems(enterpriseTypes);
				// The tag holds either the list position stored on the last pick or the code
				// passed to setEnterpriseType; with no tag, 0 highlights all enterprises.
				Object tag = tabs[1].getTag();
				int selectEnterpriseType = tag == null ? 0
						: ((Integer) tag).intValue();
				menuAdapter.setSelectedIndex( selectEnterpriseType);
				listView.setSelection(0);
				break;
			case R.id.dropdwon_menu_sort_tab:
				locationContainer.setVisibility(GONE);
				menuAdapter.setItemsFromArrays(sortItems, null, 1);
				Object tag2 = tabs[2].getTag();
				int selectedSortIdx =tag2 == null ? 0 : ((Integer) tag2).intValue();
				menuAdapter.setSelectedIndex( selectedSortIdx);
				listView.setSelection(0);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item's Region2 type decides the action: 0 is the all option, 1 a sort choice, 2 an
		// enterprise type, and 4, 5 and 6 fill the province, city and zone labels. Only 4 and 5
		// break out of the switch to load the next level; every other case returns.
		final Region2 selectedItem = (Region2) parent
				.getItemAtPosition(position);
		switch (selectedItem.getType()) {
		case 0:

			for (int i = 0; i < tabs.length; i++) {
				tabs[i].setSelected(false);
			}
			listView.setVisibility(GONE);
			// With no previous level the filter becomes a type 3 region, so choosing the all
			// option resets to nationwide.
			if (currentFilter != null) {
				currentFilter = new Region2(selectedItem,
						currentFilter.getType(), currentFilter.getCode());
			} else {
				currentFilter = new Region2(3);
			}
			locationContainer.setVisibility(GONE);
			applySelection(currentFilter.getType(), position,
					currentFilter.getCode());
			return;
		case 1:
			if (menuClickListener != null) {
				// A sort choice reports its list position as the value, while an enterprise type
				// reports its item code.
				menuClickListener.onFilterSelected(2, position, -1, -1);
			}
			if (position != 0) {
				tabs[2].setTextColor(selectedColor);
			} else {
				tabs[2].setTextColor(normalColor);
			}
			tabs[2].setTag(Integer.valueOf(position));
			tabs[2].setSelected(false);
			tabs[2].setText(selectedItem.getName());

			listView.setVisibility(GONE);
			return;
		case 2:
			if (menuClickListener != null) {
				menuClickListener.onFilterSelected(1,
						selectedItem.getCode(), -1, -1);
			}
			if (position != 0) {
				tabs[1].setTextColor(selectedColor);
			} else {
				tabs[1].setTextColor(normalColor);
			}
			tabs[1].setTag(Integer.valueOf(position));
			tabs[1].setSelected(false);
			tabs[1].setText(selectedItem.getName());

			listView.setVisibility(GONE);
			return;
		case 4:
			locationTabs[0].setTag(selectedItem);
			locationTabs[0].setTag(R.id.province_city_zone_position_tag,
					Integer.valueOf(selectedItem.getCode()));
			locationTabs[0].setText(selectedItem.getName());
			break;
		case 5:
			locationTabs[1].setTag(selectedItem);
			locationTabs[1].setTag(R.id.province_city_zone_position_tag,
					Integer.valueOf(selectedItem.getCode()));
			locationTabs[1].setText(selectedItem.getName());
			break;
		case 6:
			if (menuClickListener != null) {
				// A zone is the last level, so it reports filter type 0 with value type 5 and
				// closes the menus instead of loading children.
				menuClickListener.onFilterSelected(0, position,
						5, selectedItem.getCode());
			}
			listView.setVisibility(GONE);
			tabs[0].setSelected(false);
			locationContainer.setVisibility(GONE);
			locationTabs[2].setTag(selectedItem);
			locationTabs[2].setTag(R.id.province_city_zone_position_tag,
					Integer.valueOf(selectedItem.getCode()));
			tabs[0].setTextColor(selectedColor);
			tabs[0].setText(selectedItem.getName());
			return;
		default:
			return;
		}
		// 省、市被选中后加载下一级列表
		menuAdapter.setSelectedIndex( 0);
		menuAdapter.setItemsWithAllOption(loadItems(
				selectedItem.getCode(), selectedItem.getType()));
		listView.setSelection(0);
		tabs[0].setTextColor(selectedColor);
		tabs[0].setText(selectedItem.getName());
		// Remembered so that the next city tab click reopens this level's children.
		currentFilter = selectedItem;
	}

	/**
	 * 设置列表适配器
	 * 
	 * @param adapter
	 *            适配器
	 */
	public void setAdapter(BaseAdapter adapter) {

		if (adapter != null) {
			// A null adapter is ignored. pullToRefreshListView stays null until attachListView
			// runs.
			pullToRefreshListView.setAdapter(adapter);
		}
	}

	/**
	 * 设置条件改变监听器
	 * 
	 * @param l
	 *            监听器
	 */
	public void setOnMenuClickListener(OnDropdownMenuListener l) {
		this.menuClickListener = l;
	}

}
