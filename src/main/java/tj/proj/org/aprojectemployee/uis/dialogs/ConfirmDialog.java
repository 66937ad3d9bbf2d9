/*
 * A message dialog with title, subtitle and content sections and a confirm/cancel button pair or a
 * single OK button. showMessage shows each section only when its text is non-empty, stores the
 * callback and shows the dialog. showConfirm is the subtitle-only form. showInputDialog places a
 * caller's EditText in the content area and stores the callback, but the caller must call show
 * itself. ConfirmDialogClickListener handles the clicks through the package-private buttons and
 * callback.
 */
package tj.proj.org.aprojectemployee.uis.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.utils.DensityUtil;

public class ConfirmDialog extends Dialog {
    private LinearLayout titleContainer, contentContainer, buttonGroup;
	private TextView subTitleText, contentText, titleText;
	TextView confirmButton, cancelButton, okButton;
	private LinearLayout okButtonGroup;

	ConfirmCallback callback;
	private boolean okMode = false;
	private View.OnClickListener clickListener = new ConfirmDialogClickListener(this);

	public ConfirmDialog(Context context) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initViews(context);
	}

	private void initViews(Context context) {
		setContentView(R.layout.confirm_dialog_layout);
		setCanceledOnTouchOutside(true);

		titleContainer = (LinearLayout) findViewById(R.id.title_container);
		titleText = (TextView) findViewById(R.id.tv_title);
		
		contentContainer = (LinearLayout) findViewById(R.id.content_container);
		subTitleText = (TextView) findViewById(R.id.tv_sub_title);
		contentText = (TextView) findViewById(R.id.tv_content);
		
		buttonGroup = (LinearLayout) findViewById(R.id.ly_btn_group);
		confirmButton = (TextView) findViewById(R.id.btn_confirm);
		cancelButton = (TextView) findViewById(R.id.btn_cancel);
		okButtonGroup = (LinearLayout) findViewById(R.id.ly_btn_ok_group);
		okButton = (TextView) findViewById(R.id.btn_ok);

		confirmButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
	}

	/**
	 * The EditText is added to contentContainer, so it must not already have a parent. Calling
	 * this twice with the same view makes addView throw.
	 */
	public void showInputDialog(String text, String confirmText,String cancelText, EditText intupEditText,ConfirmCallback listener) {
		titleContainer.setVisibility(View.VISIBLE);
		titleText.setText(text);
		subTitleText.setVisibility(View.GONE);
		contentText.setVisibility(View.GONE);
		okButton.setVisibility(View.GONE);
		// Empty button texts keep the defaults from the layout.
		if (!TextUtils.isEmpty(confirmText))
			confirmButton.setText(confirmText);
		if (!TextUtils.isEmpty(cancelText))
			cancelButton.setText(cancelText);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int dp10 = DensityUtil.dpToPx(getContext(),10);
		lp.setMargins(dp10, 0, dp10, 0);
		contentContainer.addView(intupEditText,lp);
		this.callback = listener;
	}
	
	public void showMessage(String titleMsg, String subTitleMsg, String contentMsg, String confirmMsg, String cancelMsg,
			ConfirmCallback listener) {
		if (!TextUtils.isEmpty(titleMsg)) {
			titleContainer.setVisibility(View.VISIBLE);
			titleText.setText(titleMsg);
		}else {
			titleContainer.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(subTitleMsg)) {
			subTitleText.setVisibility(View.VISIBLE);
			// A subtitle is centred when it stands alone and left-aligned when content text
			// follows it.
			if (TextUtils.isEmpty(contentMsg)) {
				subTitleText.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
			}else {
				subTitleText.setGravity(Gravity.LEFT); 
			}
			subTitleText.setText(subTitleMsg);
		}else {
			subTitleText.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(contentMsg)) {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText(contentMsg);
		}else {
			contentText.setVisibility(View.GONE);
		}
		// In OK mode only confirmMsg is used, as the OK text, and cancelMsg is ignored.
		if (okMode) {
			buttonGroup.setVisibility(View.GONE);
			okButtonGroup.setVisibility(View.VISIBLE);
			okButton.setText(confirmMsg);
		}else {
			buttonGroup.setVisibility(View.VISIBLE);
			okButtonGroup.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(confirmMsg))
				confirmButton.setText(confirmMsg);
			if (!TextUtils.isEmpty(cancelMsg))
				cancelButton.setText(cancelMsg);
		}
		this.callback = listener;
		show();
	}

	public void showConfirm(String subTitleMsg, String confirmMsg, String cancelMsg, ConfirmCallback listener) {
		// Null title and content hide those sections, so the subtitle shows centred on its own.
		showMessage(null, subTitleMsg, null, confirmMsg, cancelMsg, listener);
	}

    public interface ConfirmCallback {
        void onConfirm(boolean result);
    }
}
