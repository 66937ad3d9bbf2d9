/*
 * Second step of both registration and password recovery: shows which number a code went to,
 * checks a four-character code with the server and can request a new one. The type extra selects
 * the flow, 0 for register and any other value for recovery; it picks the send endpoint and the
 * cancel text. All requests share one TaskLauncher and are told apart in onResult by the what
 * value, 1 for resend and 2 for verify. A 60-second timer keeps the resend button disabled while
 * it runs.
 */
package tj.proj.org.aprojectemployee.activitys.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.views.EditTextWithTextWatcher;

public class MessageValidActivity extends CommonActivity implements ResultListener {
    @ViewInject(R.id.retrieve_message_tips)
    private TextView tipsText;

    @ViewInject(R.id.btn_resend_message_code)
    private Button resendButton;

    @ViewInject(R.id.retrieve_next_btn)
    private Button nextButton;

    @ViewInject(R.id.retrieve_message_code_input)
    private EditTextWithTextWatcher codeInput;

    @ViewInject(R.id.common_title)
    private TextView titleText;

    @ViewInject(R.id.action_bar)
    private RelativeLayout actionBar;

    private String title = "";
    private String phone = "";
    private String code;

    // 0：注册；1：找回密码
    private int type;

    /**
     * Created in onCreate and shared by the resend and verify requests, which pass different what
     * codes.
     */
    private TaskLauncher requester;

    /**
     * Created on the first countdown and reused for every later one.
     */
    private ResendCountDownTimer countDownTimer;

    /**
     * Without extras the title, phone and tip stay unset, but the countdown still starts, so the
     * resend button is disabled on entry either way.
     */
    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = getIntent().getIntExtra("type", -1);
            title = bundle.getString("title");
            phone = bundle.getString("phone");
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(title);
            }
            String msg = String.format(getString(R.string.messageValid_code), phone);

            tipsText.setText(msg);
        }
        startCountDown();
    }

    /**
     * Clears the typed code, sends the stored phone with what code 1 to the endpoint chosen by
     * type, and restarts the countdown; nothing happens when the intent has no extras.
     */
    private void resendCode() {
        codeInput.setText("");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            List<ParamEntry> entries = new ArrayList<ParamEntry>();
            entries.add(new ParamEntry("Account", phone));
            if (type == 0) {
                requester.startUpload(ApiEndpoints.sendVerifyCode(), entries, 1);
            } else {
                requester.startUpload(ApiEndpoints.sendForgotPasswordCode(), entries, 1);
            }
            startCountDown();
        }
    }

    /**
     * Only a code of exactly four characters is sent. The phone is taken from the extras again
     * rather than the field, and the request carries what code 2 with a checking message.
     */
    private void verifyCode() {
        code = codeInput.getText().toString();
        if (code.length() != 4) {
            showMessage(getString(R.string.identifying_code_length), actionBar.getBottom());
        } else {
            hideKeyboard(nextButton);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                List<ParamEntry> entries = new ArrayList<ParamEntry>();
                entries.add(new ParamEntry("Account", bundle.getString("phone")));
                entries.add(new ParamEntry("Code", code));
                requester.startUpload(ApiEndpoints.verifyCode(), entries, true,
                        getString(R.string.messageValid_code_checking), 2);
            }
        }
    }

    /**
     * Both the back key and the title back icons come here, so leaving always passes through a
     * yes/no confirmation whose text depends on type; MessageValidCancelListener handles the
     * answer.
     */
    private void showCancelDialog() {
        hideSoftKeyboard();
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.showConfirm(type == 0 ? getString(R.string.messageValid_cancel_register) :
                getString(R.string.messageValid_cancel_get_password),
                "是",
                "否",
                new MessageValidCancelListener(this));
    }

    /**
     * Each start counts 60000 ms in 1000 ms ticks.
     */
    private void startCountDown() {
        if (countDownTimer == null) {
            countDownTimer = new ResendCountDownTimer(60 * 1000, 1000, resendButton);
        }
        countDownTimer.start();
    }

    /**
     * Runs only when handleState accepts the state, and a null parse shows the get-code failure
     * text in both cases. For a resend, stat 1 is silent and any other stat shows the server
     * message. For verify, stat 1 opens SetUserPwdActivity with request code 1, passing the title,
     * phone, checked code and type; other stats show the message.
     */
    @Override
    public void onResult(TaskState state, String value, int what) {
        Log.i(className, value);
        if (handleState(state, value, true)) {
            Response res;
            switch (what) {
                //重发验证码
                case 1:
                    res = JSONUtil.fromJson(value,
                            new MessageValidRetryResultType(this));
                    if (res == null) {
                        showToast(R.string.failed_to_get_identifying_code);
                        return;
                    }
                        switch (res.getStat()) {
                            case 1:
                                break;
                            default:
                                showToast(res.getMsg());
                        }
                    break;
                //验证码匹配
                case 2:
                    res = JSONUtil.fromJson(value,
                            new MessageValidResultType(this));

                    if (res == null) {
                        showToast(R.string.failed_to_get_identifying_code);
                        return;
                    }
                        switch (res.getStat()) {
                            case 1:
                                Intent intent = new Intent(MessageValidActivity.this, SetUserPwdActivity.class);
                                intent.putExtra("title", title);
                                intent.putExtra("phone", phone);
                                intent.putExtra("code", code);
                                intent.putExtra("type", type);
                                startActivityForResult(intent, 1);
                                break;
                            default:
                              showToast(res.getMsg());
                        }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Request code 1 is the password-setting screen. Its result code is handed up unchanged and
     * this screen finishes; the phone-entry screens that start this one with request 1 forward it
     * in turn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Back does not close the screen directly; it opens the cancel confirmation.
     */
    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_pwd_message);
        ViewUtils.inject(this);
        // Must exist before resendCode or verifyCode runs; readExtras does not use it.
        requester = new TaskLauncher(this, this);

        readExtras();

    }

    @OnClick({R.id.btn_resend_message_code, R.id.retrieve_next_btn, R.id.common_back_icon,
            R.id.common_back_index_icon})
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_icon:
            case R.id.common_back_index_icon:

                showCancelDialog();
                break;
            case R.id.retrieve_next_btn:
                verifyCode();
                break;
            //重发验证码
            case R.id.btn_resend_message_code:
                resendCode();
                break;
            default:
                break;
        }
    }

    /**
     * Drives the resend button: each tick disables it and shows the seconds left, and onFinish
     * restores the request text and enables it again.
     */
    class ResendCountDownTimer extends CountDownTimer {
        Button button;

        public ResendCountDownTimer(long millisInFuture, long countDownInterval, Button button) {
            super(millisInFuture, countDownInterval);
            this.button = button;
        }

        @Override
        public void onFinish() {
            button.setText(getString(R.string.request_identifying_code));
            button.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (button.isEnabled()) {
                button.setEnabled(false);
            }
            // Seconds are truncated, so 59999 ms remaining shows 59.
            String msg = String.format(getString(R.string.messageValid_resend_request), millisUntilFinished / 1000);
            button.setText(msg);
        }
    }
}
