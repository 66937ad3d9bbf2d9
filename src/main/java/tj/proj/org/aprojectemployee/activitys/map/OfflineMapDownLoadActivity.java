/*
 * Lists Baidu offline-map cities and manages their map downloads through MKOfflineMap. onCreate
 * creates and initialises offlineMap, and initViews then fills the hot-city list, the all-city
 * list and the adapter for locally held maps from it. The button handlers read a city id from
 * cityIdView, which search fills when a query matches exactly one city, and start, pause or remove
 * that city's package; each handler ends by reloading updateInfos through refreshLocalMaps.
 * onGetOfflineMapState receives progress events and refreshes the same list, and onPause pauses
 * the selected city's download while it is running.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;

import java.util.ArrayList;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;

/**
 * 离线地图下载管理
 */

public class OfflineMapDownLoadActivity extends CommonActivity implements MKOfflineMapListener{

    /**
     * Holds the selected city id as text; start, stop, remove and onPause read it back with
     * Integer.parseInt.
     */
    private TextView cityIdView;
    private EditText cityInput;
    private TextView stateView;
    MKOfflineMap offlineMap = null;
    /**
     * Local map records shown by LocalMapAdapter; a null result from the SDK is replaced with an
     * empty list, so getCount always has a list to size.
     */
    private ArrayList<MKOLUpdateElement> updateInfos = null;
    private LocalMapAdapter localMapAdapter = null;

    /**
     * 初始化界面
     */
    private void initViews() {
        cityIdView = (TextView) findViewById(R.id.cityid);
        cityInput = (EditText) findViewById(R.id.city);
        stateView = (TextView) findViewById(R.id.state);
        // 获取热门城市列表
        ListView hotCityListView = (ListView) findViewById(R.id.hotcitylist);
        ArrayList<String> hotCities = new ArrayList<String>();
        // 获取热门城市信息
        ArrayList<MKOLSearchRecord> records = offlineMap.getHotCityList();
        if (records != null) {
            for (MKOLSearchRecord r : records) {
                // Each row reads name(id)   --size; for example, a size of 2621440 is shown as
                // 2.5M.
                hotCities.add(r.cityName + "(" + r.cityID + ")"  + "   --" + formatSize(r.size));
            }
        }
        ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, hotCities);
        // 将热门城市放置到热门城市列表中
        hotCityListView.setAdapter(aAdapter);
        // 获取所有城市信息
        ListView allCityListView = (ListView) findViewById(R.id.allcitylist);
        ArrayList<String> allCities = new ArrayList<String>();
        records = offlineMap.getOfflineCityList();
        if (records != null) {
            for (MKOLSearchRecord r : records) {
                allCities.add(r.cityName + "(" + r.cityID + ")"  + "   --" + formatSize(r.size));
            }
        }
        //将所有离线地图城市信息归置到一个列表中
        ArrayAdapter<String> allAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, allCities);
        allCityListView.setAdapter(allAdapter);

        LinearLayout v = (LinearLayout) findViewById(R.id.citylist_layout);
        LinearLayout w = (LinearLayout) findViewById(R.id.localmap_layout);
        // The city list panel starts visible and the local map panel starts hidden.
        w.setVisibility(View.GONE);
        v.setVisibility(View.VISIBLE);
        // 获取地图列表数据
        updateInfos = offlineMap.getAllUpdateInfo();
        if (updateInfos == null) {
            updateInfos = new ArrayList<MKOLUpdateElement>();
        }
        ListView localMapList = (ListView) findViewById(R.id.localmaplist);
        localMapAdapter = new LocalMapAdapter();
        localMapList.setAdapter(localMapAdapter);

    }

    /**
     * 地图列表的适配器
     */
    public class LocalMapAdapter extends BaseAdapter {
        final OfflineMapDownLoadActivity outer = OfflineMapDownLoadActivity.this;
        /**
         * ratio is shown as a percentage, and the display button is enabled only when it equals
         * 100.
         */
        void bindItemView(View view, MKOLUpdateElement e) {
            Button stat = (Button) view.findViewById(R.id.display);
            Button remove = (Button) view.findViewById(R.id.remove);

            TextView title = (TextView) view.findViewById(R.id.title);
            TextView update = (TextView) view.findViewById(R.id.update);
            TextView ratio = (TextView) view.findViewById(R.id.ratio);
            ratio.setText(e.ratio + "%");
            title.setText(e.cityName);
            if (e.update) {
                update.setText("可更新");
            } else {
                update.setText("最新");
            }
            if (e.ratio != 100) {
                stat.setEnabled(false);
            } else {
                stat.setEnabled(true);
            }
            // Each bind attaches a new RemoveMapListener for this row's element.
            remove.setOnClickListener(new RemoveMapListener(this,e));
        }

        @Override
        public int getCount() {
            return updateInfos.size();
        }

        @Override
        public Object getItem(int index) {
            return updateInfos.get(index);
        }

        @Override
        public long getItemId(int index) {
            // The list position serves as the item id.
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup arg2) {
            MKOLUpdateElement e = (MKOLUpdateElement) getItem(index);
            // A new row is inflated on every call; the recycled view argument is overwritten, not
            // reused.
            view = View.inflate(OfflineMapDownLoadActivity.this,
                    R.layout.offline_localmap_list_buttons, null);
            bindItemView(view, e);
            return view;
        }
    }

    /**
     * Sizes below 1048576 are shown as whole kilobytes using integer division, so 524288 gives
     * 512K and 1000 gives 0K; larger sizes are divided by 1048576.0 with one decimal, so 3145728
     * gives 3.0M.
     */
    public String formatSize(int size) {
        String fileSize = "";
        if (size < 1024 * 1024) {
            fileSize = String.format("%dK", size / 1024);
        } else {
            double temp = size / 1048576.0;
            fileSize = String.format("%.1fM", temp);
        }
        return fileSize;
    }

    /**
     * Shows only the city list panel; the view argument is not read.
     */
    public void clickCityListButton(View view) {
        LinearLayout v = (LinearLayout) findViewById(R.id.citylist_layout);
        LinearLayout w = (LinearLayout) findViewById(R.id.localmap_layout);
        w.setVisibility(View.GONE);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * The view argument is unused, which is why start can pass null.
     */
    public void clickLocalMapListButton(View view) {
        LinearLayout v = (LinearLayout) findViewById(R.id.citylist_layout);
        LinearLayout w = (LinearLayout) findViewById(R.id.localmap_layout);
        w.setVisibility(View.VISIBLE);
        v.setVisibility(View.GONE);
    }

    /**
     * Reloads the list from the SDK instead of editing it in place, then tells the adapter to
     * redraw.
     */
    public void refreshLocalMaps() {
        updateInfos = offlineMap.getAllUpdateInfo();
        if (updateInfos == null) {
            updateInfos = new ArrayList<MKOLUpdateElement>();
        }
        localMapAdapter.notifyDataSetChanged();
    }

    public void importFromSDCard(View view) {
        // importOfflineData returns the number of packages imported; zero selects the not-imported
        // message.
        int num = offlineMap.importOfflineData();
        String msg = "";
        if (num == 0) {
            msg = "没有导入离线包，这可能是离线包放置位置不正确，或离线包已经导入过";
        } else {
            msg = String.format("成功导入 %d 个离线包，可以在下载管理查看", num);
        }
        Toast.makeText(OfflineMapDownLoadActivity.this, msg, Toast.LENGTH_SHORT).show();
        refreshLocalMaps();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);

        // offlineMap must be initialised, with this activity as its listener, before initViews
        // queries it for the city lists.
        offlineMap = new MKOfflineMap();
        offlineMap.init(this);
        initViews();

    }

    @Override
    protected void onDestroy() {
        offlineMap.destroy();
        super.onDestroy();
    }

    @Override
    public void onGetOfflineMapState(int type, int state) {
        // According to the case comments, type 0 is a progress update where state is the city id
        // passed to getUpdateInfo, and type 6 reports added maps, where state is only logged as a
        // count.
        switch (type) {
            case 0: { // 下载进度更新
                MKOLUpdateElement update = offlineMap.getUpdateInfo(state);
                if (update != null) {
                    // For example, a city at 45 percent shows as name : 45%; the %% prints a
                    // literal percent sign.
                    stateView.setText(String.format("%s : %d%%", update.cityName,
                            update.ratio));
                    refreshLocalMaps();
                }
            }
            break;
            case 6: // 新增离线地图
                Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // Per the comment below, status 1 marks a running download, and only then is it paused
        // before the activity leaves the foreground.
        int cityid = Integer.parseInt(cityIdView.getText().toString());
        MKOLUpdateElement temp = offlineMap.getUpdateInfo(cityid);
        // 正在下载时暂停
        if (temp != null && temp.status == 1) {
            offlineMap.pause(cityid);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void remove(View view) {
        int cityid = Integer.parseInt(cityIdView.getText().toString());
        // Removes the package for the selected city id, then reloads the local list so the row
        // disappears.
        offlineMap.remove(cityid);
        Toast.makeText(OfflineMapDownLoadActivity.this, "删除离线地图. cityid: " + cityid,
                Toast.LENGTH_SHORT).show();
        refreshLocalMaps();
    }

    public void search(View view) {
        ArrayList<MKOLSearchRecord> records2 = offlineMap.searchCity(cityInput.getText()
                .toString());
        // Only a single exact match updates cityIdView; zero or several results leave the previous
        // id in place.
        if (records2 == null || records2.size() != 1)
            return;
        cityIdView.setText(String.valueOf(records2.get(0).cityID));
    }

    public void start(View view) {
        int cityid = Integer.parseInt(cityIdView.getText().toString());
        offlineMap.start(cityid);
        // Switches to the local map panel so the new download can be seen in the list.
        clickLocalMapListButton(null);
        Toast.makeText(OfflineMapDownLoadActivity.this, "开始下载离线地图. cityid: " + cityid,
                Toast.LENGTH_SHORT).show();
        refreshLocalMaps();
    }

    public void stop(View view) {
        int cityid = Integer.parseInt(cityIdView.getText().toString());
        // Pauses the selected city's download instead of removing it, then reloads the list.
        offlineMap.pause(cityid);
        Toast.makeText(OfflineMapDownLoadActivity.this, "暂停下载离线地图. cityid: " + cityid,
                Toast.LENGTH_SHORT).show();
        refreshLocalMaps();
    }
}
