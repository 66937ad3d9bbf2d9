/*
 * Sends a free-text suggestion to the server and guards leaving the page. The submit button checks
 * the current user's status, 0 opening login, 2 showing a logging-in message and 1 posting the
 * text; back, by button or by the system key, goes through handleExit, which asks for confirmation
 * only when a status-1 user has typed something. onResult parses the reply through
 * FeedbackTypeToken and closes the page on stat 1.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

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

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.model.ArrayResponse;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;
import tj.proj.org.aprojectemployee.utils.JSONUtil;

/**
 * 提交反馈数据界面
 */
public class FeedbackActivity extends CommonActivity implements ResultListener {
    /**
     * 消息提示容器
     */
    @ViewInject(R.id.title_bar)
    private View titleBar;
    /**
     * 输入框
     */
    @ViewInject(R.id.suggest_input)
    private EditText suggestInput;
    /**
     * 顶部标题内容
     */
    @ViewInject(R.id.common_title)
    private TextView titleView;

    /**
     * 提交反馈功能数据
     *
     * @param suggestion 反馈的内容
     */
    private void submitFeedback(String suggestion) {
        // Each submission builds a new launcher; the text is sent as the single Content parameter.
        TaskLauncher loader = new TaskLauncher(this, this);
		List<ParamEntry> params = new ArrayList<ParamEntry>();
		params.add(new ParamEntry("Content", suggestion));
		loader.startUpload(ApiEndpoints.sendAdvice(), params, true, getString(R.string.waite_a_moment));
	}

    /**
     * 退出界面
     */
	private void handleExit() {
        // Only status 1 with non-empty input opens the confirm dialog with cancel and give-up
        // buttons, handing FeedbackConfirmListener this activity; every other case finishes at
        // once.
        switch (application.getCurrentUser().getStatus()) {
            case 1: {
                if (!TextUtils.isEmpty(suggestInput.getText().toString())) {
                    ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.showConfirm(getString(R.string.feedback_dialog_content01), getString(R.string.dialog_btn_cancel),
                            getString(R.string.dialog_btn_give_up), new FeedbackConfirmListener(this));
                } else
                    finish();
                break;
            }
            default:
                finish();
                break;
        }
    }

    @Override
    public void onResult(TaskState state, String result, int requestType) {
        Log.i(className, "response = " + result);
        // When handleState rejects the reply, the result string is shown as the message.
        if (!handleState(state, result, false)) {
            showMessage(result, titleBar.getBottom());
        } else {
            ArrayResponse response = JSONUtil.fromJson(result, new FeedbackTypeToken(this));
            if (response == null) {
                showMessage(getString(R.string.feedback_submit_failed), titleBar.getBottom());
            } else {
                // Stat values other than 1 and 0 end the call with nothing shown.
                switch (response.getStat()) {
                    case 1: {
                        // The thank-you popup is requested and the page finishes in the same step.
                        showMessage(R.mipmap.pop_ico_gou, getString(R.string.feedback_thanks), titleBar.getBottom());
                        finish();
                        break;
                    }
                    case 0: {
                        String message = response.getMsg();
                        // An empty server message falls back to the generic submit-failed text.
                        showMessage(TextUtils.isEmpty(message) ? getString(R.string.feedback_submit_failed) : message,
                                titleBar.getBottom());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system back key never closes the page directly; handleExit
        // decides.
        handleExit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_feedback);
        ViewUtils.inject(this);
        titleView.setText(R.string.mine_feedback);
    }


    @OnClick({R.id.common_back_icon, R.id.btn_commit_suggestion})
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_icon: {
                handleExit();
                break;
            }
            case R.id.btn_commit_suggestion: {
                // A status other than 0, 1 or 2 does nothing on submit.
                switch (application.getCurrentUser().getStatus()) {
                    case 0:
                        gotoLogin();
                        break;
                    case 2:
                        showMessage(getString(R.string.main_logging_in), titleBar.getBottom());
                        break;
                    case 1: {
                        String suggestion = suggestInput.getText().toString();
                        // Input is not trimmed, so text made only of spaces counts as non-empty
                        // and is sent.
                        if (!TextUtils.isEmpty(suggestion)) {
                            submitFeedback(suggestion);
                        } else {
                            showMessage(getString(R.string.feedback_empty_content), titleBar.getBottom());
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
}
