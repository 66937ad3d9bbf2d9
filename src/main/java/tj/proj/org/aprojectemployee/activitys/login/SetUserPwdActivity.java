/*
 * Screen where the user enters a password twice, then either registers an account or resets a
 * forgotten password, depending on the type extra. onCreate reads the caller's extras and wires
 * both fields. widgetClick routes clicks to the visibility toggles, to submission or to the cancel
 * dialog. Submit runs validatePassword, then submitRequest posts through TaskLauncher.
 * SetUserPwdRequestListener handles the reply and, on success, calls startAutoLoginAndFinish. Back
 * and both back icons go through confirmCancel.
 */
package tj.proj.org.aprojectemployee.activitys.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.services.AutoLoginService;
import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;
import tj.proj.org.aprojectemployee.utils.ToastUtil;
import tj.proj.org.aprojectemployee.views.EditTextWithTextWatcher;

/**
 * Summary:为账户设置密码界面
 */
public class SetUserPwdActivity extends CommonActivity {
	/* 密码输入框 */
	private @ViewInject(R.id.set_pwd_input)
	EditTextWithTextWatcher pwdInput;

	/* 密码删除*/
	private @ViewInject(R.id.iv_pwd_clear)
	ImageView pwdClear;
	
	/* 是否显示密码 */
	private @ViewInject(R.id.set_pwd_image)
	ImageView pwdToggleImage;
	/**
	 * True while the first field shows plain text; it starts hidden and flips on each tap of its
	 * toggle image.
	 */
	private boolean pwdVisible = false;

	/* 再次输入密码框 */
	private @ViewInject(R.id.set_pwd_input_again)
	EditTextWithTextWatcher pwdAgainInput;

	/* 再次密码删除 */
	private @ViewInject(R.id.iv_pwd_clear_again)
	ImageView pwdAgainClear;

	/* 是否显示密码 */
	private @ViewInject(R.id.set_pwd_image_again)
	ImageView pwdAgainToggleImage;
	private boolean pwdAgainVisible = false;

	/* 提交按钮 */
	@ViewInject(R.id.btn_submit)
	Button submitButton;

	/* 主题*/
	private @ViewInject(R.id.common_title)
	TextView titleText;
	
	/**
	 * Its bottom edge is passed to ToastUtil as the vertical position of the validation toasts.
	 */
	private @ViewInject(R.id.action_bar)
	RelativeLayout actionBar;
	
	// 界面传来参数
	private int type;
	/**
	 * phone and code come from the caller's extras and go into the request. password is filled on
	 * submit and reused by startAutoLoginAndFinish.
	 */
	private String phone;
	private String password;
	private String code;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_user_pwd);
		ViewUtils.inject(this);
		readExtras();
		// Submit starts disabled. After that, each field's focus callback sets it on its own
		// report, so whichever field reported last decides the button's state.
		submitButton.setEnabled(false);
		//根据输入内容设置提交按钮是否可用
		pwdInput.setupClear(258, pwdClear, new SetUserPwdInputListener(this));
		pwdAgainInput.setupClear(258, pwdAgainClear, new SetUserPwdAgainInputListener(this));
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 读取界面参数并初始化是否显示密码
	 */
	private void readExtras() {
		// type defaults to -1 when absent. Any value other than 0, including -1, takes the reset
		// branch in submitRequest and the reset wording in confirmCancel.
		type = this.getIntent().getIntExtra("type", -1);
		code = this.getIntent().getStringExtra("code");
		phone = this.getIntent().getStringExtra("phone");
		pwdToggleImage.setSelected(false);
		
		titleText.setText(this.getIntent().getStringExtra("title"));
	}
	
	/**
	 * 点击事件
	 * @param v
	 */
	@OnClick({R.id.set_pwd_image, R.id.btn_submit, R.id.common_back_icon, 
			R.id.common_back_index_icon, R.id.set_pwd_image_again})
	public void widgetClick(View v) {
		switch (v.getId()) {
		// 密码是否显示切换
		case R.id.set_pwd_image:
			if (!pwdVisible) {
				// 设置EditText文本为可见的
				pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				pwdToggleImage.setSelected(true);
			} else {
				// 设置EditText文本为隐藏的
				pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				pwdToggleImage.setSelected(false);
			}
			// 将光标移至文字末尾
			pwdInput.setSelection(pwdInput.getText().length());
			// The flag flips after the change is applied, so the test above always sees the state
			// from before this tap.
			pwdVisible = !pwdVisible;
			break;
		// 密码是否显示切换
		case R.id.set_pwd_image_again:
			if (!pwdAgainVisible) {
				// 设置EditText文本为可见的
				pwdAgainInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				pwdAgainToggleImage.setSelected(true);
			} else {
				// 设置EditText文本为隐藏的
				pwdAgainInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				pwdAgainToggleImage.setSelected(false);
			}
			// 将光标移至文字末尾
			pwdAgainInput.setSelection(pwdAgainInput.getText().length());
			pwdAgainVisible = !pwdAgainVisible;
			break;
		case R.id.btn_submit: //提交
			// Stored in the field, not a local, because startAutoLoginAndFinish later sends it to
			// the login service.
			password = pwdInput.getText().toString();
			String pwdAgain = pwdAgainInput.getText().toString();
			if (validatePassword(password, pwdAgain)) {
				submitRequest();
			}
			hideKeyboard(v);
			break;
		case R.id.common_back_icon : // 返回
		case R.id.common_back_index_icon:
			confirmCancel();
			break;
		default:
			break;
		}
	}

	/**
	 * 输入检查
	 * @param password
	 * @param pwdAgain
	 */
	private boolean validatePassword(String password, String pwdAgain) {
		// Stays false unless both checks pass. The format check runs first and returns early, so a
		// bad format never reaches the match check.
		boolean result = false;

		// find looks for a match anywhere, so the password needs at least one ASCII letter, at
		// least one digit and a length of 8 to 20. abc12345 passes, abcdefgh fails for lack of a
		// digit, and a 21-character mix fails on length.
		Pattern pwdPatternL = Pattern.compile("[a-zA-Z]+");
		Matcher matcherPwdL = pwdPatternL.matcher(password);
		Pattern pwdPatternN = Pattern.compile("[0-9]+");
		Matcher matcherPwdN = pwdPatternN.matcher(password);
		if (!matcherPwdL.find() || !matcherPwdN.find() || 
				password.length() < 8 || password.length() > 20) {
			// 请输入字母和数字组成的8~20位新密码
			ToastUtil.showToast(this, getString(R.string.new_valid_password_length), actionBar.getBottom());
			return false;
		}
		//密码不一致
		if (!password.equals(pwdAgain)) {
			ToastUtil.showToast(this, getString(R.string.wrong_password_again), actionBar.getBottom());
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * 提交到服务器
	 */
	private void submitRequest() {
		// With no phone extra, nothing is sent and no message is shown.
		if (!TextUtils.isEmpty(phone)) {
			TaskLauncher task = new TaskLauncher(this, new SetUserPwdRequestListener(this));

			List<ParamEntry> params = new ArrayList<ParamEntry>();
			params.add(new ParamEntry("Account", phone));
			params.add(new ParamEntry("Code", code));
			// type 0 registers: Password, plus Name set to the phone, goes to createUser. Any
			// other type sends NewPassword to forgotPassword. Both branches carry Account and Code
			// and show their own progress text.
			if (type == 0) {
				params.add(new ParamEntry("Password", password));
				params.add(new ParamEntry("Name", phone));
				task.startUpload(ApiEndpoints.createUser(), params, true,
						getString(R.string.setUserPwd_registering));
			} else {
				params.add(new ParamEntry("NewPassword", password));
				task.startUpload(ApiEndpoints.forgotPassword(), params, true,
						getString(R.string.setUserPwd_modifying));
			}
		}
	}
	
	/**
	 * Called by SetUserPwdRequestListener on stat 1. It starts AutoLoginService with the phone and
	 * the new password, then returns RESULT_OK so the caller can close as well.
	 */
	final void startAutoLoginAndFinish() {
		Intent autoLogin = new Intent(getApplicationContext(), AutoLoginService.class);
		autoLogin.putExtra("intent_action", "intent_login");
		autoLogin.putExtra("phone", phone);
		autoLogin.putExtra("pwd", password);
		startService(autoLogin);

		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * 返回事件
	 */
	private void confirmCancel() {
		// The keyboard is hidden before the dialog opens. The message follows type, and only a
		// confirm through SetUserPwdCancelListener closes the screen with RESULT_CANCELED.
		hideSoftKeyboard();
		new ConfirmDialog(SetUserPwdActivity.this).showConfirm(type == 0 ? getString(R.string.messageValid_cancel_register)
				: getString(R.string.messageValid_cancel_get_password), getString(R.string.dialog_btn_give_up),
				getString(R.string.dialog_btn_cancel), new SetUserPwdCancelListener(this));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; it always asks first.
		confirmCancel();
	}

}
