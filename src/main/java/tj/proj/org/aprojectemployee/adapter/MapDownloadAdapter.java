/*
 * Shows offline-map search records as a two-level expandable list: each entry in records is a
 * group row, and its childCities are the child rows. Rows reuse recycled views whose holders are
 * filled by xUtils annotation injection, and each row's download view carries its record's cityID
 * as a tag. A tap on that view goes through ProvinceClickListener or CityClickListener, which read
 * the tag and call the CityActionListener given to setActionListener. setRecords replaces the data
 * as a whole.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.R;

public class MapDownloadAdapter extends BaseExpandableListAdapter{
    private Context context;
    private List<MKOLSearchRecord> records;
    private MKOfflineMap offlineMap = null;
    /**
     * Package-visible so the click listeners can reach it; while null, taps are ignored.
     */
    CityActionListener actionListener;

    public MapDownloadAdapter(Context context, MKOfflineMap offlineMap) {
        this.context = context;
        this.offlineMap = offlineMap;
        this.records = new ArrayList<MKOLSearchRecord>();
    }

    /**
     * Sizes below 1 MiB are shown in whole kilobytes, truncated: 524288 gives "512K", and anything
     * under 1024 gives "0K". Larger sizes get one decimal in megabytes: 3500000 gives "3.3M".
     */
    private String formatSize(int size) {
        if(size < 1024 * 1024) {
            return String.format("%dK", size / 1024);
        }
        return String.format("%.1fM", size / (1024.0 * 1024.0));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildRecord(groupPosition, childPosition);
    }

    public MKOLSearchRecord getGroupRecord(int groupPosition) {
        return records.get(groupPosition);
    }

    public MKOLSearchRecord getChildRecord(int groupPosition, int childPosition) {
        return records.get(groupPosition).childCities.get(childPosition);
    }

    /**
     * Replaces the list reference rather than copying it, then redraws. The constructor starts
     * with an empty list, so counts are 0 before the first call.
     */
    public void setRecords(List<MKOLSearchRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    public void setActionListener(CityActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View cview, ViewGroup parent) {
        CityViewHolder holder = null;
        // Only a fresh view is inflated and injected; a recycled view already carries its
        // CityViewHolder as its tag.
        if(cview == null) {
            holder = new CityViewHolder();
            cview = LayoutInflater.from(context).inflate(R.layout.listview_map_download_city, null);
            ViewUtils.inject(holder, cview);
            cview.setTag(holder);
        } else {
            holder = (CityViewHolder) cview.getTag();
        }

        MKOLSearchRecord record = records.get(groupPosition).childCities.get(childPosition);
        holder.cityNameView.setText(record.cityName);
        holder.sizeView.setText(formatSize(record.size));
        // Records with cityType 1 hide the download view but keep its space, because INVISIBLE,
        // unlike GONE, still lays the view out.
        if(record.cityType == 1) {
            holder.downloadView.setVisibility(View.INVISIBLE);
        } else {
            holder.downloadView.setVisibility(View.VISIBLE);
        }
        // Both the tag and the listener are reset on every bind, so a recycled view reports the id
        // of the record it now shows.
        holder.downloadView.setTag(record.cityID);
        holder.downloadView.setOnClickListener(new CityClickListener(MapDownloadAdapter.this));

        return cview;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A record with no childCities list counts as having zero children rather than failing.
        List<MKOLSearchRecord> cRecords = records.get(groupPosition).childCities;
        return cRecords == null ? 0 : cRecords.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupRecord(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return records.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View gview, ViewGroup parent) {
        MKOLSearchRecord record = getGroupRecord(groupPosition);

        ProvinceViewHolder holder = null;
        if(gview == null) {
            holder = new ProvinceViewHolder();
            gview = LayoutInflater.from(context).inflate(R.layout.listview_map_download_province, null);
            ViewUtils.inject(holder, gview);
            gview.setTag(holder);
        } else {
            holder = (ProvinceViewHolder) gview.getTag();
        }

        String sizeStr = formatSize(record.size);
        holder.provinceNameView.setText(record.cityName);
        holder.sizeView.setText(sizeStr);
        if(record.cityType == 1) {
            holder.downloadView.setVisibility(View.INVISIBLE);
        } else {
            holder.downloadView.setVisibility(View.VISIBLE);
        }
        // ProvinceClickListener reads this tag, so group and child taps both end in onCityClick.
        holder.downloadView.setTag(record.cityID);
        holder.downloadView.setOnClickListener(new ProvinceClickListener(MapDownloadAdapter.this));

        return gview;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Child rows never become selected; the only tap handling is on their download views.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public class ProvinceViewHolder {
        @ViewInject(R.id.listview_map_dl_name_text)
        public TextView provinceNameView;
        @ViewInject(R.id.listview_map_dl_size_text)
        public TextView sizeView;
        @ViewInject(R.id.listview_map_dl_download_text)
        public TextView downloadView;
    }

    public class CityViewHolder implements Serializable{
        @ViewInject(R.id.listview_map_dl_city_text)
        public TextView cityNameView;
        @ViewInject(R.id.listview_map_dl_size_text)
        public TextView sizeView;
        @ViewInject(R.id.listview_map_dl_load_text)
        public TextView downloadView;
    }

    /**
     * Receives the cityID of whichever group or child row's download view was tapped.
     */
    public interface CityActionListener {
        void onCityClick(int id);
    }
}
