/*
 * Feeds an expandable list of provinces, with their cities as children. Groups come from the
 * provinces list, which starts empty. A province's cities are loaded lazily through the
 * CityProvider the first time its child count is asked for, then cached on the Province object.
 * getChild, getChildId and getChildView read that cached list directly, so they depend on
 * getChildrenCount having filled it. Both row kinds are recycled through xUtils-injected holders.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.model.Province;
import tj.proj.org.aprojectemployee.model.Region2;

public class MapDownLoadAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<Province> provinces;
	private CityProvider cityProvider;

	public MapDownLoadAdapter(Context context) {
		this.context = context;
		this.provinces = new ArrayList<Province>();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return provinces.get(groupPosition).getCityList().get(childPosition);
	}

	/**
	 * The city code serves as the child id; since hasStableIds returns true, a city's code must
	 * not change.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return provinces.get(groupPosition).getCityList().get(childPosition)
				.getCode();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		CityViewHolder holder = null;

		if (convertView == null) {
			holder = new CityViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_map_download_city, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (CityViewHolder) convertView.getTag();
		}

		Region2 city = provinces.get(groupPosition).getCityList()
				.get(childPosition);
		holder.cityText.setText(city.getName());

		return convertView;
	}

	/**
	 * Take a province with no city list and a provider that returns five cities: the list is
	 * stored on the province and 5 is returned. If the provider is absent or returns null, the
	 * count is 0 and the provider is asked again next time.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		List<Region2> cities = provinces.get(groupPosition).getCityList();
		int count = 0;

		if (cities == null) {
			// Cities not loaded yet: ask the provider and cache them on the province
			if (cityProvider != null) {
				Province province = (Province) getGroup(groupPosition);
				cities = cityProvider.loadCities(province.getId());

				if (cities != null) {
					province.setCityList(cities);
					count = cities.size();
				}
			}
		} else {
			count = cities.size();
		}

		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return provinces.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return provinces == null ? 0 : provinces.size();
	}

	/**
	 * The province id is the group id and also the key passed to the provider.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return provinces.get(groupPosition).getId();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ProvinceViewHolder holder = null;

		if (convertView == null) {
			holder = new ProvinceViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_map_download_province, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ProvinceViewHolder) convertView.getTag();
		}

		holder.nameText.setText(provinces.get(groupPosition).getName());

		return convertView;
	}

	/**
	 * Declares that group and child ids keep identifying the same province or city across data
	 * changes.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ProvinceViewHolder {
		@ViewInject(R.id.listview_map_dl_name_text)
		TextView nameText;
	}

	class CityViewHolder {
		@ViewInject(R.id.listview_map_dl_city_text)
		TextView cityText;
	}

	/**
	 * Supplies a province's cities by province id; returning null leaves the province unloaded.
	 */
	public interface CityProvider {
		List<Region2> loadCities(int provinceId);
	}
}
