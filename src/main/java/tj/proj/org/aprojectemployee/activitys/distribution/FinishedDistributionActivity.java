/*
 * Shows the detail of a delivery that has already been signed. onCreate takes the DeliveryItem
 * left in temp data under dtbData and fills the header fields from it at once, then requestDetail
 * fetches the full Bill by its id. onResult parses the reply, and bindDetail overwrites the fields
 * with the server data. When the Bill belongs to the current user, the activity subscribes to
 * broadcast messages so onMessage can refresh the current-location row; onDestroy removes that
 * subscription. widgetClick opens maps, the picture viewer or call confirmations, and most of its
 * branches wait until detailData has loaded.
 */
package tj.proj.org.aprojectemployee.activitys.distribution;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.common.logging.Log;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.activitys.image.PictureBrowserActivity;
import tj.proj.org.aprojectemployee.activitys.map.MapGuideActivity;
import tj.proj.org.aprojectemployee.activitys.map.ShowLocationInMapActivity;
import tj.proj.org.aprojectemployee.broadcast.MessageListener;
import tj.proj.org.aprojectemployee.model.Bill;
import tj.proj.org.aprojectemployee.model.DeliveryDetail;
import tj.proj.org.aprojectemployee.model.DeliveryItem;
import tj.proj.org.aprojectemployee.model.LocationInfo;
import tj.proj.org.aprojectemployee.model.ProjectSite;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;
import tj.proj.org.aprojectemployee.utils.DateUtil;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.DensityUtil;
import tj.proj.org.aprojectemployee.utils.JSONUtil;

/**
 * 订单详情页面，已完成配送
 */
public class FinishedDistributionActivity extends CommonActivity implements ResultListener, MessageListener {
    /**
     * Summary item handed over from the list screen. It is non-null from onCreate onward and
     * supplies the id for the request and the site contact phone.
     */
    private DeliveryItem distributionData;
    /**
     * Full server record. It stays null until a stat 1 reply arrives, which is why the click
     * handlers check it.
     */
    private Bill detailData;
    /**
     * Copied from session location data by showCurrentLocation. Until that runs they stay 0, and
     * that is what the current-location click would pass to the map.
     */
    private double currentLongitude;
    private double currentLatitude;
    @ViewInject(R.id.common_title)
    private TextView titleView;
    @ViewInject(R.id.activity_distribution_account_field)
    private TextView accountField;
    @ViewInject(R.id.activity_distribution_status)
    private TextView statusField;
    @ViewInject(R.id.activity_distribution_projname_field)
    private TextView projNameField;
    @ViewInject(R.id.activity_distribution_projaddress_field)
    private TextView projAddressField;
    @ViewInject(R.id.activity_distribution_projcontace_field)
    private TextView projContactField;
    @ViewInject(R.id.activity_distribution_projcontacetel_field)
    private TextView projContactTelField;
    @ViewInject(R.id.activity_distribution_projcompany_field)
    private TextView projCompanyField;
    @ViewInject(R.id.activity_distribution_send_company_field)
    private TextView sendCompanyField;

    @ViewInject(R.id.activity_distribution_current_location_tag)
    private TextView currentLocationTag;
    @ViewInject(R.id.activity_distribution_current_location_field)
    private TextView currentLocationField;

    @ViewInject(R.id.activity_distribution_weight_field)
    private TextView weightField;
    @ViewInject(R.id.activity_distribution_car_num_field)
    private TextView carNumField;
    @ViewInject(R.id.activity_distribution_dirver_field)
    private TextView driverField;
    @ViewInject(R.id.activity_distribution_strength_field)
    private TextView strengthField;

    @ViewInject(R.id.activity_distribution_product_time_field)
    private TextView productTimeField;
    @ViewInject(R.id.activity_distribution_arrive_time_field)
    private TextView arriveTimeField;
    @ViewInject(R.id.activity_distribution_arrive_location_field)
    private TextView arriveLocationField;
    @ViewInject(R.id.activity_distribution_unload_field)
    private TextView unloadField;
    @ViewInject(R.id.activity_distribution_xiebi_field)
    private TextView xiebiField;
    @ViewInject(R.id.activity_distribution_specification_field)
    private TextView specificationField;
    //已完成配送数据用到
    @ViewInject(R.id.activity_distribution_car_licence_field)
    private TextView carLicenceField;
    @ViewInject(R.id.activity_distribution_real_weight_field)
    private TextView realWeightField;                            //实收数量
    @ViewInject(R.id.activity_distribution_notes_field)
    private TextView notesField;                          //开单备注
    @ViewInject(R.id.activity_distribution_bills_field)
    private ImageView billsField;                            //开单图片
    @ViewInject(R.id.activity_distribution_distribution_sign_group)
    private RelativeLayout signGroup;
    @ViewInject(R.id.distribution_btn_next_step)
    private TextView nextStepButton;


    /**
     * Fills the fields the list item already carries so the page is not blank while the detail
     * request runs. bindDetail later overwrites most of them.
     */
    private void showCachedDelivery() {
        accountField.setText(distributionData.getCode());
        distributionData.applyStatusStyle(statusField);
        projNameField.setText(distributionData.getProjectName());
        projContactField.setText(distributionData.getContactPerson());
        projContactTelField.setText(distributionData.getContactPhone());
        projCompanyField.setText(distributionData.getConstructionSite());
        projAddressField.setText(distributionData.getProjectAddress());
        String remark = distributionData.getSignRemark();
        // An empty remark becomes an empty string, not a placeholder, the same as the sign remark
        // in bindDetail.
        notesField.setText(TextUtils.isEmpty(remark) ? "" : remark);
    }

    /**
     * Sends only the delivery id. The reply comes back through onResult.
     */
    private void requestDetail() {
        TaskLauncher launcher = new TaskLauncher(this, this);
        List<ParamEntry> params = new ArrayList<ParamEntry>();
        params.add(new ParamEntry("Id", String.valueOf(distributionData.getId())));

        launcher.startUpload(ApiEndpoints.getDistributionDetail(), params, true, getString(R.string.loading_data));
    }

    /**
     * Runs after a stat 1 reply. A null project or detail leaves the cached values from
     * showCachedDelivery in place for that section.
     */
    private void bindDetail() {
        if (detailData == null) {
            showToast("获取网络数据失败");
            return;
        }

        accountField.setText(detailData.getCode());

        ProjectSite project = detailData.getProject();
        if (project != null) {
            projNameField.setText(project.getName());
            projAddressField.setText(project.getADeliveryPlace());
            projContactField.setText(project.getContactPerson());
            projContactTelField.setText(project.getContactTel());
            String constructionSite = project.getConstructionSite();
            // An empty value shows 无 here and in several fields below, while the notes field stays
            // blank instead.
            projCompanyField.setText(TextUtils.isEmpty(constructionSite) ? "无" : constructionSite);
        }

        DeliveryDetail detail = detailData.getDetail();
        if (detail != null) {
            // The current user id decides how the driver and location rows behave. For another
            // user's delivery the location rows are hidden and a phone icon is shown. For one's
            // own delivery the driver row is disabled and the live location is shown.
            String userId = application.getCurrentUser().getId();
            //司机电话
            String dirverTel = detail.getDriverTel();
            String dirverName = detail.getDriverName();
            // Name A with tel 123 shows as "A 123". An empty name shows 无 even when a number
            // exists.
            driverField.setText(TextUtils.isEmpty(dirverName) ? "无" : (dirverName + " " + dirverTel));

            // A null user id is handled the same as another user's delivery.
            if (userId == null || !userId.equals(detailData.getDistributionUserId())) {
                currentLocationTag.setVisibility(View.GONE);
                currentLocationField.setVisibility(View.GONE);

                //非自己，打开控制电话
                Drawable d = getResources().getDrawable(R.mipmap.dian_hua);
                // setCompoundDrawables uses the drawable's bounds as given, so they are set to its
                // minimum size before it is attached.
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                driverField.setCompoundDrawables(null, null, d, null);
                driverField.setCompoundDrawablePadding(DensityUtil.dpToPx(this, 8.0F));
            } else {
                // The registration made here is what lets onMessage keep the location row current.
                application.getBroadcastManager().addListener(this);
                driverField.setEnabled(false);
                // Shows the last stored location right away instead of waiting for the first
                // message.
                showCurrentLocation();
                application.getBroadcastManager().addListener(this);
            }

            String supplierCompany = detail.getBSupplierCompany();
            // Without a supplier the row is disabled and its icon removed, so taps on it are not
            // delivered.
            if (TextUtils.isEmpty(supplierCompany)) {
                sendCompanyField.setText("无");
                sendCompanyField.setEnabled(false);
                sendCompanyField.setCompoundDrawables(null, null, null, null);
            } else {
                sendCompanyField.setText(supplierCompany);
            }
            // Volume followed by the M3 unit string.
            weightField.setText(detail.getVolume() + getString(R.string.M3));//车载
            carNumField.setText(detail.getVehicleCode());
            String carNumber = detail.getCarNumber();
            carLicenceField.setText(carNumber);
            strengthField.setText(detail.getProductName());

            // The production, arrival, unload and finish times each go through
            // DateUtil.formatDateTime.
            productTimeField.setText(DateUtil.formatDateTime(detail.getCreationTime()));
            arriveTimeField.setText(DateUtil.formatDateTime(detail.getArrivalTime()));
            String position = detail.getArrivalPosition();
            // An empty arrival position shows 无 and removes the map icon.
            if (TextUtils.isEmpty(position)) {
                arriveLocationField.setText("无");
                arriveLocationField.setCompoundDrawables(null, null, null, null);
            } else {
                arriveLocationField.setText(position);
            }
            unloadField.setText(DateUtil.formatDateTime(detail.getUnloadTime()));
            xiebiField.setText(DateUtil.formatDateTime(detail.getFinishUnloadTime()));
            String remark = detail.getRemark();
            specificationField.setText(TextUtils.isEmpty(remark) ? "无" : remark);

            // Received quantity is the loaded volume minus the leftover. For example, 12.0 minus
            // 0.5 prints as 11.50 followed by the M3 unit.
            double realVolume = detail.getFactVolume() - detail.getRemainVolume();
            DecimalFormat df = new DecimalFormat("0.00");
            realWeightField.setText(df.format(realVolume) + getString(R.string.M3));

            //备注
            String bakRemark = detail.getSignRemark();
            notesField.setText(TextUtils.isEmpty(bakRemark) ? "" : bakRemark);
            // This is the same sign image URL that the bills click handler hands to the picture
            // browser.
            loadImage(detail.getSignImg(), billsField);
        }
    }

    /**
     * Reads the LocationInfo stored in session data under location_data. It is called from
     * bindDetail and on every broadcast message. An empty address disables the row and drops its
     * icon, but the coordinates are still copied.
     */
    private void showCurrentLocation() {
        LocationInfo infos = (LocationInfo) application.getSessionData("location_data");
        String address = infos.getAddress();
        currentLatitude = infos.getLatitude();
        currentLongitude = infos.getLongitude();
        if (TextUtils.isEmpty(address)) {
            currentLocationField.setCompoundDrawables(null, null, null, null);
            currentLocationField.setEnabled(false);
        } else {
            currentLocationField.setEnabled(true);
            Drawable d = getResources().getDrawable(R.mipmap.blue_biao);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            currentLocationField.setCompoundDrawables(null, null, d, null);
            currentLocationField.setText(address);
        }

    }

    @Override
    public void onMessage(Message msg) {
        showCurrentLocation();
    }

    @Override
    public void onResult(TaskState state, String result, int requestId) {
        Log.i(className, result);
        if (!handleState(state, result, true)) {
            return;
        }
        Response response = JSONUtil.fromJson(result, new FinishedOrderTypeToken(this));
        if (response == null) {
            return;
        }
        switch (response.getStat()) {
            case 1:
                detailData = (Bill) response.getData();
                bindDetail();
                break;
            default:
                showToast(response.getMsg());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution_detail);
        ViewUtils.inject(this);
        titleView.setText("配送明细");
        // Signed deliveries show the sign section and never offer the next-step button.
        signGroup.setVisibility(View.VISIBLE);


        nextStepButton.setVisibility(View.GONE);

        // OrderItemClickListener stores this item before opening the screen. Without it the screen
        // shows a toast and closes before any request.
        distributionData = (DeliveryItem) application.getTempData("dtbData");
        if (distributionData == null) {
            showToast("此配送单号无效");
            finish();
        } else {
            showCachedDelivery();
            requestDetail();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addListener calls in bindDetail.
        application.getBroadcastManager().removeListener(this);
    }

    /**
     * Click targets are bound through xUtils. The site contact phone branch uses the cached item,
     * so it works before the detail loads, while the map and picture branches do nothing until
     * then.
     */
    @OnClick({R.id.common_back_icon, R.id.activity_distribution_projcontacetel_field,
            R.id.activity_distribution_projaddress_field, R.id.activity_distribution_send_company_field,
            R.id.activity_distribution_dirver_field, R.id.activity_distribution_current_location_field,
            R.id.activity_distribution_arrive_location_field,
            R.id.activity_distribution_bills_field
    })
    public void widgetClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.common_back_icon:
                this.finish();
                break;
            case R.id.activity_distribution_projaddress_field:
                // Opens route guidance to the project's coordinates, labelled with the project
                // name.
                if (detailData != null) {
                    ProjectSite project = detailData.getProject();
                    if (project != null) {
                        Intent intent = new Intent(this, MapGuideActivity.class);
                        intent.putExtra("companyLongitude", project.getLongitude());
                        intent.putExtra("companyLatitude", project.getLatitude());
                        intent.putExtra("name", project.getName());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.activity_distribution_projcontacetel_field: {
                //工地联系电话打点话
                String phone = distributionData.getContactPhone();
                if (!TextUtils.isEmpty(phone)) {
                    new ConfirmDialog(this).showConfirm("拨打" + DateUtil2.formatPhone(phone) + "?",
                            "拨打", "取消", new PhoneCallConfirmListener(this, phone));
                }
            }
            break;
            case R.id.activity_distribution_send_company_field:
                //到发货公司
                if (detailData != null) {
                    ProjectSite project = detailData.getProject();
                    if (project != null) {
                        DeliveryDetail detail = detailData.getDetail();
                        if (detail != null) {
                            Intent intent = new Intent(this, MapGuideActivity.class);
                            intent.putExtra("companyLongitude", project.getLongitude());
                            intent.putExtra("companyLatitude", project.getLatitude());
                            intent.putExtra("name", detail.getBSupplierCompany());
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.activity_distribution_dirver_field: {
                //拨打司机电话
                if (detailData == null) {
                    showToast("正在加载，请稍后...");
                    break;
                }
                DeliveryDetail detail = detailData.getDetail();
                // A missing detail becomes an empty number, so no dialog is shown.
                String tel = detail == null ? "" : detail.getDriverTel();
                if (!TextUtils.isEmpty(tel)) {
                    new ConfirmDialog(this).showConfirm("联系司机 " + DateUtil2.formatPhone(tel) + "?",
                            "拨号", "取消", new DialPhoneConfirmListener(this, tel));
                }
            }
            break;
            case R.id.activity_distribution_current_location_field:
                // Uses the coordinates cached by showCurrentLocation, with the current user's name
                // as the label.
                Intent intent = new Intent(this, ShowLocationInMapActivity.class);
                intent.putExtra("companyLongitude", currentLongitude);
                intent.putExtra("companyLatitude", currentLatitude);
                intent.putExtra("isAutoGetLocationData", true);
                intent.putExtra("name", application.getCurrentUser().getName());
                startActivity(intent);
                break;
            //显示地址到地图上
            case R.id.activity_distribution_arrive_location_field:
                if (detailData != null) {
                    DeliveryDetail detail = detailData.getDetail();
                    if (detail != null) {
                        // Shows the recorded arrival coordinates from the detail, labelled with
                        // the current user's name.
                        intent = new Intent(this, ShowLocationInMapActivity.class);
                        intent.putExtra("companyLongitude", detail.getArrivalLongitude());
                        intent.putExtra("companyLatitude", detail.getArrivalLatitude());
                        intent.putExtra("name", application.getCurrentUser().getName());
                        startActivity(intent);
                    }
                }
                break;
            //图片单击事件
            case R.id.activity_distribution_bills_field: {
                if (detailData == null) {
                    break;
                }
                DeliveryDetail detail = detailData.getDetail();
                if (detail != null) {
                    // The single sign image is handed to the browser through temp data under
                    // ImageUrl, not as an intent extra.
                    List<PictureBrowserActivity.PictureInfo> list = new ArrayList<PictureBrowserActivity.PictureInfo>();
                    list.add(new PictureBrowserActivity.PictureInfo(detail.getSignImg()));
                    application.putTempData("ImageUrl", list);

                    startActivity(new Intent(this, PictureBrowserActivity.class));
                }
            }
            break;
        }
    }


}
