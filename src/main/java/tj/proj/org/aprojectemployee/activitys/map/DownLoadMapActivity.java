/*
 * Lets the user download and manage Baidu offline map packages. onCreate initialises an
 * MKOfflineMap with this activity as its listener, starts an OfflineCityLoader on a background
 * thread and shows a waiting dialog. A radio group switches between the expandable city list and
 * the downloaded-package list, and showOfflineList toggles which of the two is visible. City
 * clicks, start, pause, remove, import and SDK progress callbacks all end in refreshDownloads.
 * refreshDownloads reloads the SDK's update info into updateElements, redraws OfflineMapAdapter
 * and closes the waiting dialog.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.adapter.MapDownloadAdapter;
import tj.proj.org.aprojectemployee.uis.EmptyView;
import tj.proj.org.aprojectemployee.uis.dialogs.WaitingDialog;

public class DownLoadMapActivity extends CommonActivity implements
        MKOfflineMapListener, MapDownloadAdapter.CityActionListener {
    @ViewInject(R.id.common_title)
    private TextView titleText;

    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;

    @ViewInject(R.id.lv_citiys)
    ExpandableListView cityListView;

    @ViewInject(R.id.lv_off_maps)
    PullToRefreshListView offlineListView;

    private EmptyView emptyView;
    private WaitingDialog waitingDialog;

    MapDownloadAdapter cityAdapter;
    private Handler handler = new Handler();

    MKOfflineMap offlineMap = null;

    /**
     * Backing list for OfflineMapAdapter, swapped out wholesale by refreshDownloads rather than
     * edited in place.
     */
    private ArrayList<MKOLUpdateElement> updateElements = new ArrayList<>();

    /**
     * Not assigned in onCreate; refreshDownloads dereferences it without a check, so it must be
     * set before the first refresh runs.
     */
    OfflineMapAdapter offlineMapAdapter = null;


    /**
     * Linear scan of the SDK's update list for the given city. Returns -1 when the list is null or
     * empty or the city is absent, otherwise that entry's status.
     */
    private int getUpdateStatus(int cityId) {
        List<MKOLUpdateElement> updateInfo = this.offlineMap.getAllUpdateInfo();
        if (updateInfo == null || updateInfo.size() == 0) {
            return -1;
        }
        for (MKOLUpdateElement ele : updateInfo) {
            if (ele.cityID == cityId) {
                return ele.status;
            }
        }

        return -1;
    }

    private void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    public void showOfflineList(boolean isOfflineList) {
        if (isOfflineList) {
            offlineListView.setVisibility(View.VISIBLE);
            cityListView.setVisibility(View.GONE);
        } else {
            offlineListView.setVisibility(View.GONE);
            cityListView.setVisibility(View.VISIBLE);
        }
    }

    //展开的ExpandablelistView中城市点击回调,开始下载地图
    @Override
    public void onCityClick(int cityID) {
        int state = getUpdateStatus(cityID);

        // Any positive status skips the request; a status of 0 or the -1 from getUpdateStatus both
        // lead to start. For example, a city that was never downloaded is absent from the update
        // info, gets -1, and starts downloading.
        if (state > 0) {
            return;
        }

        start(cityID);
    }


    /**
     * 更新状态显示
     */
    public void refreshDownloads() {
        updateElements = this.offlineMap.getAllUpdateInfo();
        if (updateElements == null) {
            updateElements = new ArrayList<>();
        }
        this.offlineMapAdapter.notifyDataSetChanged();
        // This also closes the loading dialog shown in onCreate the first time any refresh runs.
        dismissWaitingDialog();
    }

    /**
     * 导入离线地图
     */
    public void importFromSDCard(View view) {
        // importOfflineData returns how many packages were imported; the list is refreshed
        // whatever the count, including 0.
        int num = offlineMap.importOfflineData();
        String msg = "";
        if (num != 0) {
            msg = String.format("成功导入 %d 个离线包，可以在下载管理查看", num);
        }
        refreshDownloads();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_map);
        ViewUtils.inject(this);
        titleText.setText("离线地图");
        waitingDialog = new WaitingDialog(this);
        waitingDialog.setMessageText(R.string.loading_data);
        waitingDialog.show();
        // Pull-to-refresh is turned off, so this list changes only through refreshDownloads.
        offlineListView.setMode(PullToRefreshBase.Mode.DISABLED);
        //列表为空时显示的view
        emptyView = new EmptyView(this);
        emptyView.showMessage(R.mipmap.ico_bq, "您还没有下载离线地图包哦！");
        offlineListView.setEmptyView(emptyView.getView());
        offlineMap = new MKOfflineMap();
        //初始化offlineMap对象
        offlineMap.init(this);
        new Thread(new OfflineCityLoader(DownLoadMapActivity.this)).start();
        //已下载的和未下载的tab切换事件
        radioGroup.setOnCheckedChangeListener(new CheckedChangeListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity if loading never finished.
        dismissWaitingDialog();
    }


    //离线地图状态回调,刷新列表或输出日志
    @Override
    public void onGetOfflineMapState(int type, int state) {
        // Only types 0 and 6 are handled; any other type is ignored.
        switch (type) {
            // For type 0 the state value is passed to getUpdateInfo as a city id, and then the
            // whole list is rebuilt from all update info.
            case 0: {
                // 下载进度更新
                offlineMap.getUpdateInfo(state);
                refreshDownloads();
            }
            break;
            case 6:
                // 有新离线地图安装
                Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
                break;
        }
    }

    //删除离线地图包
    public void remove(int id) {
        // start, pause and remove each act on the SDK first and refresh afterwards, so the list
        // shows the status the SDK reports after the action.
        offlineMap.remove(id);
        refreshDownloads();
    }

    //搜索城市的点击事件
    public void search(View view) {
        startActivity(new Intent(this, OfflineMapDownLoadActivity.class));
    }

    //根据城市ID开启下载服务
    public void start(int id) {
        offlineMap.start(id);
        //将radiogroup选择值改成已下载的——>真,为了再次拿到已下载的信息
        radioGroup.check(R.id.radio2);
        refreshDownloads();
    }

    public void stop(int id) {
        offlineMap.pause(id);
        refreshDownloads();
    }

    @OnClick({R.id.common_back_icon})
    public void wigetClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_icon:
                this.finish();
                break;
        }
    }


    //已下载城市适配器
    public class OfflineMapAdapter extends BaseAdapter {
        /**
         * Explicit handle on the enclosing activity for code that holds only the adapter.
         */
        final DownLoadMapActivity outer = DownLoadMapActivity.this;

        @Override
        public int getCount() {
            // Never null, because refreshDownloads replaces a null SDK result with an empty list.
            return updateElements.size();
        }

        @Override
        public Object getItem(int position) {
            return updateElements.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            MKOLUpdateElement item = (MKOLUpdateElement) getItem(position);
            // A fresh row is inflated on every call instead of reusing the passed-in view, so
            // visibility changes made in bindItemView never carry over to another row.
            view = View.inflate(DownLoadMapActivity.this, R.layout.offline_localmap_list,
                    null);

            bindItemView(view, item);
            return view;
        }

        void bindItemView(View view, final MKOLUpdateElement item) {
            ImageView state = (ImageView) view.findViewById(R.id.display);
            ImageView remove = (ImageView) view.findViewById(R.id.remove);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView update = (TextView) view.findViewById(R.id.update);
            TextView ratio = (TextView) view.findViewById(R.id.ratio);

            // ratio is shown as a percentage; for example 45 becomes "45%".
            ratio.setText(item.ratio + "%");
            title.setText(item.cityName);
            if (item.update) {
                update.setText("可更新");
            } else {
                update.setText("最新");
            }
            if (item.ratio == 100) {//城市完成度为100%不需要显示进度状态
                state.setVisibility(View.INVISIBLE);
            }

            // Statuses 0 and 3 show the download icon, 1 and 2 the pause icon, and 4 hides the
            // button; other values keep the layout's default image. If the ratio check above has
            // already hidden the button, nothing here shows it again.
            switch (item.status) {
                case 0:
                case 3:
                    state.setImageResource(R.drawable.btn_download_selector);
                    break;
                case 1:
                case 2:
                    state.setImageResource(R.drawable.btn_pause_selector);
                    break;
                case 4:
                    state.setVisibility(View.INVISIBLE);
                    break;
            }

            // Each row gets its own toggle and delete listeners, both built from this adapter and
            // that row's element.
            state.setOnClickListener(new DownloadToggleListener(this, item));

            //删除已下载的离线地图包
            remove.setOnClickListener(new DeleteMapListener(this, item));
        }

    }


}
