/*
 * Shows the details of one pump order in one of two modes, chosen by the isFromSubmitOrder extra.
 * When submitting, the OrderDetail kept in the application's temp data under OrderData is shown at
 * once, with the submit button visible and the code group and submit-again button hidden.
 * Otherwise the same key holds an OrderItem: its id is sent to the order-by-id endpoint, onResult
 * parses the reply into order, and bindOrder fills the fields. order is the state that bindOrder
 * reads in both paths.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.model.OrderDetail;
import tj.proj.org.aprojectemployee.model.OrderItem;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.utils.DateUtil;
import tj.proj.org.aprojectemployee.utils.JSONUtil;

/**
 * 泵车订单明细 / 提交订单
 */
public class PumperOrderDetailActivity extends CommonActivity implements ResultListener {

    @ViewInject(R.id.common_title)
    private TextView titleText;                               //标题
    @ViewInject(R.id.activity_detail_order_btn_back)          //返回按钮
    private Button backButton;
    @ViewInject(R.id.activity_detail_order_code_dtb_group)    //二维码
    private LinearLayout codeGroup;
    @ViewInject(R.id.activity_detail_order_btn_submit_again)  //再次提交
    private Button submitAgainButton;
    @ViewInject(R.id.activity_detail_order_btn_submit)        //提交按钮
    private Button submitButton;
    @ViewInject(R.id.activity_detail_order_project_dtb_account)
    private TextView codeText;
    @ViewInject(R.id.activity_detail_order_project_dtb_status)
    private TextView statusText;
    @ViewInject(R.id.activity_detail_order_project_name)
    private TextView projectNameText;
    @ViewInject(R.id.activity_detail_order_project_address)
    private TextView projectAddressText;
    @ViewInject(R.id.activity_detail_order_project_commpany)
    private TextView projectCompanyText;
    @ViewInject(R.id.activity_detail_order_contact)
    private TextView contactText;
    @ViewInject(R.id.activity_detail_order_tel)
    private TextView telText;
    @ViewInject(R.id.activity_detail_order_commpany_name)
    private TextView companyNameText;
    @ViewInject(R.id.activity_detail_order_commpany_address)
    private TextView companyAddressText;
    @ViewInject(R.id.activity_detail_order_strength)
    private TextView productText;
    @ViewInject(R.id.activity_detail_order_start)
    private TextView startText;
    @ViewInject(R.id.activity_detail_order_weight)
    private TextView numberText;
    @ViewInject(R.id.activity_detail_order_notes)
    private TextView notesText;


    private TaskLauncher presenter;
    /**
     * Read once in onCreate; it decides which type the OrderData temp entry is cast to.
     */
    private boolean isFromSubmitOrder;
    /**
     * Taken from temp data in submit mode or from the reply otherwise. While it is null, bindOrder
     * fills no fields.
     */
    private OrderDetail order;

    /**
     * Sends only the item's id, with tag 0x01 and the loading text. onResult does not check the
     * tag.
     */
    private void requestOrderDetail(OrderItem order) {
        List<ParamEntry> params = new ArrayList<>();
        params.add(new ParamEntry("Id", String.valueOf(order.getId())));
        presenter.startUpload(ApiEndpoints.getMyOrderById(), params, true,
                getString(R.string.loading_data), 0x01);
    }


    /**
     * Shows the order's fields as OrderDetailActivity does. Number is the rental period, in the
     * unit the pump screen keeps in Period ("方量" or "时间").
     */
    private void bindOrder() {
        // A null order, whether from a missing temp entry or an empty reply, shows a toast and
        // leaves every field as the layout set it.
        if (order == null) {
            showToast("获取网络数据失败...");
            return;
        }
        codeText.setText(order.getCode());
        order.applyStateStyle(statusText);
        projectNameText.setText(order.getProjectName());
        projectAddressText.setText(order.getProjectAddress());
        projectCompanyText.setText(order.getConstructionUnit());
        contactText.setText(order.getContactPerson());
        telText.setText(order.getContactPhone());
        companyNameText.setText(order.getCompanyName());
        companyAddressText.setText(order.getCompanyAddress());
        productText.setText(order.getRank());
        startText.setText(DateUtil.formatDateMinute(order.getProductionTime()));
        // Period 时间 gives hours, so number 8 shows as 8小时. Any other period, null included, takes
        // the M3 string.
        numberText.setText(order.getNumber() + ("时间".equals(order.getPeriod()) ? "小时" : getString(R.string.M3)));
        // Empty or null remarks show 无.
        notesText.setText(TextUtils.isEmpty(order.getRemarks()) ? "无" : order.getRemarks());
    }

    /**
     * Nothing happens here when handleState rejects the reply. A parse failure and a stat other
     * than 1 each show a toast and keep the previous order. Only stat 1 replaces order and refills
     * the fields.
     */
    @Override
    public void onResult(TaskState state, String data, int tag) {
        if (handleState(state, data, true)) {
            Response<OrderDetail> response = JSONUtil.fromJson(data, new TypeToken<Response<OrderDetail>>() {});
            if (response == null) {
                showToast("获取信息错误");
            } else if (response.getStat() != 1) {
                showToast(response.getMsg());
            } else {
                order = response.getData();
                bindOrder();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pumper_order_detail);
        ViewUtils.inject(this);

        presenter = new TaskLauncher(this, this);
        // Defaults to false, so an intent without the extra opens view mode.
        isFromSubmitOrder = getIntent().getBooleanExtra("isFromSubmitOrder", false);
        if (isFromSubmitOrder) {
            codeGroup.setVisibility(View.GONE); //二维码
            submitAgainButton.setVisibility(View.GONE);  //再次提交
            submitButton.setVisibility(View.VISIBLE);  //提交按钮

            backButton.setVisibility(View.VISIBLE);
            // In this mode the temp entry must be an OrderDetail, or the cast throws. A null entry
            // reaches the toast in bindOrder.
            order = (OrderDetail) application.getTempData("OrderData");
            titleText.setText("提交订单");
            bindOrder();
        } else {
            // Here the entry must be an OrderItem. A missing one closes the screen before any
            // request is sent.
            OrderItem orderItem = (OrderItem) application.getTempData("OrderData");
            if(orderItem == null) {
                finish();
                showToast("查询订单详情有误");
                return;
            }
            titleText.setText("订单明细");
            requestOrderDetail(orderItem);
        }

    }

}
