/*
 * Shows a company introduction page in two stages. onCreate reads a Supplier from the
 * application's temp data "CompanyData", shows its basic fields at once, requests the full
 * introduction, registers for broadcasts and starts a one-off location request. The network reply
 * goes through onResult to bindCompany, which fills the header and builds a block for each
 * introduction item. The location reply arrives through onMessage. The distance is shown only once
 * both the company coordinates and the device location are known, in whichever order they arrive.
 * imageItems and lastClickTime are shared with ImageClickListener, which opens the picture
 * browser.
 */
package tj.proj.org.aprojectemployee.activitys.company;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.common.logging.Log;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.activitys.image.PictureBrowserActivity;
import tj.proj.org.aprojectemployee.activitys.map.ShowLocationInMapActivity;
import tj.proj.org.aprojectemployee.broadcast.MessageListener;
import tj.proj.org.aprojectemployee.model.IntroductionItem;
import tj.proj.org.aprojectemployee.model.LocationInfo;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.model.Supplier;
import tj.proj.org.aprojectemployee.model.SupplierIntro;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.services.AutoLocationService;
import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;
import tj.proj.org.aprojectemployee.utils.DensityUtil;
import tj.proj.org.aprojectemployee.utils.GeoUtil;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.views.ImageViewCircle;

/**
 * Name: CompanyInfoActivity.java Description: 公司介绍
 */
public class CompanyInfoActivity extends CommonActivity implements ResultListener, MessageListener {

    /**
     * These views are injected by ViewUtils.inject in onCreate and are null until that call.
     */
    @ViewInject(R.id.common_title)
    private TextView titleView;
    @ViewInject(R.id.activity_company_detail_address)
    private TextView addressView;
    @ViewInject(R.id.activity_company_detail_name)
    private TextView nameView;
    @ViewInject(R.id.activity_company_detail_follow_group)
    private LinearLayout followGroup;
    @ViewInject(R.id.activity_company_detail_go_icon)
    private ImageView goIcon;
    @ViewInject(R.id.activity_company_detail_distance)
    private TextView distanceView;
    @ViewInject(R.id.activity_company_detail_contace)
    private TextView contactView;
    @ViewInject(R.id.activity_company_detail_ratingBar)
    private RatingBar ratingBar;
    @ViewInject(R.id.activity_company_detail_icon)
    private ImageViewCircle iconView;
    @ViewInject(R.id.activity_company_info_container)
    private LinearLayout contentContainer;

    /** 公司信息 */
    private Supplier company;
    /**
     * Rebuilt by each showContentBlocks call. Position n holds the picture whose ImageView carries
     * tag n, so ImageClickListener can pass the tag straight on as the browser index.
     */
    List<PictureBrowserActivity.PictureInfo> imageItems;
    /** 经纬度信息 */
    private double latitude, longitude;
    /**
     * Set when a location fix arrives before the company coordinates are known, so bindCompany can
     * compute the distance once they are set.
     */
    private boolean locationReady = false;

    /** 记录点击时间 */
    long lastClickTime = 0L;

    /** 内容项点击，打开图片浏览 */
    View.OnClickListener imageClickListener = new ImageClickListener(this);

    /**
     * 设置公司信息.
     *
     * @param company 公司详细信息
     */
    private void bindCompany(SupplierIntro company) {
        // A null payload leaves the basic info from showCompanyInfo on screen and builds no
        // content blocks.
        if (null != company) {
            this.company = company;
            // Asks the server for an icon at twice the 48 dp view size in pixels, for example
            // w=288 when 48 dp converts to 144 px.
            int pictureDim = DensityUtil.dpToPx(this, 48.0F) * 2;
            loadImage(this.company.getImgUrl() + "?w=" + pictureDim, iconView);
            // These fields are assigned only here, so updateDistance and onMessage see zero until
            // the detail response has been bound.
            latitude = company.getLatitude();
            longitude = company.getLongitude();

            addressView.setText(company.getAddress());
            nameView.setText(company.getName());
            ratingBar.setRating((float) company.getAppraisal());
            contactView.setText("联系人 : " + company.getContractPerson() + "　" + company.getPhone());

            // Covers a location fix that arrived before this response. Otherwise onMessage
            // computes the distance when the fix comes in.
            if (locationReady) {
                updateDistance();
            }

            // 展示公司内容详情
            showContentBlocks(company.getIntroductions());
        }
    }

    /**
     * 展示公司详情块
     *
     * @param items 公司介绍的所有项目
     */
    private void showContentBlocks(IntroductionItem[] items) {
        // picIndex counts only image items, so Title and Text blocks do not shift the tags away
        // from imageItems positions.
        imageItems = new ArrayList<>();
        int picIndex = 0;
        for (IntroductionItem item : items) {
            String type = item.getDisplayType();
            // Items are added to the container in server order. A display type other than Title,
            // Text, SingleImg or DoubleImg adds no view and no picture.
            if (type.equals("Title")) {// 标题
                RelativeLayout title = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_company_info_type_title, null);
                ((TextView) title.findViewById(R.id.title_text)).setText(item.getContent());
                contentContainer.addView(title);
            } else if (type.equals("Text")) {// 文本
                TextView text = (TextView) getLayoutInflater().inflate(R.layout.activity_company_info_type_content, null);
                text.setText(item.getContent());
                contentContainer.addView(text);
            } else if (type.equals("SingleImg")) {// 单张图片
                String itemUrl = ApiEndpoints.getApiBaseUrl() + item.getFirstImgUrl();
                imageItems.add(new PictureBrowserActivity.PictureInfo(itemUrl, item.getFirstImgDesc()));
                FrameLayout img = (FrameLayout) getLayoutInflater().inflate(R.layout.activity_company_info_type_single_image, null);
                ImageView mainImg = (ImageView) img.findViewById(R.id.main_img);
                // The tag is the picture's position in imageItems. For a SingleImg followed by a
                // DoubleImg, the tags are 0, 1 and 2.
                mainImg.setTag(picIndex);
                mainImg.setOnClickListener(imageClickListener);
                picIndex++;
                loadImage(itemUrl, mainImg);
                ((TextView) img.findViewById(R.id.img_discription)).setText(item.getFirstImgDesc());
                contentContainer.addView(img);
            } else if (type.equals("DoubleImg")) {// 两张图片
                String leftUrl = ApiEndpoints.getApiBaseUrl() + item.getFirstImgUrl();
                String rightUrl = ApiEndpoints.getApiBaseUrl() + item.getSecImgUrl();
                imageItems.add(new PictureBrowserActivity.PictureInfo(leftUrl, item.getFirstImgDesc()));
                imageItems.add(new PictureBrowserActivity.PictureInfo(rightUrl, item.getSecImgDesc()));
                LinearLayout imgGroup = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_company_info_type_double_image, null);
                ImageView leftImg = (ImageView) imgGroup.findViewById(R.id.left_img);
                // The left image takes the current index and the right image the next one,
                // matching the order of the two imageItems.add calls above.
                leftImg.setTag(picIndex);
                picIndex++;
                leftImg.setOnClickListener(imageClickListener);
                loadImage(leftUrl, leftImg);
                ((TextView) imgGroup.findViewById(R.id.img_discription_left)).setText(item.getFirstImgDesc());
                ImageView rightImg = (ImageView) imgGroup.findViewById(R.id.right_img);
                rightImg.setTag(picIndex);
                rightImg.setOnClickListener(imageClickListener);
                ((TextView) imgGroup.findViewById(R.id.img_discription_right)).setText(item.getSecImgDesc());
                loadImage(rightUrl, rightImg);
                contentContainer.addView(imgGroup);
                picIndex++;
            }
        }
    }

    /** 显示公司基本信息，公司无效时关闭页面 */
    private void showCompanyInfo() {
        // A missing company or a negative id closes the page before any request is made.
        if (company == null || company.getId() < 0) {
            showToast("查看无效公司信息");
            finish();
            return;
        }
        String name = company.getName();
        nameView.setText(name);
        addressView.setText(company.getAddress());
        ratingBar.setRating((float) company.getAppraisal());
        contactView.setText("联系人 : " + company.getContractPerson() + "　" + company.getPhone());
        // The follow controls and the go arrow are hidden on this page.
        followGroup.setVisibility(View.GONE);
        goIcon.setVisibility(View.GONE);
    }

    /** 请求公司详情 */
    private void requestCompanyDetail() {
        TaskLauncher task = new TaskLauncher(this, this);
        List<ParamEntry> param = new ArrayList<>();
        // The company id from the temp data is the only request parameter. The response is handled
        // in onResult.
        param.add(new ParamEntry("Id", String.valueOf(company.getId())));
        if (TextUtils.isEmpty(application.getCurrentUser().getToken())) { // 未登录用户
            task.startUpload(ApiEndpoints.getCompanyIntroductions(), param, true, getString(R.string.loading_data));
        } else {// 登入用户
            task.startUpload(ApiEndpoints.getCompanyIntroductions(), param, true, getString(R.string.loading_data));
        }
    }

    /** 启动定位服务 */
    private void startLocationService() {
        Intent intent = new Intent(this, AutoLocationService.class);
        intent.putExtra("RequestActivity", 259);
        intent.setAction("intent_action_start_once_location");
        startService(intent);
    }

    /** 更新距离显示 */
    private void updateDistance() {
        // The device location is read from session data under "location_data" and not from the
        // message itself.
        LocationInfo location = (LocationInfo) application.getSessionData("location_data");
        if (location != null) {
            // The product of all four coordinates must be positive, so a zero in any of them skips
            // the update. An unbound company with latitude 0, for example, gives a product of 0
            // and no distance is shown.
            if ((location.getLatitude() * location.getLongitude() * latitude * longitude) > 0) {
                double distance = GeoUtil.calculateDistance(location.getLatitude(), location.getLongitude(), latitude, longitude);
                distanceView.setText(GeoUtil.formatDistance(distance));
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        // A what of 1 means a fix arrived. If the company coordinates are already bound, the
        // distance is drawn now. Otherwise the flag is set and bindCompany draws it later. Any
        // other what shows a failure toast.
        if (msg.what == 1) {
            if (latitude > 0 && longitude > 0) {
                updateDistance();
            } else {
                locationReady = true;
            }
        } else {
            showToast("定位失败");
        }
    }

    @Override
    public void onResult(TaskState state, String response, int requestCode) {
        Log.i(className, response);
        // Parsing happens only when handleState accepts the state and response. Its third argument
        // is passed as true here.
        if (handleState(state, response, true)) {
            Response<SupplierIntro> ret = JSONUtil.fromJson(response, new CompanyInfoTypeToken(this));
            if (null != ret) {
                // A stat of 1 binds the data. Any other stat shows the server's message text.
                switch (ret.getStat()) {
                    case 1:
                        bindCompany(ret.getData());
                        break;
                    default:
                        showToast(ret.getMsg());
                        break;
                }
            } else {
                showToast("查看公司介绍失败");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_info);
        ViewUtils.inject(this);
        // The default company logo is shown while loading, for an empty URI and on failure. Images
        // are cached in memory and on disk and decoded as RGB_565.
        pictureOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_company_logo)
                .showImageForEmptyUri(R.mipmap.default_company_logo).showImageOnFail(R.mipmap.default_company_logo).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // The Supplier is handed over through application temp data rather than through the
        // intent.
        company = (Supplier) application.getTempData("CompanyData");
        if (null == company) {
            showToast("查看的公司不存在");
            finish();
        } else {
            titleView.setText("公司介绍");
            showCompanyInfo();
            requestCompanyDetail();
            // The listener is added before the location service starts, so the activity is already
            // listening when the result is broadcast. onDestroy removes it.
            application.getBroadcastManager().addListener(this);
            startLocationService();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops broadcasts from reaching this finished activity.
        application.getBroadcastManager().removeListener(this);
    }

    @OnClick({R.id.activity_company_detail_address, R.id.activity_company_detail_contace, R.id.common_back_icon})
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_icon:
                finish();
                break;
            case R.id.activity_company_detail_address:
                // The map page receives the company coordinates and name as intent extras.
                if (null != company) {
                    Intent intent = new Intent(this, ShowLocationInMapActivity.class);
                    intent.putExtra("companyLatitude", company.getLatitude());
                    intent.putExtra("companyLongitude", company.getLongitude());
                    intent.putExtra("name", company.getName());
                    startActivity(intent);
                }
                break;
            case R.id.activity_company_detail_contace:
                if (null != company) {
                    String phoneNumber = company.getPhone();
                    // No dialog is shown when the phone number is empty. Confirming hands the
                    // number to CompanyCallListener.
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        ConfirmDialog dialog = new ConfirmDialog(this);
                        dialog.showConfirm("拨打" + phoneNumber + "?", "拨打", "取消", new CompanyCallListener(this, phoneNumber));
                    }
                }
                break;
            default:
                break;
        }
    }
}
