package tj.proj.org.aprojectemployee.activitys.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.model.OrderDetail;
import tj.proj.org.aprojectemployee.model.OrderItem;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;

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


    private TaskLauncher presenter;
    private boolean isFromSubmitOrder;
    private OrderDetail order;

    /**
     * Loads the full detail for the given item by its id, with a loading text shown while waiting.
     */
    private void requestOrderDetail(OrderItem order) {
        List<ParamEntry> params = new ArrayList<>();
        params.add(new ParamEntry("Id", String.valueOf(order.getId())));
        presenter.startUpload(ApiEndpoints.getMyOrderById(), params, true,
                getString(R.string.loading_data), 0x01);
    }


    private void initImageOptions() {
    }

    @Override
    public void onResult(TaskState state, String data, int tag) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pumper_order_detail);
        ViewUtils.inject(this);

        presenter = new TaskLauncher(this, this);
        // The same cache key holds an OrderDetail when this screen comes from submitting an order,
        // and an OrderItem otherwise. Each cast below must follow this flag.
        isFromSubmitOrder = getIntent().getBooleanExtra("isFromSubmitOrder", false);
        // Submit mode hides the QR code and the resubmit button and shows the submit and back
        // buttons.
        if (isFromSubmitOrder) {
            codeGroup.setVisibility(View.GONE); //二维码
            submitAgainButton.setVisibility(View.GONE);  //再次提交
            submitButton.setVisibility(View.VISIBLE);  //提交按钮

            backButton.setVisibility(View.VISIBLE);
            order = (OrderDetail) dataCache.get("OrderData");
            titleText.setText("提交订单");
        } else {
            OrderItem orderItem = (OrderItem) dataCache.get("OrderData");
            // Without a cached item there is nothing to query. The return stops the detail request
            // from running after finish.
            if(orderItem == null) {
                finish();
                showToast("查询订单详情有误");
                return;
            }
            initImageOptions();
            titleText.setText("订单明细");
            requestOrderDetail(orderItem);
        }

    }

}
