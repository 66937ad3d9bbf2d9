/*
 * Collects a phone number for quick registration and asks the server to send a verification code.
 * Clicking next checks the number and the accepted clause, and requestVerifyCode uploads the
 * number. onResult, called back by the TaskLauncher, opens MessageValidActivity in register mode
 * on success. When that screen returns for request 1, this activity forwards the result code to
 * its own caller and finishes, so the chain of screens closes as one.
 */
package tj.proj.org.aprojectemployee.activitys.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.ValidationUtil;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.utils.ToastUtil;
import tj.proj.org.aprojectemployee.views.EditTextWithTextWatcher;

public class FastRegisterActivity extends CommonActivity implements ResultListener {
    @ViewInject(R.id.register_phone_input)
    private EditTextWithTextWatcher phoneInput;

    //清除号码按钮
    @ViewInject(R.id.iv_phone_clear)
    private ImageView clearPhoneButton;

    //接受条款
    @ViewInject(R.id.register_accept_clause)
    private TextView clauseText;
    @ViewInject(R.id.common_title)
    private TextView titleText;
    @ViewInject(R.id.action_bar)
    private RelativeLayout actionBar;
    /**
     * This ViewInject annotation binds the backIcon field declared below the comment.
     */
    @ViewInject(R.id.common_back_index_icon)

    //标题返回图标
    private ImageView backIcon;

    //下一步按钮
    @ViewInject(R.id.register_next_btn)
    Button nextButton;

    //手机号码
    private String phone = "";

    /**
     * Sends the current phone as the Account parameter to the verify-code endpoint; a new
     * TaskLauncher is made for each request and reports to this activity's onResult.
     */
    private void requestVerifyCode() {

        TaskLauncher launcher = new TaskLauncher(this, this);

        List<ParamEntry> list = new ArrayList<ParamEntry>();

        list.add(new ParamEntry("Account", phone));

        launcher.startUpload(ApiEndpoints.sendVerifyCode(), list, true,
                getString(R.string.fastRegister_tip04));
    }

    /**
     * Nothing happens unless handleState accepts the state. Stat 1 means the code was sent and
     * opens MessageValidActivity with type 0 and request code 1; stat 0 shows the server's
     * message; any other stat is ignored.
     */
    @Override
    public void onResult(TaskState state, String value, int what) {
        Log.i(className, value);
        if (handleState(state, value, true)) {
            Response res = JSONUtil.fromJson(value, new FastRegisterResultType(this));
            // A null parse result is reported as a failure to get the code.
            if (res == null) {
                showToast(R.string.failed_to_get_identifying_code);
                return;
            }

            switch (res.getStat()) {
                case 0:
                    showToast(res.getMsg());
                    return;
                case 1:
                    Intent intent = new Intent(this, MessageValidActivity.class);
                    intent.putExtra("title", getString(R.string.fastRegister_title));
                    intent.putExtra("phone", phone);
                    intent.putExtra("type", 0);
                    startActivityForResult(intent, 1);
                    break;
                default:
                    return;
            }
        }
    }

    /**
     * Only request code 1, the validation screen, is handled: its result code is passed up
     * unchanged and this screen closes.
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

        titleText.setText(R.string.fastRegister_title);
        backIcon.setVisibility(View.GONE);

        // 我同意条款
        clauseText.setTag(  true);
        clauseText.setSelected(true);
        clauseText.setOnClickListener(new ToggleVisibilityListener(this));

        // 从Intent获取传入的号码
        phone = getIntent().getStringExtra("phone");

        // TextUtils.isEmpty also covers a missing extra, so a null phone leaves the input empty;
        // otherwise the cursor is placed after the prefilled number.
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
            phoneInput.setSelection(phone.length());
        }

        // FastRegisterInputListener receives the input's callbacks, and clearPhoneButton is tied
        // to the same field.
        phoneInput.setupClear(256, clearPhoneButton,
                new FastRegisterInputListener(this));

    }

    /**
     * Next runs its checks in order: empty number, number format, then the accepted clause. It
     * stops at the first failure with a toast placed at the action bar's bottom edge; only when
     * all three pass is the keyboard hidden and the code requested.
     */
    @OnClick({R.id.register_next_btn, 2131558551, R.id.common_back_icon, 2131558552,
            R.id.register_tips})
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_icon:
                finish();
                break;
            case R.id.register_next_btn:
                // The number is read as typed, spaces included, before validation.
                phone = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {

                    ToastUtil.showToast(FastRegisterActivity.this,
                            getString(R.string.empty_phone), actionBar.getBottom());
                    return;
                }
                if (!ValidationUtil.isPhoneNumber(phone)) {

                    ToastUtil.showToast(FastRegisterActivity.this,
                            getString(R.string.invalid_phone), actionBar.getBottom());
                    return;
                }
                if (!(Boolean) clauseText.getTag()) {

                    ToastUtil.showToast(FastRegisterActivity.this,
                            getString(R.string.fastRegister_tip03), actionBar.getBottom());
                    return;
                } else {
                    hideKeyboard(view);
                    requestVerifyCode();
                }
                break;
            case R.id.register_clause:
                hideKeyboard(view);
                Intent intent = new Intent(this, ProtocolActivity.class);
                startActivity(intent);
                break;
            case R.id.register_tips:
                hideKeyboard(view);
                // The number is formatted into the dialog text, and CallPhoneConfirmListener
                // handles the confirm or cancel choice.
                ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.showConfirm(String.format(getString(R.string.fastRegister_dialog_content),
                        "4000000000"), getString(R.string.dialog_btn_make_call),
                        getString(R.string.dialog_btn_cancel), new CallPhoneConfirmListener(this));
                break;
        }
    }
}
