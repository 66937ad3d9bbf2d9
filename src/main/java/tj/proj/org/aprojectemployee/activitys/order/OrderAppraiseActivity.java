/*
 * Collects three star ratings and an optional text for one order and posts them to the appraise
 * endpoint. onCreate reads OrderId and sets every rating to 5. The submit button calls
 * submitAppraisal, and onResult closes the screen on stat 1 or shows the server's message
 * otherwise.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.utils.JSONUtil;

public class OrderAppraiseActivity extends CommonActivity implements ResultListener {
    @ViewInject(R.id.common_title)
    private TextView titleView;

    @ViewInject(R.id.action_bar)
    private RelativeLayout actionBar;

    @ViewInject(R.id.product_lever)
    private RatingBar productRating;

    @ViewInject(R.id.dtb_lever)
    private RatingBar dtbRating;

    @ViewInject(R.id.service_lever)
    private RatingBar serviceRating;

    @ViewInject(R.id.suggest_input)
    private EditText suggestInput;

    /**
     * Read from the OrderId extra in onCreate, and an empty value closes the screen before the
     * submit button is usable.
     */
    private String orderId;

    /**
     * 初始化填充提交数据
     */
    private void submitAppraisal() {
        // Ratings go out as float strings, so five full stars are sent as "5.0" and three and a
        // half as "3.5".
        float productLever = productRating.getRating();
        float dtbLevel = dtbRating.getRating();
        float serviceLevel = serviceRating.getRating();
        String suggestions = suggestInput.getText().toString();

        //初始化
        TaskLauncher requestHelper = new TaskLauncher(this, this);
        List<ParamEntry> params = new ArrayList();
        params.add(new ParamEntry("Id", this.orderId));
        params.add(new ParamEntry("ProductQuality", String.valueOf(productLever)));
        params.add(new ParamEntry("TimelyDelivery", String.valueOf(dtbLevel)));
        params.add(new ParamEntry("DriverAttitude", String.valueOf(serviceLevel)));
        // The suggestion text is sent as typed, including when empty, so only the order id must be
        // present.
        params.add(new ParamEntry("AppraiseContent", suggestions));

        requestHelper.startUpload(ApiEndpoints.appraiseOrder(), params, true, "正在提交数据...");
    }


    @Override
    public void onResult(TaskState state, String result, int reqCode) {
        Log.i(className, result);
        boolean stat = handleState(state, result, true);

        // When handleState reports failure nothing more happens here, and the screen stays open
        // for another submit.
        if (stat) {
            // 对返回值处理
            Response response = JSONUtil.fromJson(result, new OrderAppraiseResultToken(this));

            // An unparseable reply shows a failure toast and keeps the screen open.
            if (response != null) {
                switch (response.getStat()) {
                    case 1:
                        // The thanks message is placed using the action bar's bottom edge and is
                        // shown just before finish closes the screen.
                        showMessage("感谢您的评价", actionBar.getBottom());
                        finish();
                        break;
                    default:
                        showToast(response.getMsg());
                        break;
                }
            } else {
                showToast("评价失败");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_appraise_layout);
        ViewUtils.inject(this);

        titleView.setText("订单评价");

        // 初始化用户星评
        productRating.setRating(5);
        dtbRating.setRating(5);
        serviceRating.setRating(5);

        orderId = getIntent().getStringExtra("OrderId");

        // A missing or empty OrderId shows a toast and closes the screen before any rating can be
        // sent.
        if (TextUtils.isEmpty(orderId)) {
            showToast("订单号有误");
            finish();
        }
    }

    @OnClick({R.id.common_back_icon, R.id.btn_commit_suggestion})
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_icon:
                finish();
                break;
            case R.id.btn_commit_suggestion:
                // 提交数据
                submitAppraisal();
                break;
        }
    }
}
