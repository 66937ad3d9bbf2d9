/*
 * Lets the user mark a project's location on a Baidu map and return it, or only displays a given
 * location. Coordinates from the intent centre the map; if both are zero, a one-shot
 * LocationClient fix supplies targetLatLng instead. In viewing mode (isFromOrderDetail) the save
 * button and the centre marker are hidden and a project marker is drawn. Otherwise a GeoCoder is
 * created and map movements go to LocationTargetListener. Saving reverse-geocodes targetLatLng,
 * and the callback returns address, longitude and latitude with RESULT_OK before finishing.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.common.logging.Log;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.services.AutoLocationService;
import tj.proj.org.aprojectemployee.uis.dialogs.WaitingDialog;

/**
 * 获取用户工作项目的地址信息
 */
public class GetLocationActivity extends CommonActivity implements View.OnClickListener, OnGetGeoCoderResultListener {

    private MapView mapView;
    private BaiduMap baiduMap;
    private LocationClient locationClient;

    private Button saveButton;
    private ImageView markerImage;
    /**
     * The chosen point, null until intent coordinates or a location fix provide one; the save
     * handler checks it before geocoding.
     */
    LatLng targetLatLng;

    private GeoCoder geoCoder;

    private WaitingDialog waitingDialog;

    /**
     * Requires targetLatLng; onCreate calls this only right after building it from the intent.
     */
    private void addTargetMarker() {
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromResource(R.mipmap.project_biao);
        MarkerOptions mo = new MarkerOptions().position(targetLatLng).icon(bitmapDescriptor);
        baiduMap.addOverlay(mo);
    }

    private void showWaitingDialog() {
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog(this);
        }
        waitingDialog.setMessageText("正在获取位置信息");
        // Not cancelable, so the dialog stays until one of the reverse-geocode paths hides it.
        waitingDialog.setCancelable(false);
        waitingDialog.show();
    }

    private void hideWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
    }

    /**
     * 对自动定位的信息做配置
     */
    private void initLocationClient() {
        //用于显示地图是否显示当前位置
        baiduMap.setMyLocationEnabled(true);
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        //打开高精度定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //使用gps
        option.setOpenGps(true);
        //设置返回的定位结果坐标系
        option.setCoorType("bd09ll");
        //需要地址信息
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
    }

    /**
     * 将地图移动到目标位置
     */
    private void moveToTarget() {
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(targetLatLng);
        baiduMap.animateMapStatus(update);
    }

    private void reverseGeocodeTarget() {
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        option.location(targetLatLng);
        // A false return means no request went out and no callback will follow, so the dialog is
        // closed here; on true, onGetReverseGeoCodeResult closes it. geoCoder exists only outside
        // viewing mode, which is the only mode where the save button is visible.
        if (!geoCoder.reverseGeoCode(option)) {
            hideWaitingDialog();
            showToast("地址信息有误，请重新选取位置");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_icon:
                this.finish();
                break;
            case R.id.btn_saveLocation:
                if (targetLatLng != null) {
                    showWaitingDialog();
                    reverseGeocodeTarget();
                } else {
                    Toast.makeText(this, "还没有指定位置", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_location);
        TextView titleView = (TextView) findViewById(R.id.common_title);
        titleView.setText("工程位置标注");
        findViewById(R.id.common_back_icon).setOnClickListener(this);

        saveButton = (Button) findViewById(R.id.btn_saveLocation);
        markerImage = (ImageView) findViewById(R.id.bmapMarker);

        //显示地图
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        // Zoom 17 is applied first; the later centring update changes only the centre.
        MapStatus mapStatus = new MapStatus.Builder().zoom(17).build();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                mapStatus));

        boolean watching = getIntent().getBooleanExtra("isFromOrderDetail", false);

        // Missing extras default to 0, so only an exact (0, 0) pair triggers locating. For
        // example, latitude 39.9 with longitude 0 counts as a given position.
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        double longitude = getIntent().getDoubleExtra("longitude", 0);

        Log.i("GetLocationActivity", "latitude-->>" + latitude + "--longitude-->>" + longitude);
        if (longitude == 0 && latitude == 0) {
            initLocationClient();
            locationClient.start();
        } else {
            targetLatLng = new LatLng(latitude, longitude);
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(targetLatLng));
            if (watching) {
                addTargetMarker();
            }
        }
        // In viewing mode no GeoCoder is created, which is why onDestroy null-checks it.
        if (watching) {
            saveButton.setVisibility(View.GONE);
            markerImage.setVisibility(View.GONE);
        } else {
            geoCoder = GeoCoder.newInstance();
            geoCoder.setOnGetGeoCodeResultListener(this);

            baiduMap.setOnMapStatusChangeListener(new LocationTargetListener(this));
        }
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (null != geoCoder) {
            geoCoder.destroy();
        }
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        // With mapView null, a location callback that arrives late returns early instead of
        // touching the destroyed map.
        mapView = null;
        super.onDestroy();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // Both failure paths close the dialog and keep the activity open so another spot can be
        // picked.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            hideWaitingDialog();
            showToast("地址信息有误，请重新选取位置");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("address", reverseGeoCodeResult.getAddress());
        // The returned coordinates are targetLatLng as it stands when the callback runs.
        intent.putExtra("longitude", targetLatLng.longitude);
        intent.putExtra("latitude", targetLatLng.latitude);
        setResult(RESULT_OK, intent);
        hideWaitingDialog();
        GetLocationActivity.this.finish();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        /**
         * The client is stopped before the checks, so a null or rejected fix also ends locating
         * and leaves targetLatLng unset.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //停止定位
            locationClient.stop();
            // map view 销毁后不在处理新接收的位置
            if (location == null || mapView == null || !AutoLocationService.isFix(location.getLocType())) {
                return;
            }
            targetLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            moveToTarget();
        }
    }

    /**
     * Built as a field initializer, so it already exists when initLocationClient registers it
     * during onCreate.
     */
    private MyLocationListenner locationListener = new MyLocationListenner();

    @Override
    protected void onPause() {
        super.onPause();
        // The MapView must get pause and resume together with the activity, as the Baidu map SDK
        // requires.
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
}
