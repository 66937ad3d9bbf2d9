/*
 * Entry screen for password recovery. It reuses the fast-register layout and hides the clause, the
 * clause link and the call area. Next strips spaces from the number, checks it and requests a
 * recovery code. On success, onResult opens MessageValidActivity with type 1 for request code 1,
 * and that screen's result is forwarded to this activity's caller before it finishes.
 */
package tj.proj.org.aprojectemployee.activitys.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.ValidationUtil;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.views.EditTextWithTextWatcher;

public class RetrievePwdActivity extends CommonActivity implements ResultListener {
    @ViewInject(R.id.register_phone_input)
    private EditTextWithTextWatcher phoneInput;
    //清除号码按钮
    @ViewInject(R.id.iv_phone_clear)
    private ImageView clearPhoneButton;
    //条款文本
    @ViewInject(R.id.register_accept_clause)
    private TextView clauseText;
    @ViewInject(R.id.common_title)
    private TextView titleText;
    @ViewInject(R.id.action_bar)
    private RelativeLayout actionBar;

    //标题返回图标
    @ViewInject(R.id.common_back_index_icon)
    private ImageView backIcon;

    //下一步按钮
    @ViewInject(R.id.register_next_btn)
    Button nextButton;

    /**
     * Hidden in onCreate together with the clause text and the call layout.
     */
    @ViewInject(R.id.register_clause)
    private TextView clauseLink;
    //拨打电话布局
    @ViewInject(R.id.ly_make_call)
    private LinearLayout callLayout;

    /**
     * Null when the intent has no phone extra; next overwrites it with the input text minus
     * spaces.
     */
    private String phone;

    /**
     * Sends phone as the Account parameter to the forgot-password code endpoint with an empty
     * message string; the result arrives in onResult.
     */
    private void requestVerifyCode() {
        TaskLauncher launcher = new TaskLauncher(this, this);
        List<ParamEntry> list = new ArrayList<ParamEntry>();
        list.add(new ParamEntry("Account", phone));
        launcher.startUpload(ApiEndpoints.sendForgotPasswordCode(),
                list, true, "");
    }


    /**
     * Checks in order, empty then format, showing the first failure below the action bar and
     * returning false; true means the phone can be sent.
     */
    private boolean validatePhone() {
        boolean result = false;
        if (TextUtils.isEmpty(phone)) {
            showMessage(getString(R.string.empty_phone), actionBar.getBottom());
        } else if (!ValidationUtil.isPhoneNumber(phone)) {
            showMessage(getString(R.string.invalid_phone), actionBar.getBottom());
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Acts only if handleState accepts the state. A null parse shows the get-code failure text,
     * stat 0 shows the server message, stat 1 opens MessageValidActivity in recovery mode with
     * request code 1, and other stats do nothing.
     */
    @Override
    public void onResult(TaskState state, String value, int what) {
        Log.i(className, value);
        if (handleState(state, value, true)) {

            Response res = JSONUtil.fromJson(value, new RetrievePwdResultType(this));

            if (res == null) {
                showToast(getString(R.string.failed_to_get_identifying_code));
                return;
            }
            switch (res.getStat()) {
                case 0:
                    showToast(res.getMsg());
                    return;
                case 1:
                    Intent intent = new Intent(this, MessageValidActivity.class);
                    intent.putExtra("title", getString(R.string.retrievePwd_title));
                    intent.putExtra("phone", phone);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only request code 1 matters: the result code from the validation chain is passed up and this
     * screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_register);
        ViewUtils.inject(this);

        phone = getIntent().getStringExtra("phone");

        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
            phoneInput.setSelection(phone.length());
            // With no prefilled number, the next button starts disabled.
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }

        titleText.setText(R.string.retrievePwd_title);
        backIcon.setVisibility(View.GONE);

        //不需要我同意条款和条款链接和呼叫电话
        clauseText.setVisibility(View.GONE);
        clauseLink.setVisibility(View.GONE);
        callLayout.setVisibility(View.GONE);

        phoneInput.setupClear(256,
                clearPhoneButton, new RetrievePwdInputListener(this));
    }

    @OnClick({R.id.register_next_btn, R.id.common_back_icon})
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_icon:
                finish();
                break;
            case R.id.register_next_btn:
                // Spaces are removed before validation, so a number typed in groups is checked and
                // sent without them.
                phone = phoneInput.getText().toString().replace(" ", "");
                if (validatePhone()) {
                    hideKeyboard(view);
                    requestVerifyCode();
                }
                break;
            default:
                break;
        }
    }
}
