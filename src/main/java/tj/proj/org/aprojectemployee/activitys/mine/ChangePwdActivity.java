/*
 * Changes the current user's password. The commit button reads the three fields, validateInputs
 * checks them in a fixed order and shows only the first problem, and a valid set is posted with
 * the user id and both passwords. onResult parses the reply through ChangePwdTypeToken and closes
 * with RESULT_OK on success, or clears the old-password field when the server rejects the old
 * password.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.model.User;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.utils.JSONUtil;

/**
 * 修改密码页
 */
public class ChangePwdActivity extends CommonActivity implements ResultListener {
    /**
     * 消息提示容器
     */
    @ViewInject(R.id.title_bar)
    private View titleBar;
    /**
     * 原始密码
     */
    @ViewInject(R.id.original_pwd_input)
    private EditText originalPwdInput;
    /**
     * 新密码
     */
    @ViewInject(R.id.new_pwd_input)
    private EditText newPwdInput;
    /**
     * 重输入新密码
     */
    @ViewInject(R.id.new_pwd_input_again)
    private EditText newPwdAgainInput;
    /**
     * 顶部标题内容
     */
    @ViewInject(R.id.common_title)
    private TextView titleView;

    /**
     * 验证输入值
     *
     * @param oldPwd      旧密码
     * @param newPwd      新密码
     * @param newPwdAgain 新密码确认
     * @return 返回符合或不符合的结果
     */
    private boolean validateInputs(String oldPwd, String newPwd, String newPwdAgain) {
        // Stays false unless every check passes; each failing branch shows its own message under
        // the title bar.
        boolean validate = false;
        if (TextUtils.isEmpty(oldPwd)) {
            showMessage(getString(R.string.original_password_hint), titleBar.getBottom());
        } else if (oldPwd.length() > 20 || oldPwd.length() < 6) {
            showMessage(getString(R.string.input_password_length), titleBar.getBottom());
        } else if (TextUtils.isEmpty(newPwd)) {
            showMessage(getString(R.string.new_password_input_hint), titleBar.getBottom());
        } else {
            // find() looks for at least one match anywhere, so the new password needs one letter,
            // one digit and 8 to 20 characters: abc12345 passes, while 12345678 fails for lack of
            // a letter.
            Pattern letterPattern = Pattern.compile("[a-zA-Z]+");
            Matcher letterMatcher = letterPattern.matcher(newPwd);
            Pattern digitPattern = Pattern.compile("[0-9]+");
            Matcher digitMatcher = digitPattern.matcher(newPwd);
            if (!letterMatcher.find() || !digitMatcher.find() ||
                    newPwd.length() < 8 || newPwd.length() > 20) {
                showMessage(getString(R.string.valid_new_password_length), titleBar.getBottom());
            } else if (TextUtils.isEmpty(newPwdAgain)) {
                showMessage(getString(R.string.new_password_again_input_hint), titleBar.getBottom());
            } else if (!newPwd.equals(newPwdAgain)) {
                showMessage(getString(R.string.wrong_password_again), titleBar.getBottom());
            } else if (newPwd.equals(oldPwd)) {
                showMessage(getString(R.string.new_password_as_old_password), titleBar.getBottom());
            } else
                validate = true;
        }
        return validate;
    }

    @Override
    public void onResult(TaskState state, String result, int requestType) {
        Log.i(className, result);
        // When handleState rejects the reply, the result string itself is shown.
        if (!handleState(state, result, false)) {
            showMessage(result, titleBar.getBottom());
        } else {
            Response response = JSONUtil.fromJson(result, new ChangePwdTypeToken(this));
            if (response == null) {
                showMessage(getString(R.string.changePwd_failed), titleBar.getBottom());
            } else {
                // Only stat 1 and stat 0 are handled; any other stat value ends the call with
                // nothing shown.
                switch (response.getStat()) {
                    case 1: {
                        showMessage(getString(R.string.changePwd_successful), titleBar.getBottom());
                        // The success message is requested and the result set to RESULT_OK just
                        // before the activity finishes.
                        setResult(Activity.RESULT_OK);
                        finish();
                        break;
                    }
                    case 0: {
                        // opCode 401 under stat 0 is taken as a wrong old password: the field is
                        // emptied so it can be typed again, and other stat-0 replies show the
                        // server's message.
                        if (response.getOpCode() == 401) {
                            originalPwdInput.setText("");
                            showMessage(getString(R.string.changePed_wrong_old_password), titleBar.getBottom());
                        } else {
                            showMessage(response.getMsg(), titleBar.getBottom());
                        }
                        break;
                    }
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chage_pwd);
        ViewUtils.inject(this);
        titleView.setText(R.string.mine_modify_password);
    }


    @OnClick({R.id.common_back_icon, R.id.btn_commit_change_pwd})
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_icon: {
                finish();
                break;
            }
            case R.id.btn_commit_change_pwd: {
                // The fields are read untrimmed, so leading or trailing spaces count toward the
                // length limits.
                String oldPwd = originalPwdInput.getText().toString();
                String newPwd = newPwdInput.getText().toString();
                String newPwdAgain = newPwdAgainInput.getText().toString();
                if (validateInputs(oldPwd, newPwd, newPwdAgain)) {
                    hideKeyboard(view);
                    // A fresh launcher is made for each commit.
                    TaskLauncher loader = new TaskLauncher(this, this);
                    User user = application.getCurrentUser();
                    // With no cached user nothing is sent, though the inputs passed validation and
                    // the keyboard is already hidden.
                    if (user != null) {
                        List<ParamEntry> params = new ArrayList<ParamEntry>();
                        // The user id and both passwords go as form parameters in one upload
                        // request.
                        params.add(new ParamEntry("Id", user.getId()));
                        params.add(new ParamEntry("OldPassword", oldPwd));
                        params.add(new ParamEntry("NewPassword", newPwd));
                        loader.startUpload(ApiEndpoints.changePassword(), params, true, "请稍后...");
                    }
                }
                break;
            }

        }
    }
}
