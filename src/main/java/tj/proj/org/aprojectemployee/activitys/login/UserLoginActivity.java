/*
 * Login screen: it prefills the last phone number, checks the input, posts account and password
 * through TaskLauncher and handles the reply itself as the ResultListener. On stat 1 it fills the
 * application's current user, stores the token, saves the phone and the AES-encrypted password in
 * preferences, notifies MainActivity and finishes with RESULT_OK. Registration and password
 * recovery open as child activities with request code 1. A RESULT_OK from either also ends this
 * screen with RESULT_OK.
 */
package tj.proj.org.aprojectemployee.activitys.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import tj.proj.org.aprojectemployee.activitys.MainActivity;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.model.User;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.ValidationUtil;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.utils.ToastUtil;
import tj.proj.org.aprojectemployee.views.EditTextWithTextWatcher;
import tj.proj.org.crypto.AesUtil;

/**
 * Summary: 用户登录界面
 */
public class UserLoginActivity extends CommonActivity implements
		ResultListener {

	/* 手机号码输入框 */
	@ViewInject(R.id.login_phone_input)
	EditTextWithTextWatcher phoneInput;
	/* 删除按钮 */
	private @ViewInject(R.id.iv_phone_clear)
	ImageView phoneClear;
	/* 密码输入框 */
	@ViewInject(R.id.login_pwd_input)
	EditTextWithTextWatcher pwdInput;
	/* 删除按钮 */
	private @ViewInject(R.id.iv_pwd_clear)
	ImageView pwdClear;
	/* 是否显示密码 */
	private @ViewInject(R.id.login_show_pwd_image)
	ImageView showPwdImage;
	
	/* 立即登录 */
    @ViewInject(R.id.login_login_btn)
    Button loginButton;
    
	/* 标题 */
	private @ViewInject(R.id.common_title)
	TextView titleText;
	
	/**
	 * Its bottom edge positions every toast and message shown on this screen.
	 */
	private @ViewInject(R.id.action_bar)
	RelativeLayout actionBar;

	/* 内存中用户实例 */
	private User user;

	/**
	 * After checkInput runs, phone holds the number with spaces removed; that value is sent, then
	 * saved on success.
	 */
	private String phone;
	private String password;
	/**
	 * The last value each field reported through UserLoginInputListener; the login button is
	 * enabled only while both are true.
	 */
	boolean phoneValid;
	boolean pwdValid;
	private boolean pwdVisible = false;
	/**
	 * A single listener serves both fields and tells them apart by comparing the view with
	 * pwdInput and phoneInput.
	 */
	EditTextWithTextWatcher.OnFocusChangeCallback inputListener = 
			new UserLoginInputListener(this);
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		ViewUtils.inject(this);
		// A phone number saved by an earlier successful login is put into the field with the
		// cursor at its end; an empty value leaves the field blank.
		phone = loadPreferences().getString("user_phone", "");
		user = application.getCurrentUser();
		if (!TextUtils.isEmpty(phone)) {
			phoneInput.setText(phone);
			phoneInput.requestFocus();
			phoneInput.setSelection(this.phone.length());
		}
		
		titleText.setText(R.string.userLogin_title);
		//密码是否可见图标设置
		showPwdImage.setSelected(false);

		phoneInput.setupValidation(256, phoneClear, inputListener);
		pwdInput.setupValidation(257, pwdClear, inputListener);
		// Disabled until both fields have reported true.
		loginButton.setEnabled(false);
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
	 * 输入数据检查
	 */
	private boolean checkInput() {
		boolean result = false;
		// Spaces are stripped before any check, so an entry typed as 12 34 5 is checked and sent
		// as 12345.
		phone = phoneInput.getText().toString().replace(" ", "");
		password = pwdInput.getText().toString();

		// Checks run in order and only the first failure is shown: empty phone, empty password,
		// password length outside 6 to 20, then phone format. A 5-character password reports
		// length even if the phone is also malformed.
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(this, getString(R.string.empty_phone), actionBar.getBottom());
		} else if (TextUtils.isEmpty(password)) {
			ToastUtil.showToast(this, getString(R.string.empty_password), actionBar.getBottom());
		} else if (password.length() < 6 || password.length() > 20) {
			// 请输入6到20位密码
			ToastUtil.showToast(this, getString(R.string.valid_password_length), actionBar.getBottom());
		} else if (!ValidationUtil.isPhoneNumber(phone)) {
			ToastUtil.showToast(this, getString(R.string.wrong_phone), actionBar.getBottom());
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * 提交登录
	 */
	private void submitLogin() {
		// This activity is its own result listener, so the reply arrives in onResult.
		TaskLauncher task = new TaskLauncher(this, this);
		
		List<ParamEntry> paramList = new ArrayList<ParamEntry>();
		paramList.add(new ParamEntry("Account", phone));
		paramList.add(new ParamEntry("Password", password));
		task.startUpload(ApiEndpoints.login(), paramList, true, getString(R.string.userLogin_logging_in));
	}
	
	/**
	 * 打开快速注册、找回密码两个子Activity
	 */
	private void openFastRegister() {
		// Uses the raw text, spaces included; it is passed on only when ValidationUtil.isPhoneNumber accepts
		// it.
		String phone = phoneInput.getText().toString();
		Intent intent = new Intent(this, FastRegisterActivity.class);
		if (ValidationUtil.isPhoneNumber(phone)) {
			intent.putExtra("phone", phone);
		}
		startActivityForResult(intent, 1);
	}

	private void openRetrievePwd() {
		// As in openFastRegister, the raw text is forwarded only if it validates.
		String phone = phoneInput.getText().toString();
		Intent intent = new Intent(this, RetrievePwdActivity.class);
		if (ValidationUtil.isPhoneNumber(phone)) {
			intent.putExtra("phone", phone);
		}
		// Shares request code 1 with registration, so onActivityResult treats both alike.
		startActivityForResult(intent, 1);
	}

	private void cancelLogin() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onResult(TaskState state, String result, int code) {
		Log.i(className, result);
		// On a failed state, the cached user is set to status 0 and the raw result string is shown
		// as the message.
		if (!handleState(state, result, false)) {
			user.setStatus(0);
			showMessage(result, actionBar.getBottom());
			return;
		}
		// Parsed as Response<User> through UserLoginResultType; null means the body could not be
		// parsed.
		Response<User> response = JSONUtil.fromJson(result, new UserLoginResultType(this));
		if (response == null) {
			user.setStatus(0);
			showMessage(getString(R.string.userLogin_login_failed), actionBar.getBottom());
			return;
		}
		switch (response.getStat()) {
		case 0:
			user.setStatus(0);
			showMessage(response.getMsg(), actionBar.getBottom());
			break;
		case 1: {
			
			// The server's user supplies id, name, avatar and token, while the phone comes from
			// the checked input.
			User userData = response.getData();
			user.setStatus(1);
			user.setPhone(phone);
			user.setId(userData.getId());
			user.setName(userData.getName());
			user.setAvatarUrl(userData.getAvatarUrl());
			
			// The same User object taken from getCurrentUser in onCreate is updated and set back;
			// the token is stored separately.
			application.setUser(user);
			application.setAuthToken(userData.getToken());

			//记录用户登录信息
			loadPreferences().putString2("user_phone", phone);
            // If encryption throws, only the stack trace is printed. The phone is already saved
            // and the login still completes.
            try {
                loadPreferences().putString2("user_pwd", AesUtil.encrypt(password));
            } catch (Exception e) {
                e.printStackTrace();
            }

			//通知MainActivity
			Message msg = Message.obtain();
			// Sent by class name through the application's broadcast manager to whatever is
			// registered for MainActivity.
			msg.what = 16;
			application.getBroadcastManager().dispatchMessage(MainActivity.class.getName(), msg);

			// The caller gets RESULT_OK on stat 1 (and after a registration or a new password,
			// onActivityResult); back and the back icon give RESULT_CANCELED.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 is handled, and only RESULT_OK acts; a cancelled child leaves this
		// screen open.
		switch (requestCode) {
		// 检测从快速注册、找回密码界面返回的信息
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;
		}
	}
	
	@OnClick({R.id.login_show_pwd_image, R.id.login_login_btn, R.id.login_fast_register,
			R.id.login_find_pwd, R.id.common_back_icon})
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.login_show_pwd_image: // 密码是否显示切换
			if (!pwdVisible) {
				// 设置EditText文本为可见的
				pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				showPwdImage.setSelected(true);
			} else {
				// 设置EditText文本为隐藏的
				pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				showPwdImage.setSelected(false);
			}
			// 将光标移至文字末尾
			pwdInput.setSelection(pwdInput.getText().length());
			// The flag flips after the change is applied, so the test above sees the state from
			// before this tap.
			pwdVisible = !pwdVisible;
			break;
		case R.id.login_login_btn: // 立即登录
			// The keyboard is hidden and the request sent only after checkInput passes; on failure
			// the keyboard stays up.
			if (checkInput()) {
				hideKeyboard(loginButton);
				submitLogin();
			}
			break;
		case R.id.login_fast_register: // 快速注册
			hideKeyboard(v);
			openFastRegister();
			break;
		case R.id.login_find_pwd: // 找回密码
			hideKeyboard(v);
			openRetrievePwd();
			break;
		case R.id.common_back_icon: // 返回
			cancelLogin();
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back leaves at once with RESULT_CANCELED, with no confirmation dialog.
		cancelLogin();
	}
}
