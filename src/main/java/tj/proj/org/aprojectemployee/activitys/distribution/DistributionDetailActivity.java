/*
 * Shows the full record of one delivery. It first fills the fields from a cached DeliveryItem that
 * another screen put into the application's temp data under "dtbData". It then requests the Bill
 * detail by that item's id, and onResult replaces the fields through showDetail. If the logged-in
 * user is the delivery's distribution user, the activity listens for broadcast location messages
 * and shows the device's position. For any other user it hides the location row, adds a phone icon
 * to the driver field and shows the next-step button. Taps open call-confirmation dialogs or map
 * screens built from whichever of the cached item, the loaded detail or the stored coordinates
 * that control needs.
 */
package tj.proj.org.aprojectemployee.activitys.distribution;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.common.logging.Log;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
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
 * 配送明细
 *
 */
public class DistributionDetailActivity extends CommonActivity implements
        ResultListener, MessageListener {

    /**
     * Set in showCachedDelivery. If it is null the activity finishes, so click handlers may
     * dereference it.
     */
    private DeliveryItem cachedOrder;
    /**
     * Holds the server detail. It is null until a response with stat 1 arrives, and may stay null
     * if that response carries no data. Every click case that reads it checks for null first.
     */
    private Bill distributionDetail;
    /**
     * The device's current position, set by showLocation for the delivering user (showDetail and
     * each location message); 0 until then.
     */
    private double latitude;
    private double longitude;
    @ViewInject(R.id.common_title)
    private TextView titleView;
    @ViewInject(R.id.activity_distribution_account_field)
    private TextView accountField;
    @ViewInject(R.id.activity_distribution_status)
    private TextView statusField;
    @ViewInject(R.id.activity_distribution_projname_field)
    private TextView projectNameField;
    @ViewInject(R.id.activity_distribution_projcompany_field)
    private TextView projectCompanyField;
    @ViewInject(R.id.activity_distribution_projaddress_field)
    private TextView projectAddressField;
    @ViewInject(R.id.activity_distribution_projcontace_field)
    private TextView projectContactField;
    @ViewInject(R.id.activity_distribution_projcontacetel_field)
    private TextView projectContactTelField;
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
    @ViewInject(R.id.activity_distribution_car_licence_field)
    private TextView carLicenseField;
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
    private TextView unloadingField;
    @ViewInject(R.id.activity_distribution_specification_field)
    private TextView specificationField;
    @ViewInject(R.id.distribution_btn_next_step)
    private TextView nextStepButton;

    /**
     * Posts the id as the "Id" parameter, together with task code 1 and the loading_data text.
     * onResult ignores the task code because this is the only request the activity makes.
     */
    private void requestDetail(int id) {
        TaskLauncher request = new TaskLauncher(this, this);
        List<ParamEntry> params = new ArrayList<>();
        params.add(new ParamEntry("Id", String.valueOf(id)));
        request.startUpload(ApiEndpoints.getDistributionDetail(), params, true,
                getString(R.string.loading_data), 1);
    }

    /**
     * Fills the fields straight away from the cached item, so the screen has content while the
     * detail request is in flight.
     */
    private void showCachedDelivery() {
        cachedOrder = (DeliveryItem) application
                .getTempData("dtbData");
        if (cachedOrder == null) {
            showToast("配送不存在!");
            finish();
            // Returning here means no fields are set and no request is made for a missing item.
            return;
        }
        accountField.setText(cachedOrder.getCode());
        cachedOrder.applyStatusStyle(statusField);
        projectNameField.setText(cachedOrder.getProjectName());
        projectContactField.setText(cachedOrder.getContactPerson());
        projectContactTelField.setText(cachedOrder.getContactPhone());

        projectCompanyField.setText(cachedOrder.getConstructionSite());
        projectAddressField.setText(cachedOrder.getProjectAddress());
        String productMessage = cachedOrder.getSignRemark();
        // An empty or null remark shows "无". showDetail later overwrites this with the detail's
        // own remark.
        specificationField.setText(TextUtils.isEmpty(productMessage) ? "无"
                : productMessage);
        requestDetail(cachedOrder.getId());
    }

    /**
     * Overwrites the cached values with the server detail. When the project or the DeliveryDetail
     * is null, its block is skipped and those fields keep whatever showCachedDelivery set.
     */
    private void showDetail() {
        if (distributionDetail == null) {
            showToast("获取网络数据失败");
        } else {

            accountField.setText(distributionDetail.getCode());

            ProjectSite project = distributionDetail.getProject();
            if (project != null) {
                projectNameField.setText(project.getName());
                projectAddressField.setText(project.getADeliveryPlace());
                projectContactField.setText(project.getContactPerson());
                projectContactTelField.setText(project.getContactTel());
                String company = project.getConstructionSite();
                projectCompanyField
                        .setText(TextUtils.isEmpty(company) ? "无" : company);
            }

            DeliveryDetail dd = distributionDetail.getDetail();
            if (dd != null) {
                String currentUserId = application.getCurrentUser().getId();
                String tel = dd.getDriverTel();
                String driver = dd.getDriverName();
                driverField
                        .setText(TextUtils.isEmpty(driver) ? "无" : driver + " " + tel);
                // A null user id falls into the else branch, so that user is treated as someone
                // other than the delivery user.
                if (currentUserId != null
                        && currentUserId.equals(distributionDetail
                        .getDistributionUserId())) {
                    application.getBroadcastManager().addListener(this);
                    // A disabled view does not fire click events, so the delivery user cannot
                    // start the driver call dialog from this field.
                    driverField.setEnabled(false);
                    showLocation();
                    application.getBroadcastManager().addListener(this);
                } else {
                    currentLocationField.setVisibility(View.GONE);
                    currentLocationTag.setVisibility(View.GONE);
                    Drawable phone = getResources().getDrawable(
                            R.mipmap.dian_hua);
                    // setCompoundDrawables draws nothing for a drawable without bounds, so the
                    // bounds are set from its minimum size before it is attached.
                    phone.setBounds(0, 0, phone.getMinimumWidth(),
                            phone.getMinimumHeight());
                    driverField.setCompoundDrawables(null, null, phone, null);
                    driverField.setCompoundDrawablePadding(DensityUtil.dpToPx(
                            this, 8.0F));
                    nextStepButton.setVisibility(View.VISIBLE);
                }
                // When the delivery has not arrived, the arrival field is disabled and grayed. Its
                // click case then never runs.
                if (dd.isArrival()) {
                    String arrivalLocation = dd.getArrivalPosition();
                    arriveLocationField.setText(TextUtils.isEmpty(arrivalLocation) ? "无"
                            : arrivalLocation);
                } else {
                    arriveLocationField.setEnabled(false);
                    arriveLocationField.setTextColor(getResources().getColor(R.color.txt_color_gray));
                    arriveLocationField.setText("尚未到达");
                }

                String supplierName = dd.getBSupplierCompany();
                // With no supplier, the field shows "无", is disabled and loses its right-hand
                // drawable, so its map click case cannot run.
                if (TextUtils.isEmpty(supplierName)) {
                    sendCompanyField.setText("无");
                    sendCompanyField.setEnabled(false);
                    sendCompanyField.setCompoundDrawables(null, null, null, null);
                } else {
                    sendCompanyField.setText(supplierName);
                }
                // The volume is shown with the M3 unit string appended directly, for example a
                // volume of 8 becomes "8" followed by the unit.
                weightField.setText(dd.getVolume() + getString(R.string.M3));
                String vehicleCode = dd.getVehicleCode();
                carNumField.setText(TextUtils.isEmpty(vehicleCode) ? "无"
                        : vehicleCode);
                strengthField.setText(dd.getProductName());
                productTimeField
                        .setText(DateUtil.formatDateTime(dd.getCreationTime()));
                String arriveTime = dd.getArrivalTime();
                arriveTimeField.setText(TextUtils.isEmpty(arriveTime) ? "无"
                        : DateUtil.formatDateTime(arriveTime));
                String unload = dd.getUnloadTime();
                unloadField.setText(TextUtils.isEmpty(unload) ? "无"
                        : DateUtil.formatDateTime(unload));
                String unloading = dd.getFinishUnloadTime();
                unloadingField.setText(TextUtils.isEmpty(unloading) ? "无"
                        : DateUtil.formatDateTime(unloading));
                String message = dd.getRemark();
                specificationField.setText(TextUtils.isEmpty(message) ? "无"
                        : message);
                String carNumber = dd.getCarNumber();
                carLicenseField.setText(carNumber);
            }
        }
    }

    /**
     * Reads the last location stored in session data under "location_data". If nothing is stored,
     * the field and the latitude and longitude stay as they were.
     */
    private void showLocation() {
        LocationInfo location = (LocationInfo) application
                .getSessionData("location_data");
        if (location != null) {
            currentLocationField
                    .setText(TextUtils.isEmpty(location.getAddress()) ? "无"
                            : location.getAddress());

            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // The product is positive only when both coordinates are non-zero with the same sign.
            // For example, 30 × 120 = 3600 shows the map icon, while 0 × 120 = 0 removes it.
            if (latitude * longitude > 0) {
                Drawable ditu = getResources()
                        .getDrawable(R.mipmap.blue_biao);
                ditu.setBounds(0, 0, ditu.getMinimumWidth(),
                        ditu.getMinimumHeight());
                currentLocationField
                        .setCompoundDrawables(null, null, ditu, null);
            } else
                currentLocationField.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Message 0 reports a failed location fix and message 1 means a new location is in session
        // data. Any other value is ignored.
        switch (msg.what) {
            case 0:
                showToast("定位失败！");
                break;
            case 1:
                showLocation();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(TaskState result, String content, int taskCode) {
        Log.i(className, content);
        // When handleState returns false, processing stops here. The cached values from
        // showCachedDelivery stay on screen.
        if (!handleState(result, content, true))
            return;
        Response<Bill> response = JSONUtil.fromJson(content,
                new DetailResultTypeToken(this));
        // A body that cannot be parsed is dropped without a message.
        if (response == null)
            return;
        // Stat 1 stores the data and renders it, and showDetail shows a toast if the data is null.
        // Any other stat shows the server's message.
        switch (response.getStat()) {
            case 1:
                distributionDetail = response.getData();
                showDetail();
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
        // Must run after setContentView and before showCachedDelivery, because the @ViewInject
        // fields are null until then.
        ViewUtils.inject(this);
        titleView.setText("配送明细");
        showCachedDelivery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the broadcast manager so location messages stop arriving after the
        // activity is gone. Registration happens only in showDetail, for the delivery user.
        application.getBroadcastManager().removeListener(this);
    }

    @OnClick({R.id.common_back_icon, R.id.activity_distribution_projcontacetel_field,
            R.id.activity_distribution_dirver_field, R.id.activity_distribution_projaddress_field,
            R.id.activity_distribution_current_location_field, R.id.activity_distribution_arrive_location_field,
            R.id.activity_distribution_send_company_field, R.id.distribution_btn_next_step})
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_icon:
                finish();
                break;
            case R.id.activity_distribution_projcontacetel_field:
                // The contact phone comes from the cached item rather than the loaded detail, so
                // this works before the detail arrives.
                String target = cachedOrder.getContactPhone();
                if (!TextUtils.isEmpty(target)) {
                    ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.showConfirm("确定拨打工程联系人电话"
                                    + DateUtil2.formatPhone(target) + "?", "拨打", "取消",
                            new CallPhoneConfirmListener(this, target));
                }
                break;
            case R.id.activity_distribution_projaddress_field:
                if (distributionDetail != null) {
                    ProjectSite project = distributionDetail.getProject();
                    if (project != null) {
                        Intent intent = new Intent(this,
                                MapGuideActivity.class);
                        intent.putExtra("companyLongitude",
                                project.getLongitude());
                        intent.putExtra("companyLatitude",
                                project.getLatitude());
                        intent.putExtra("name", project.getName());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.activity_distribution_dirver_field:
                // Before the detail loads, a tap shows a please-wait toast. A loaded detail
                // without a DeliveryDetail yields an empty number, and no dialog opens.
                if (distributionDetail == null) {
                    showToast("正在加载，请稍后...");
                    break;
                }
                DeliveryDetail dd = distributionDetail.getDetail();
                String telPhone = dd == null ? "" : dd.getDriverTel();
                if (!TextUtils.isEmpty(telPhone)) {
                    ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.showConfirm(
                            "联系司机 " + DateUtil2.formatPhone(telPhone)
                                    + "?", "拨号", "取消",
                            new CallDriverConfirmListener(this,
                                    telPhone));
                }
                break;
            case R.id.activity_distribution_current_location_field:
                // Needs no loaded detail. It passes the stored device coordinates, which are 0 if
                // showLocation never found a location.
                Intent intent = new Intent(this,
                        ShowLocationInMapActivity.class);
                intent.putExtra("companyLongitude", longitude);
                intent.putExtra("companyLatitude", latitude);
                intent.putExtra("isAutoGetLocationData", true);
                intent.putExtra("name", application.getCurrentUser()
                        .getName());
                startActivity(intent);
                break;
            case R.id.activity_distribution_arrive_location_field:
                // A project is required even though only the DeliveryDetail's arrival coordinates
                // and driver name are sent.
                if (distributionDetail != null
                        && distributionDetail.getProject() != null) {
                    DeliveryDetail dd1 = distributionDetail.getDetail();
                    if (dd1 != null) {
                        intent = new Intent(this,
                                ShowLocationInMapActivity.class);
                        intent.putExtra("titleName", "到达位置");
                        intent.putExtra("companyLongitude",
                                dd1.getArrivalLongitude());
                        intent.putExtra("companyLatitude",
                                dd1.getArrivalLatitude());
                        intent.putExtra("name", dd1.getDriverName());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.activity_distribution_send_company_field:
                if (distributionDetail != null) {
                    ProjectSite project = distributionDetail.getProject();
                    if (project != null) {
                        DeliveryDetail dd1 = distributionDetail.getDetail();
                        if (dd1 != null) {
                            intent = new Intent(this,
                                    MapGuideActivity.class);
                            // Guides to the project's coordinates but labels the map with the
                            // supplier company name.
                            intent.putExtra("companyLongitude",
                                    project.getLongitude());
                            intent.putExtra("companyLatitude",
                                    project.getLatitude());
                            intent.putExtra("name", dd1.getBSupplierCompany());
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.distribution_btn_next_step:
                if (distributionDetail != null
                        && distributionDetail.getProject() != null) {
                    DeliveryDetail dd1 = distributionDetail.getDetail();
                    if (dd1 != null) {
                        // The next step opens the map at the device's current coordinates with the
                        // bill id, and asks it to fetch the location automatically.
                        intent = new Intent(this,
                                ShowLocationInMapActivity.class);
                        intent.putExtra("titleName", "到达位置");
                        intent.putExtra("companyLongitude", longitude);
                        intent.putExtra("companyLatitude", latitude);
                        intent.putExtra("isAutoGetLocation", true);
                        intent.putExtra("billId", distributionDetail.getId());
                        intent.putExtra("name", dd1.getDriverName());
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }

    }
}
