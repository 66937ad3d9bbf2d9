/*
 * Shows one supplier company: its header, contact row, distance from the user and a tabbed list of
 * its products, with follow, call, map, website and order actions. onCreate reads the company from
 * the intent, then starts three independent jobs: the detail request (code 1), the product request
 * (code 6) and a one-shot location service. Network replies come back through onResult, which
 * checks the generic status and dispatches by request code to handleResponse or handleResult. The
 * location reply arrives through onMessage, and the companyLoaded and locationRequested flags let
 * the distance be computed whichever of detail and location finishes last.
 */
package tj.proj.org.aprojectemployee.activitys.company;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.common.logging.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.activitys.map.MapGuideActivity;
import tj.proj.org.aprojectemployee.activitys.order.SubmitOrderActivity;
import tj.proj.org.aprojectemployee.activitys.order.SubmitPumperOrderActivity;
import tj.proj.org.aprojectemployee.activitys.trendst.EmbeddedWebBrowserActivity;
import tj.proj.org.aprojectemployee.adapter.ListPagerAdapter;
import tj.proj.org.aprojectemployee.adapter.ProductAdapter;
import tj.proj.org.aprojectemployee.broadcast.MessageListener;
import tj.proj.org.aprojectemployee.database.impl.IFollowImpl;
import tj.proj.org.aprojectemployee.model.LocationInfo;
import tj.proj.org.aprojectemployee.model.OrderDetail;
import tj.proj.org.aprojectemployee.model.Product;
import tj.proj.org.aprojectemployee.model.ProductCatalog;
import tj.proj.org.aprojectemployee.model.ProductClass;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.model.Supplier;
import tj.proj.org.aprojectemployee.model.SupplierDetail;
import tj.proj.org.aprojectemployee.model.User;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.services.AutoLocationService;
import tj.proj.org.aprojectemployee.uis.EmptyView;
import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.DensityUtil;
import tj.proj.org.aprojectemployee.utils.GeoUtil;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.views.PagerSlidingTabStrip;

public class CompanyDetailActivity extends CommonActivity implements
		ResultListener, ProductAdapter.ProductOrderListener, MessageListener {
	@ViewInject(R.id.common_title)
	private TextView name;
	@ViewInject(R.id.ry_company_top)
	private RelativeLayout layout_company;
	@ViewInject(R.id.iv_company_logo)
	private ImageView logo;
	@ViewInject(R.id.tv_company_offical_web)
	private TextView official_web;
	@ViewInject(R.id.tv_company_name)
	private TextView company_name;
	@ViewInject(R.id.iv_company_attent)
	private ImageView status;
	@ViewInject(R.id.rb_company_score)
	private RatingBar score;
	@ViewInject(R.id.tv_company_distance)
	private TextView distance;
	@ViewInject(R.id.tv_company_address)
	private TextView address;
	@ViewInject(R.id.ly_company_contact_name)
	private LinearLayout ly_name;
	@ViewInject(R.id.iv_company_contact_name)
	private ImageView contact_img;
	@ViewInject(R.id.tv_company_contact_name)
	private TextView contact_name;
	@ViewInject(R.id.ly_company_contact)
	private LinearLayout ly_contact;
	@ViewInject(R.id.tv_company_contact_phone)
	private TextView contact_phone;
	@ViewInject(R.id.tv_company_contact_line_phone)
	private TextView contact_line_phone;
	@ViewInject(R.id.view_line_blue)
	private View line_blue;
	@ViewInject(R.id.pagerSlidingTabStrip)
	private PagerSlidingTabStrip pagerSlidingTabStrip;
	@ViewInject(R.id.ly_tab_container)
	private LinearLayout ly_tab_container;
	@ViewInject(R.id.viewpager_product)
	private ViewPager productPager;
	/**
	 * Copied from the "fromtype" extra in onCreate; product order buttons are hidden only when it
	 * equals 25.
	 */
	private int skip = 32;

	private TaskLauncher requester;
	/**
	 * Local store of followed companies, written on follow and unfollow replies; recreated after a
	 * successful result for request 546.
	 */
	private IFollowImpl follow;

	/**
	 * Starts as the Supplier passed in the intent and is replaced by the fuller SupplierDetail
	 * once request 1 succeeds.
	 */
	private Supplier company;
	private boolean companyLoaded = false;

	/**
	 * Products per class id, filled by showProducts and handed to the order screens as
	 * "CompanyProducts"; a repeated class id overwrites the earlier list.
	 */
	private Map<Integer, List<Product>> productsByType = new HashMap<Integer, List<Product>>();

	/**
	 * Set when a location fix arrives before the company detail, so showCompany knows to compute
	 * the distance itself.
	 */
	private boolean locationRequested = false;
	private double companyLatitude;
	private double companyLongitude;

	/**
	 * Class id from the "productType" extra (-1 if absent), used to pick the initially shown
	 * product tab.
	 */
	private int productType;

	private View createProductTab(ProductClass clazz) {
		int typeId = clazz.getId();
		View view = getLayoutInflater().inflate(
				R.layout.product_tab_radio_button, null);
		TextView tab = (TextView) view.findViewById(R.id.tv_product_tab);
		// The tab view carries its class id as its tag.
		view.setTag(typeId);
		tab.setText(clazz.getName());
		return view;
	}

	private PullToRefreshListView createProductListView(ProductClass clazz,
			List<Product> products) {
		PullToRefreshListView list = new PullToRefreshListView(this);
		list.setMode(Mode.DISABLED);
		EmptyView empty = new EmptyView(this);
		// With a null class the message simply omits the class name.
		empty.showMessage(R.mipmap.ico_bq,
				"无" + (clazz == null ? "" : clazz.getName()) + "产品");
		list.setEmptyView(empty.getView());
		ProductAdapter adapter = new ProductAdapter(this, products);
		adapter.setOrderVisible(skip != 25);
		adapter.setOrderListener(this);
		list.setAdapter(adapter);
		return list;
	}

	private void showCompany(SupplierDetail company) {
		if (company != null) {
			this.company = company;
			// Asks the server for a logo twice the pixel size of 48dp; if dpToPx returns 96, the
			// URL ends in "?w=192".
			int size = DensityUtil.dpToPx(this, 48.0F) * 2;
			String logoUrl = company.getImgUrl() + "?w=" + size;
			loadImage(logoUrl, logo);
			companyLatitude = company.getLatitude();
			companyLongitude = company.getLongitude();
			address.setText(company.getAddress());
			company_name.setText(company.getName());
			score.setRating((float) company.getAppraisal());
			contact_phone.setText(company.getPhone());
			contact_line_phone.setText(company.getTelephone());
			contact_name.setText(company.getContractPerson());
			setAttentState(company.getIsFollow() == 1 ? true : false);
			// Without a website, both the link and the company name are disabled so neither click
			// opens the browser with a null URL; otherwise the URL is kept as the tag that
			// widgetClick reads.
			if (TextUtils.isEmpty(company.getWebSite())) {
				official_web.setEnabled(false);
				company_name.setEnabled(false);
			} else {
				official_web.setTag(company.getWebSite());
			}
			companyLoaded = true;
			// Covers a location fix that came in before this reply; if the fix comes later,
			// onMessage updates the distance itself.
			if (locationRequested) {
				updateDistance();
			}
			contact_name.invalidate();
			// Runs after the texts are set, since it measures the contact strings from the loaded
			// company.
			fitContactRow();
		}
	}

	private void showProducts(ProductCatalog catalog) {
		if (catalog != null) {
			List<ProductClass> types = catalog.getClasses();
			// With no classes the method returns early, leaving no tabs, pages or blue line.
			if (types == null || types.size() == 0) {
				return;
			}
			line_blue.setVisibility(View.VISIBLE);
			List<PullToRefreshListView> lists = new ArrayList<PullToRefreshListView>(
					types.size());
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Stays 0 when no class id matches productType; if several match, the last one wins.
			int selected = 0;
			for (int i = 0; i < types.size(); i++) {
				ProductClass clazz = types.get(i);
				int type = clazz.getId();
				if (type == productType) {
					selected = i;
				}
				List<Product> products = catalog.getProductsByClassId(type);
				productsByType.put(type, products);
				// Tabs and pages are added in the same loop so tab i and page i always belong to
				// the same class.
				ly_tab_container.addView(createProductTab(clazz), params);
				lists.add(createProductListView(clazz, products));
			}

			// The strip is attached only after the pager has its adapter and current page.
			productPager.setAdapter(new ListPagerAdapter(lists));
			productPager.setCurrentItem(selected);
			pagerSlidingTabStrip.setViewPager(productPager);
		}
	}

	private void setAttentState(boolean attented) {
		this.status.setSelected(attented);
	}

	private void handleResult(int requestCode) {
		switch (requestCode) {
		case 1:
			finish();
			showToast("查找公司失败");
			break;
		case 4:
		case 5:
			// Follow/unfollow failed: keep the current state
			setAttentState(status.isSelected());
			break;
		}
	}

	private void handleResponse(String result, int requestCode) {
		switch (requestCode) {
		case 1: {
			// The reply is parsed again here with a typed token so getData yields a
			// SupplierDetail.
			Response response = JSONUtil.fromJson(result,
					new CompanyDetailTypeToken(this));
			if (response != null) {
				SupplierDetail company = (SupplierDetail) response.getData();
				showCompany(company);
			}
		}
			break;
		case 4:
			// Uses the current company field, which is the SupplierDetail once request 1 has
			// succeeded.
			follow.saveItem(company);
			setAttentState(true);
			break;
		case 5:
			follow.deleteById(String.valueOf(company.getId()));
			setAttentState(false);
			break;
		case 6: {
			Response response = JSONUtil.fromJson(result,
					new CompanyProfileTypeToken(this));
			if (response != null) {
				ProductCatalog catalog = (ProductCatalog) response.getData();
				showProducts(catalog);
			}
		}
			break;
		}
	}

	/**
	 * The argument means "currently followed": false sends a follow request (code 4), true an
	 * unfollow request (code 5).
	 */
	private void requestFollow(boolean follow) {
		List<ParamEntry> paramList = new ArrayList<ParamEntry>();
		paramList.add(new ParamEntry("CompanyId", String.valueOf(company
				.getId())));
		User user = application.getCurrentUser();
		paramList.add(new ParamEntry("Id", user.getId()));
		if (!follow) {
			requester.startUpload(ApiEndpoints.followUser(), paramList, true,
					"正在处理,请稍后", 4);
		} else {
			requester.startUpload(ApiEndpoints.unfollowUser(), paramList, true,
					"正在处理,请稍后", 5);
		}
	}

	private void fitContactRow() {
		// Reads laid-out widths, so it gives real values only once the header and contact row have
		// been measured.
		int totalWidth = layout_company.getWidth();
		int space = DensityUtil.dpToPx(this, 50.0F);
		company_name.setMaxWidth(totalWidth - space);
		TextPaint paint = contact_name.getPaint();
		// Empty or null strings are measured as "" so measureText never receives null.
		float name_wid = paint
				.measureText(TextUtils.isEmpty(company.getContractPerson()) ? ""
						: company.getContractPerson());
		float phone_wid = paint
				.measureText(TextUtils.isEmpty(company.getTelephone()) ? ""
						: company.getTelephone());
		float line_phone_wid = paint
				.measureText(TextUtils.isEmpty(company.getPhone()) ? ""
						: company.getPhone());
		// Example: a 700px row, a 150px name and phones of 200px and 180px leave 350px; minus 40dp
		// (80px at density 2) and two 40px images gives 190px, so the name row switches to wrap
		// content.
		float right = ly_contact.getWidth() - name_wid
				- Math.max(line_phone_wid, phone_wid);
		int icon_wid = DensityUtil.dpToPx(this, 40.0F);
		int img_wid = contact_img.getWidth();
		float other_space = right - icon_wid - 2 * img_wid;
		// Let the contact name wrap its content when the row has room left
		if (other_space > 0) {
			LayoutParams contact = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			ly_name.setLayoutParams(contact);
		}
	}

	private void loadCompanyDetail() {
		List<ParamEntry> paramList = new ArrayList<>();
		paramList.add(new ParamEntry("Id", String.valueOf(company.getId())));
		// Status 1 uses the authenticated endpoint; any other status uses the public one. Both
		// reply with code 1 and show a progress message.
		if (application.getCurrentUser().getStatus() == 1) {
			requester.startUpload(ApiEndpoints.getCompanyDetail(), paramList,
					true, "正在加载...", 1);
		} else {
			requester.startUpload(ApiEndpoints.getNonAuthCompanyDetail(),
					paramList, true, "正在加载...", 1);
		}
	}

	private void loadCompanyProducts() {
		List<ParamEntry> paramList = new ArrayList<>();
		paramList.add(new ParamEntry("CompanyId", String.valueOf(company
				.getId())));
		// This overload shows no progress message, and its reply arrives as code 6 independently
		// of the detail request.
		requester.startUpload(ApiEndpoints.getCompanyProducts(), paramList, 6);
	}

	private void startLocation() {
		Intent intent = new Intent(this, AutoLocationService.class);
		// 258 identifies this screen to the location service; the fix is delivered back through
		// onMessage.
		intent.putExtra("RequestActivity", 258);
		intent.setAction("intent_action_start_once_location");
		startService(intent);
	}

	private void updateDistance() {
		LocationInfo currentLocation = (LocationInfo) application.getSessionData(
				"location_data");
		// A coordinate of zero or below, on either side, counts as unknown; a negative latitude
		// therefore also shows "0m".
		if (currentLocation != null && currentLocation.getLatitude() > 0
				&& currentLocation.getLongitude() > 0 && companyLatitude > 0
				&& companyLongitude > 0) {
			double dis = GeoUtil.calculateDistance(
					currentLocation.getLatitude(),
					currentLocation.getLongitude(), companyLatitude,
					companyLongitude);
			this.distance.setText(GeoUtil.formatDistance(dis));
		} else {
			this.distance.setText("0m");
		}
	}

	@Override
	public void onMessage(Message message) {
		// what == 1 is treated as a successful fix; any other value shows a location failure
		// toast.
		if (message.what == 1) {
			if (companyLoaded) {
				updateDistance();
			} else {
				locationRequested = true;
			}
		} else {
			showToast("定位失败");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_detail);
		ViewUtils.inject(this);
		productType = getIntent().getIntExtra("productType", -1);
		// Loading, empty and failed logos all fall back to the default logo; RGB_565 uses 2 bytes
		// per pixel instead of 4.
		pictureOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_company_logo)
				.showImageForEmptyUri(R.mipmap.default_company_logo)
				.showImageOnFail(R.mipmap.default_company_logo)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		follow = new IFollowImpl(this);
		requester = new TaskLauncher(this, this);
		company = (Supplier) getIntent().getSerializableExtra("item");
		skip = getIntent().getIntExtra("fromtype", 32);
		// Without a company extra there is nothing to request, so the screen closes at once.
		if (company == null) {
			finish();
		} else {
			company_name.setText(company.getName());
			name.setText("公司明细");
			loadCompanyDetail();
			// The listener is registered before startLocation so the location reply has a receiver
			// when it arrives.
			application.getBroadcastManager().addListener(this);
			startLocation();
			loadCompanyProducts();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.getBroadcastManager().removeListener(this);
	}

	@OnClick({2131558820, 2131558828, 2131558829, 2131558833, 2131558839, 2131558832, 2131558827, 2131558841, R.id.ry_company_top})
	public void widgetClick(View view) {
		switch (view.getId()) {
		case R.id.common_back_icon:
			finish();
			break;
		case R.id.tv_company_offical_web:
		case R.id.tv_company_name: {
			Intent intent = new Intent(this, EmbeddedWebBrowserActivity.class);
			intent.putExtra("title", company.getName());
			intent.putExtra("url", (String) official_web.getTag());
			startActivity(intent);
			break;
		}
		case R.id.ry_company_top: {
			// The company header opens the introduction, which reads the company from "CompanyData".
			application.putTempData("CompanyData", company);
			startActivity(new Intent(this, CompanyInfoActivity.class));
			break;
		}
		case R.id.iv_company_attent: {
			User user = application.getCurrentUser();
			// Status 0 sends the user to login, 1 toggles following, and 2 means a login is still
			// in progress.
			switch (user.getStatus()) {
			case 0:
				gotoLogin();
				break;
			case 1:
				requestFollow(status.isSelected());
				break;
			case 2:
				showToast("正在登录，请稍后...");
				break;
			}
		}

			break;
		case R.id.tv_company_address:
		case R.id.iv_company_locate: {
			Intent intent = new Intent(this, MapGuideActivity.class);
			// These are zero until the detail request has filled them in.
			intent.putExtra("companyLatitude", companyLatitude);
			intent.putExtra("companyLongitude", companyLongitude);
			intent.putExtra("name", company.getName());
			startActivity(intent);
			break;
		}
		case R.id.ly_company_contact_phone:
		case R.id.ly_company_contact_line_phone: {
			if (company != null) {
				String phone = "";
				// The line-phone row dials getTelephone and the other row getPhone; the dialog
				// shows the formatted number but passes the raw one to the call listener.
				if (view.getId() == R.id.ly_company_contact_line_phone) {
					phone = company.getTelephone();
				} else {
					phone = company.getPhone();
				}
				if (!TextUtils.isEmpty(phone)) {
					CharSequence formatedPhone = DateUtil2
							.formatPhone(phone);
					new ConfirmDialog(this).showConfirm("拨打" + formatedPhone +"?", "拨打",
							"取消", new PhoneCallConfirmListener(this, phone));
				}
			}

		}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 546:
			if (resultCode == Activity.RESULT_OK) {
				// The follow table keeps the user it was made for; that is now the logged-in one.
				follow = new IFollowImpl(this);
				loadCompanyDetail();
			}
			break;
		}
	}

	@Override
	public void onOrderClicked(Product product) {
		User user = application.getCurrentUser();
		switch (user.getStatus()) {
		case 0:
			gotoLogin();
			break;
		case 1: {
			Intent intent;
			// Products of class 3 go to the pumper order screen; all other classes use the general
			// order screen.
			if (product.getProductClassId() == 3) {
				intent = new Intent(this, SubmitPumperOrderActivity.class);
			} else {
				intent = new Intent(this, SubmitOrderActivity.class);
			}
			// The order screens receive the company, the product and every product list through
			// temporary application data rather than intent extras.
			application.putTempData("OrderDetail",
					OrderDetail.create(company, product));
			application.putTempData("CompanyProducts", productsByType);
			startActivity(intent);
		}
			break;
		case 2:
			showToast("正在登录，请稍后...");
			break;
		}

	}

	@Override
	public void onResult(TaskState state, String result, int bizCode) {
		Log.i(className, result);
		// handleState sees the raw state first; only when it reports success is the body parsed.
		boolean success = handleState(state, result, true);
		if (success) {
			// This first parse only reads stat and msg; a stat of 1 hands the raw string to
			// handleResponse for typed parsing.
			Response response = JSONUtil.fromJson(result,
					new GenericResponseTypeToken(this));
			if (response != null) {
				switch (response.getStat()) {
				case 1:
					handleResponse(result, bizCode);
					break;
				default:
					showToast(response.getMsg());
					// A non-1 stat shows the server message and then runs the failure handling,
					// which acts only on codes 1, 4 and 5.
					handleResult(bizCode);
					break;
				}
			} else {
				// An unparseable body goes straight to the failure handling without a toast.
				handleResult(bizCode);
			}
		}
	}

}
