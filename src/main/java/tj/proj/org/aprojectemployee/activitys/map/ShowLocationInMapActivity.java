/*
 * Shows a point on a Baidu map with a marker and an info window that gives a name and an address.
 * It starts at the company coordinates from the intent and reverse-geocodes them. It can then
 * follow a delivery in two ways. A Timer polls the distribution-state endpoint every 30 seconds
 * with billId, and each reply moves the map and triggers a new reverse geocode. Broadcast messages
 * read location_data from the session, and that data already carries an address. Both paths share
 * one update step: the first result builds the info window, and later results move the marker and
 * rebuild the window.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.broadcast.MessageListener;
import tj.proj.org.aprojectemployee.model.Delivery;
import tj.proj.org.aprojectemployee.model.LocationInfo;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.uis.dialogs.WaitingDialog;
import tj.proj.org.aprojectemployee.utils.JSONUtil;

public class ShowLocationInMapActivity extends CommonActivity implements OnGetGeoCoderResultListener
        , ResultListener, MessageListener {
    /**
     * Current point on the map. onCreate, onResult and onMessage overwrite it, and reverseGeocode
     * and every info window read it.
     */
    private LatLng location;
    /**
     * Reused on every update: its position is moved and it is added again as a new marker after
     * the old one is removed.
     */
    private MarkerOptions markerOptions;
    private Marker marker;
    /**
     * Stays null until the first popup is built, and that null check decides whether a result
     * builds the popup or updates it.
     */
    private InfoWindow infoWindow;
    private GeoCoder geoCoder;
    private View popView;
    private BaiduMap baiduMap;
    private TextView addressView;
    private TaskLauncher requester;
    private WaitingDialog waitingDialog;
    private String billId;

    @ViewInject(R.id.activity_show_location_mapView)
    private MapView mapView;

    @ViewInject(R.id.common_title)
    private TextView titleView;
    /**
     * Created only by startPolling and cancelled in onDestroy; interval is 30 seconds in
     * milliseconds.
     */
    private Timer timer = null;
    private long interval = 30 * 1000;

    /* *
     * 显示包含名称和地址的信息窗
     *
         */
    private void showAddressPopup(String addressName) {
        // The name comes from the intent extra "name"; a null name or address is shown as empty
        // text.
        String company = getIntent().getStringExtra("name");
        popView = getLayoutInflater().inflate(R.layout.baidumap_info_pop_window, null);
        // The shared popup layout has a navigation button, which this screen hides.
        popView.findViewById(R.id.baidumap_popview_navigation).setVisibility(View.GONE);
        TextView companyNameTV = (TextView)popView.findViewById(R.id.baidumap_popview_name);
        companyNameTV.setText(null == company ? "" : company);

        addressView = (TextView)popView.findViewById(R.id.baidumap_popview_address);
        addressView.setText(null == addressName ? "" : addressName);
        // -85 is passed as the InfoWindow y offset, the same value used when the window is rebuilt
        // on later updates.
        infoWindow = new InfoWindow(popView, location, -85);
        baiduMap.showInfoWindow(infoWindow);
    }

    final void requestLocation() {

        // Created lazily on the first poll and reused afterwards; results come back to this
        // activity in onResult.
        if (requester == null) {
            requester = new TaskLauncher(this, this);
        }
        List<ParamEntry> paramList = new ArrayList<>();
        // billId is sent as Id and is only set in the tracking branch of onCreate.
        paramList.add(new ParamEntry("Id", billId));
        requester.startUpload(ApiEndpoints.getDistributionState(), paramList);
    }

    @OnClick({R.id.common_back_icon})
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_icon:
                finish();
                break;
        }
    }

    /* *
     * 经纬度转换成地址（反向解析）
     *
     */
    private void reverseGeocode() {
        /*根据定位的坐标进行 反向 地址解析*/
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        option.location(location);
        // A false return means the request was not accepted, so the popup is shown at once with an
        // error text.
        boolean isSuccess = geoCoder.reverseGeoCode(option);
        if (!isSuccess) {
            waitingDialog.dismiss();
            showAddressPopup("地址信息有误");
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult arg0) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        /*获取反解析地址 设置位置*/
        if (infoWindow == null) {
            // First result: builds the popup at the company point.
            showAddressPopup(result.getAddress());
        } else {
            markerOptions.position(location);
            // The old marker is removed before the options are added again, so only one marker
            // stays on the map.
            marker.remove();
            marker = (Marker)baiduMap.addOverlay(markerOptions);
            addressView.setText(result.getAddress());
            infoWindow = new InfoWindow(popView, location, -85);
            // Hiding before showing swaps the old window for the one at the new point.
            baiduMap.hideInfoWindow();
            baiduMap.showInfoWindow(infoWindow);
        }
    }

    @Override
    public void onMessage(Message message) {
        // The location comes from the session key location_data rather than from the Message. Its
        // address is already present, so no reverse geocode is needed.
        LocationInfo info = (LocationInfo)application.getSessionData("location_data");
        double latitude = info.getLatitude();
        double longitude = info.getLongitude();
        location = new LatLng(latitude, longitude);
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(location));
        String address = info.getAddress();
        if (infoWindow == null) { /* 第一次进入 设置地址信息*/
            showAddressPopup(address);
        } else {
            Log.i(className, "跟新当前位置坐标");
            markerOptions.position(location);
            marker.remove();
            marker = (Marker)baiduMap.addOverlay(markerOptions);
            addressView.setText(address);
            infoWindow = new InfoWindow(popView, location, -85);
            baiduMap.hideInfoWindow();
            baiduMap.showInfoWindow(infoWindow);
        }
    }

    @Override
    public void onResult(TaskState state, String data, int id) {
        // Returns early when handleState, from CommonActivity, rejects the request state or data.
        if (!handleState(state, data, true)) {
            return;
        }

        Response<Delivery> result = JSONUtil.fromJson(data, new LocationResultTypeToken(this));
        // A null parse result is treated as bad server data and shows a failure toast.
        if (null == result) {
            showLongToast("更新位置信息失败...");
            /*服务器 返回数据有误*/
            return;
        }
        // Stat 1 carries a position: the map moves there and reverseGeocode runs, and its callback
        // then moves the marker and sets the new address. Any other stat shows the server's
        // message.
        switch (result.getStat()) {
            case 1:
                Delivery info = result.getData();
                location = new LatLng(info.getLatitude(), info.getLongitude());
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(location));
                reverseGeocode();
            /*拿到地理位置信息 后发请求*/
                break;
            default:
                showToast(result.getMsg());
        }
    }

    public void startPolling() {
        // The null check keeps repeated calls from starting a second timer. The delay of 0 makes
        // the first poll run immediately, then every interval.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new LocationPollTask(this), 0, interval);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location_map);
        ViewUtils.inject(this);
        baiduMap = mapView.getMap();
        String titleName = getIntent().getStringExtra("titleName");
        titleView.setText(TextUtils.isEmpty(titleName) ? "公司地址" : titleName);

        // Missing extras default to 0, which puts the starting point at latitude 0, longitude 0.
        double companyLongitude = getIntent().getDoubleExtra("companyLongitude", 0);
        double companyLatitude = getIntent().getDoubleExtra("companyLatitude", 0);
        location = new LatLng(companyLatitude, companyLongitude);
        // Centres on the company point at zoom level 17.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(17).target(location).build()));

        /*   默认的 项目地址 marker */
        BitmapDescriptor markVector = BitmapDescriptorFactory.fromResource(R.mipmap.project_biao);
        markerOptions = new MarkerOptions().position(location).icon(markVector);
        marker = (Marker)baiduMap.addOverlay(markerOptions);

        geoCoder = GeoCoder.newInstance();
        // Registered before the reverseGeocode call below, so that its result reaches
        // onGetReverseGeoCodeResult.
        geoCoder.setOnGetGeoCodeResultListener(this);

        waitingDialog = new WaitingDialog(this);
        waitingDialog.setMessageText("正在获取位置信息，请稍后...");
        waitingDialog.setOnCancelListener(new ShowLocationCancelListener(this));

        // First reverse geocode, for the company point; its result builds the first popup.
        reverseGeocode();
        /*项目 位置跟随*/
        boolean autoGetLocation = getIntent().getBooleanExtra("isAutoGetLocation", false);
        if (autoGetLocation) {
            titleView.setText("位置追踪");
            // billId must be set before startPolling, because the first poll runs at once.
            billId = getIntent().getStringExtra("billId");
            startPolling(); // 需每 30 秒  轮询更新位置
        }
        boolean isAutoGetLocationData = getIntent().getBooleanExtra("isAutoGetLocationData", false);
        if (isAutoGetLocationData) {
            // In this mode the broadcast manager calls onMessage; the listener is removed again in
            // onDestroy.
            application.getBroadcastManager().addListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView must follow the activity lifecycle, so resume, pause and destroy are forwarded
        // to it.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
        application.getBroadcastManager().removeListener(this);
        // Cancelling stops future polls once the activity is destroyed, and resetting to null
        // would let startPolling create a new timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
