/*
 * Shows a company destination on a Baidu map and starts turn-by-turn navigation to it from the
 * device's current position. onCreate reads the destination from the intent extras and centres the
 * map on it. It initialises the navigation SDK when an external storage folder can be found, then
 * asks the GeoCoder for the destination's address; the reverse-geocode result becomes an info
 * window holding a navigate button. startRoutePlan, gated on naviInitialized and naviEngineReady,
 * sets routePlanning and requests one location fix. locationListener then builds the route and
 * calls launchNavigator, and RoutePlanCallback opens BNDemoGuideActivity once the plan is ready;
 * each of these steps does nothing while routePlanning is false.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;

import tj.proj.org.aprojectemployee.AppDirectories;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;
import tj.proj.org.aprojectemployee.uis.dialogs.WaitingDialog;

// 路线导航页面。
public class MapGuideActivity extends CommonActivity implements
		OnGetGeoCoderResultListener {

	@ViewInject(R.id.common_title)
	private TextView titleView;
	/**
	 * 展示地图的控件
	 */
	@ViewInject(R.id.activity_show_location_mapView)
	private MapView mapView;
	/**
	 * 百度地图控制器
	 */
	private BaiduMap baiduMap;
	/**
	 * 弹出窗口中的导航按钮
	 */
	private TextView navigateButton;

	// 存放SD卡路径。
	private String storageDir;

	// 存放公司名称
	private String companyName;

	// 等待导航进度条。
	private WaitingDialog waitingDialog;

	/**
	 * Destination in bd09ll coordinates, taken from the intent extras; it stays null when
	 * loadDestination rejects the coordinates, and the map centre, reverse geocode, info window
	 * and route end all read it.
	 */
	LatLng destination;
	// 判断是否初始化成功。
	boolean naviInitialized;
	// 判断导航引擎否已经准备就绪。
	boolean naviEngineReady;
	// 定义当前是否处于路径规划阶段。
	boolean routePlanning;
	// 用于获取一次性位置的客户端。
	LocationClient locationClient;

	String tipsPath;

	/**
	 * Created in onCreate with this activity as its result listener, and destroyed in onDestroy.
	 */
	private GeoCoder geoCoder;

	/**
	 * 监听接口，为了获取当前的位置信息。
	 */
	private BDLocationListener locationListener = new BDLocationListener() {

		// Builds a two-node route from the fix to the destination, converting both points from
		// bd09ll to gcj; the destination is copied into a fresh BDLocation because
		// getBDLocationInCoorType converts BDLocation objects.
		private void startNavigation(BDLocation location) {
			// 当前位置的坐标。
			BDLocation bdLocation = LocationClient.getBDLocationInCoorType(
					location, "bd09ll2gcj");

			double curLatitude = bdLocation.getLatitude();
			double curLongitude = bdLocation.getLongitude();
			// BNRoutePlanNode is given longitude first, the reverse of the LatLng order.
			BNRoutePlanNode startNode = new BNRoutePlanNode(curLongitude,
					curLatitude, null, null);
			// 目的地的坐标
			bdLocation = new BDLocation();
			bdLocation.setLatitude(destination.latitude);
			bdLocation.setLongitude(destination.longitude);

			bdLocation = LocationClient.getBDLocationInCoorType(bdLocation,
					"bd09ll2gcj");

			double desLatitude = bdLocation.getLatitude();
			double desLongitude = bdLocation.getLongitude();
			BNRoutePlanNode endNode = new BNRoutePlanNode(desLongitude,
					desLatitude, null, null);

			// 把起点和终点添加到列表。
			ArrayList<BNRoutePlanNode> routePlanList = new ArrayList<BNRoutePlanNode>(
					2);
			routePlanList.add(startNode);
			routePlanList.add(endNode);
			// Checked again because the fix arrives asynchronously; the start node goes to
			// RoutePlanCallback so it can be passed on to the guide screen.
			if (MapGuideActivity.this.routePlanning) {
				BaiduNaviManager.getInstance().launchNavigator(
						MapGuideActivity.this, routePlanList,
						1, true,
						new RoutePlanCallback(startNode));
			}
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping first makes this a one-shot fix, so later updates cannot start planning
			// again.
			locationClient.stop();
			if (MapGuideActivity.this.routePlanning) {
				startNavigation(location);
			}
		}

	};

	/**
	 * 监听在调用百度地图导航的监听器。
	 */
	public class RoutePlanCallback implements BaiduNaviManager.RoutePlanListener {

		/**
		 * Start node of the plan, handed to BNDemoGuideActivity as a Serializable extra under the
		 * key routePlanNode.
		 */
		private BNRoutePlanNode routeNode = null;

		public RoutePlanCallback(BNRoutePlanNode node) {
			this.routeNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			if (MapGuideActivity.this.waitingDialog != null)
				MapGuideActivity.this.waitingDialog.dismiss();
			// If routePlanning is false by the time the plan arrives, the guide screen is not
			// opened.
			if (MapGuideActivity.this.routePlanning) {
				Intent intent = new Intent(MapGuideActivity.this,
						BNDemoGuideActivity.class);
				Bundle routeinfoBundle = new Bundle();
				routeinfoBundle.putSerializable("routePlanNode", this.routeNode);
				intent.putExtras(routeinfoBundle);
				MapGuideActivity.this.startActivity(intent);
			}
		}

		@Override
		public void onRoutePlanFailed() {
			if (MapGuideActivity.this.waitingDialog != null)
				MapGuideActivity.this.waitingDialog.dismiss();
			// Disables the popup's navigate button; only a new popup from showInfoWindow brings an
			// enabled one back.
			MapGuideActivity.this.navigateButton.setEnabled(false);
			showToast("路线规划失败");
		}

	}

	/**
	 * 弹出的信息
	 * 
	 * @param address 显示的地址
	 */
	private void showInfoWindow(String address) {
		// Inflates a new popup on each call and points navigateButton at its button, so the field
		// refers to the latest popup.
		View pop = MapGuideActivity.this.getLayoutInflater().inflate(
				R.layout.baidumap_info_pop_window, null);

		navigateButton = (TextView) pop
				.findViewById(R.id.baidumap_popview_navigation);
		navigateButton.setOnClickListener(new NaviClickListener(this));
		TextView nameLable = (TextView) pop
				.findViewById(R.id.baidumap_popview_name);
		nameLable.setText(companyName == null ? "" : companyName);
		// 地址
		TextView link = (TextView) pop
				.findViewById(R.id.baidumap_popview_address);
		link.setText(address);

		// 在目的地上方显示信息窗口
		InfoWindow mInfoWindow = new InfoWindow(pop, destination, -85);
		// The popup is anchored at destination and shifted by the -85 y offset given to
		// InfoWindow.
		baiduMap.showInfoWindow(mInfoWindow);
	}

	/**
	 * 加载图片和公司名称
	 */
	private void loadDestination() {
		// Missing extras give a null name and zero coordinates.
		companyName = getIntent().getStringExtra("name");

		double longitude = getIntent().getDoubleExtra("companyLongitude", 0);
		double latitude = getIntent().getDoubleExtra("companyLatitude", 0);

		// The product is positive only when both coordinates are non-zero and share a sign; for
		// example, 39.9 and 116.4 give 4644.36, so a marker is added, while a missing extra gives
		// 0 and leaves destination null with no marker.
		if (latitude * longitude > 0) {
			destination = new LatLng(latitude, longitude);
			// 自定义图标
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.mipmap.project_biao);

			OverlayOptions option = new MarkerOptions().position(destination)
					.icon(bitmap);
			baiduMap.addOverlay(option);
		}

	}

	/**
	 * 获取当前的位置信息。
	 */
	private void startLocation() {

		// Runs only after naviInitialized is set; the fix is requested in bd09ll, which
		// startNavigation converts to gcj.
		if (naviInitialized) {
			locationClient = new LocationClient(getApplicationContext());

			baiduMap.setMyLocationEnabled(true);

			locationClient = new LocationClient(this);
			locationClient.registerLocationListener(locationListener);

			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setIsNeedLocationPoiList(false);
			locationClient.setLocOption(option);

			// The fix is delivered to locationListener.onReceiveLocation.
			locationClient.start();
		}
	}

	/**
	 * 获取外部存储路径。
	 * 
	 * @return 外部存储路径，未挂载时为null
	 */
	private String getExternalStoragePath() {
		// Returns null unless storage is mounted, which makes createAppDirectory return false and
		// skips the navigation SDK setup.
		String state = android.os.Environment.getExternalStorageState();
		if (state.equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * 创建当前应用程序所需的文件夹
	 * <p>
	 * 可根据需要自行在此更改文件夹的名称
	 */
	private boolean createAppDirectory() {
		// Returns true when the TujiRoot folder already exists or mkdir ran without throwing; it
		// also sets storageDir, which initNaviSdk reads.
		boolean result = false;
		this.storageDir = getExternalStoragePath();
		if (storageDir != null) {
			File file = new File(storageDir, "TujiRoot");
			if (!file.exists())
				try {
					file.mkdir();
					result = true;
				} catch (Exception e) {
					e.printStackTrace();

				}
			else
				result = true;
		}
		return result;
	}

	/**
	 * 初始化百度导航sdk。
	 */
	private void initNaviSdk() {

		// Both the native library path and the SDK root come from storageDir, so this must run
		// after createAppDirectory has set it.
		BaiduNaviManager.getInstance().setNativeLibraryPath(
				(this.storageDir + "/BaiduNaviSDK_SO"));

		BaiduNaviManager.getInstance().init(this, this.storageDir, "TujiRoot",
				new NaviInitCallback(this), null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_location_map);
		// 初始化视图
		ViewUtils.inject(this);

		titleView.setText("路线导航");
		// baiduMap must be set before loadDestination, which adds the marker to it.
		baiduMap = mapView.getMap();

		this.tipsPath = AppDirectories.rootDir + "/" + "map_guide_tips";
		// 初始化目的地的坐标。
		this.loadDestination();

		// 设置缩放级别
		MapStatus.Builder builder = new MapStatus.Builder();
		// 缩放比例
		builder.zoom(17.0f);

		// 设置地图状态，以目的地为中心
		baiduMap.setMapStatus(MapStatusUpdateFactory
				.newMapStatus(builder.target(destination).build()));

		// 如果导航的目录存在，则初始化导航的SDK。
		if (this.createAppDirectory()) {
			// Without a storage folder the SDK is never initialised, so startRoutePlan keeps
			// refusing to plan.
			this.initNaviSdk();
		}

		// 创建逆地理编码对象
		this.geoCoder = GeoCoder.newInstance();
		// 注册逆地理编码监听器
		this.geoCoder.setOnGetGeoCodeResultListener(this);

		// 请求逆地理编码
		this.requestReverseGeocode();

		// This dialog is created after requestReverseGeocode has run, so that method's failure
		// path finds waitingDialog null and skips dismissing it.
		this.waitingDialog = new WaitingDialog(this);
		this.waitingDialog.setMessageText("正在获取位置信息，请稍后...");
		this.waitingDialog.setOnCancelListener(new MapGuideCancelListener(this));
	}

	/**
	 * 进行逆地理编码。
	 */
	private void requestReverseGeocode() {
		ReverseGeoCodeOption codeOption = new ReverseGeoCodeOption();
		codeOption.location(destination);

		// When reverseGeoCode returns false, the popup is shown with a fixed error text, so the
		// navigate button still appears.
		if (!this.geoCoder.reverseGeoCode(codeOption)) {
			if (this.waitingDialog != null)
				this.waitingDialog.dismiss();
			this.showInfoWindow("地址信息有误");
		}
	}

	final void showNaviTipsDialog() {
		new ConfirmDialog(this).showConfirm("导航路线是小车为标准，没有考虑大型车辆部分区域限时限行。行驶过程请注意",
				"确定", "不再提醒", new NaviConfirmCallback(this));
	}

	/**
	 * 当导航功能和导航引擎已经初始化时，则进行导航。
	 */
	final void startRoutePlan() {
		// If initialisation is unfinished, the user is told it is still running; if it finished
		// but the engine is not ready, it is reported as failed.
		if (!this.naviInitialized || !this.naviEngineReady) {
			if (!this.naviInitialized) {
				showToast("正在初始化导航功能...");
			} else {
				showToast("初始化导航功能失败...");
			}
			return;
		}
		// Replaces the dialog made in onCreate, with CancelNavListener as its cancel handler.
		this.waitingDialog = new WaitingDialog(this);
		this.waitingDialog.setMessageText("正在规划路线，请稍后...");
		this.waitingDialog.setOnCancelListener(new CancelNavListener(this));
		// Set before the location request so that locationListener and RoutePlanCallback act on
		// the results.
		this.routePlanning = true;
		this.waitingDialog.show();
		this.startLocation();
	}

	/**
	 * 当activity销毁时。
	 */
	@Override
	protected void onDestroy() {
		geoCoder.destroy();
		geoCoder = null;

		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Each reverse-geocode result replaces the info window with one showing the returned
		// address.
		showInfoWindow(result.getAddress());
	}

	@Override
	protected void onPause() {
		// The map view is paused and resumed together with the activity.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	/**
	 * 视图监听
	 * 
	 * @param view 被点击的视图
	 */
	@OnClick({ R.id.common_back_icon })
	public void widgetClick(View view) {
		switch (view.getId()) {
		case R.id.common_back_icon:
			finish();
			break;
		default:
			break;
		}
	}

}
