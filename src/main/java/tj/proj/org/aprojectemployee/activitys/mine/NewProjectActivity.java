/*
 * Android form screen for creating a project: name, construction company, address, map location
 * and one or more contacts. onCreate injects the views and initTouchFocus prefills the first
 * contact from the current user. The marking label opens GetLocationActivity, and its result
 * supplies the coordinates and address. Save runs validateAndSubmit, which checks the fields in
 * order and passes them to submitProject; that method hand-builds a JSON body sent with request
 * type 4. onResult parses the reply, and on success the project is stored locally and handed back
 * to the caller before the screen finishes.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.common.logging.Log;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.activitys.map.GetLocationActivity;
import tj.proj.org.aprojectemployee.database.impl.IProjectImpl;
import tj.proj.org.aprojectemployee.model.Contact;
import tj.proj.org.aprojectemployee.model.ProjectListItem;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.model.SupplierInfo;
import tj.proj.org.aprojectemployee.model.User;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.ValidationUtil;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.utils.ToastUtil;

public class NewProjectActivity extends CommonActivity implements ResultListener {

	/**
	 * Stays null until a submission succeeds, so the Id sent in submitProject is empty;
	 * saveProject then fills it and it becomes the result extra.
	 */
	private ProjectListItem project;

	@ViewInject(R.id.common_title)
	private TextView titleView; // 标题

	@ViewInject(R.id.tv_focus_view)
	private TextView focusView; // 获取焦点

	@ViewInject(R.id.activity_newProject_name)
	private EditText projectName; // 项目名称

	@ViewInject(R.id.activity_newProject_company)
	private EditText constructionCompany; // 施工单位

	@ViewInject(R.id.activity_newProject_address)
	private EditText projectAddress; // 项目地址

	@ViewInject(R.id.activity_newProject_marking)
	private TextView markingLabel; // 标注

	/**
	 * validateAndSubmit reads extra contacts starting at child index 1, so child 0 is never read
	 * as a contact row; rows from addContactRow are appended after it.
	 */
	@ViewInject(R.id.activity_newProject_contace_group)
	LinearLayout contactGroup; // 联系人组
	/**
	 * Both start at 0 and change only in onActivityResult; validateAndSubmit and updateLabelled
	 * treat 0 as "not marked".
	 */
	private double longitude; // 经度
	private double latitude; // 纬度

	@ViewInject(R.id.add_contact_name)
	private EditText contactName; // 联系人-姓名

	@ViewInject(R.id.add_contact_tel)
	private EditText contactTel; // 联系人-电话

	@ViewInject(R.id.action_bar)
	private RelativeLayout actionBar;

	/**
	 * 地址选取
	 */
	private final int requestCode = 4097;

	@ViewInject(R.id.activity_newProject_btn_group)
	private LinearLayout buttonGroup;

	/**
	 * 确认是否删除联系人
	 * 
	 * @param view
	 * @param name
	 * @param tel
	 */
	void confirmRemoveContact(final View view, final String name,
			final String tel) {
		// The row view is passed to NewProjectRowRemoveListener, so the confirm action acts on
		// that specific row and not on the whole group.
		new ConfirmDialog(this).showConfirm(
				String.format(getString(R.string.newProject_dialog_content02),
						name, tel),
				getString(R.string.dialog_btn_yes),
				getString(R.string.dialog_btn_no), new NewProjectRowRemoveListener(this, view));
	}

	/**
	 * 转义 JSON 字符串中的反斜杠和双引号
	 */
	private static String escapeJson(String value) {
		// Backslashes must be doubled before quotes are escaped; in the other order the backslash
		// added for a quote would be doubled too, turning a"b into a\\"b instead of a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * 提交项目信息
	 * 
	 * @param name
	 * @param buyerCompany
	 * @param deliveryPlace
	 * @param contactsParam
	 */
	private void submitProject(String name, String buyerCompany,
			String deliveryPlace, String contactsParam) {
		// This activity is both context and ResultListener, so the server reply arrives in
		// onResult.
		TaskLauncher launcher = new TaskLauncher(this, this);
		StringBuffer jsonContent = new StringBuffer();
		// Keys are written unquoted and every value, including the coordinates, is a quoted
		// string, e.g. Latitude:"39.1". contactsParam is inserted verbatim, so formatContacts must
		// return a complete key:value fragment.
		jsonContent.append("{");
		jsonContent.append("Name:");
		jsonContent.append("\"" + escapeJson(name) + "\"");
		jsonContent.append(",");
		jsonContent.append("Id:");
		jsonContent.append("\"" + (project == null ? "" : project.getId() )+ "\"");
		jsonContent.append(",");
		jsonContent.append("ABuyerCompany:");
		jsonContent.append("\"" + escapeJson(buyerCompany) + "\"");
		jsonContent.append(",");
		jsonContent.append("ADeliveryPlace:");
		jsonContent.append("\"" + escapeJson(deliveryPlace) + "\"");
		jsonContent.append(",");
		jsonContent.append("Latitude:");
		jsonContent.append("\"" + latitude + "\"");
		jsonContent.append(",");
		jsonContent.append("Longitude:");
		jsonContent.append("\"" + longitude + "\"");
		jsonContent.append(",");
		jsonContent.append(contactsParam);
		jsonContent.append("}");
		Log.i(className, jsonContent.toString());
		// Request type 4 comes back as requestType in onResult and is the only case
		// handleSubmitResult acts on; both numbers must change together.
		launcher.startJsonRequest(ApiEndpoints.createProject(),
				jsonContent.toString(), true,
				"正在提交数据...", 4);
	}

	/**
	 * Copies the server's version of the project. Only the first returned contact is kept; when
	 * contacts is null or empty, the contact fields keep whatever they held before.
	 */
	private void saveProject(SupplierInfo data) {
		if (null == project) {
			project = new ProjectListItem();
		}
		project.setId(data.getId());
		project.setName(data.getName());
		project.setABuyerCompany(data.getABuyerCompany());
		project.setADeliveryPlace(data.getADeliveryPlace());
		Contact contacts[] = data.getContacts();
		if (null != contacts && contacts.length > 0) {
			project.setContactPerson(contacts[0].getContactPerson());
			project.setContactTel(contacts[0].getContactTel());
		}
		project.setLatitude(data.getLatitude());
		project.setLongitude(data.getLongitude());
		// 项目提交成功后，先保存一份在本地
		new IProjectImpl(this).insertProject(project);
	}

	/**
	 * 服务器返回结果处理
	 * 
	 * @param data
	 * @param resultCode
	 */
	private void handleSubmitResult(SupplierInfo data, int resultCode) {
		switch (resultCode) {
		// Any other request type is ignored, and the screen stays open.
		case 4:
			saveProject(data);

			Intent intent = new Intent();
			// The caller gets the saved project under "project" together with RESULT_OK.
			intent.putExtra("project", project);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	/**
	 * 在联系人位置添加一行 联系人
	 * 
	 * @param contact
	 */
	private void addContactRow(Contact contact) {
		// Each new row is appended to the end of contactGroup. Its remove button carries the row
		// as its tag, so the shared click logic can find the row to delete.
		View contactRow = getLayoutInflater().inflate(
				R.layout.remove_project_contact_layout, null);
		contactGroup.addView(contactRow);
		View remove = contactRow.findViewById(R.id.remove_contact_btn);
		remove.setTag(contactRow);

		// A null contact, as sent by the add-contact button, leaves the row's fields blank.
		if (null != contact) {
			EditText nameText = ((EditText) contactRow
					.findViewById(R.id.remove_contact_name));
			nameText.setText(contact.getContactPerson());
			EditText telText = ((EditText) contactRow
					.findViewById(R.id.remove_contact_tel));
			telText.setText(contact.getContactTel());
		}

		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tags that are null or not a View are ignored. Name and tel are read at click
				// time, so the dialog shows the row's current edited text.
				Object obj = v.getTag();
				if (null == obj) {
					return;
				}
				if (obj instanceof View) {
					View view = (View) obj;
					// 确认删除
					String name = ((EditText) view
							.findViewById(R.id.remove_contact_name)).getText()
							.toString();
					String tel = ((EditText) view
							.findViewById(R.id.remove_contact_tel)).getText()
							.toString();
					confirmRemoveContact(view, name, tel);
				}
			}
		});
	}

	/**
	 * 初始化界面
	 */
	private void initTouchFocus() {

		// Touching the button area moves focus to the hidden focusView, which takes it away from
		// the text fields. Returning false lets the touch still reach the buttons.
		buttonGroup.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				focusView.requestFocus();
				return false;
			}
		});

		// Prefills the fixed first contact row with the current user's name and phone.
		User user = application.getCurrentUser();

		// The contact name is left blank when the user's name passes ValidationUtil.isPhoneNumber.
		contactName.setText(ValidationUtil.isPhoneNumber(user.getName()) ? ""
				: user.getName());
		contactTel.setText(user.getPhone());
		// INVISIBLE keeps the view able to take focus while it stays unseen.
		focusView.setVisibility(View.INVISIBLE);

		titleView.setText(R.string.newProject_title);
	}

	/**
	 * 离开页面前确认弹出层
	 */
	private void confirmExit() {
		new ConfirmDialog(this).showConfirm(
				getString(R.string.newProject_dialog_content01),
				getString(R.string.dialog_btn_sure),
				getString(R.string.dialog_btn_cancel),
				new NewProjectConfirmListener(this)); // 确认-离开页面
	}

	/**
	 * 保存前,数据校验
	 */
	private void validateAndSubmit() {
		String name = projectName.getText().toString();
		String companyStr = constructionCompany.getText().toString();
		String addressStr = projectAddress.getText().toString();
		String contactStr = contactName.getText().toString();
		String telStr = contactTel.getText().toString();
		// Only the first failing check is reported: its field is focused where one exists, and the
		// toast is shown at the action bar's bottom edge.
		if (TextUtils.isEmpty(name)) {
			projectName.requestFocus();
			ToastUtil.showToast(this,
					getString(R.string.newProject_empty_project_name),
					actionBar.getBottom());
		} else if (TextUtils.isEmpty(companyStr)) {
			constructionCompany.requestFocus();
			ToastUtil.showToast(this,
					getString(R.string.newProject_empty_construction_unit),
					actionBar.getBottom());
		} else if (longitude * latitude <= 0) {
			ToastUtil.showToast(this, getString(R.string.newProject_empty_location),
					actionBar.getBottom());
		} else if (TextUtils.isEmpty(addressStr)) {
			projectAddress.requestFocus();
			ToastUtil.showToast(this,
					getString(R.string.newProject_empty_project_address),
					actionBar.getBottom());
		} else if (TextUtils.isEmpty(contactStr)) {
			contactName.requestFocus();
			ToastUtil.showToast(this, getString(R.string.newProject_empty_contact),
					actionBar.getBottom());
		} else if (TextUtils.isEmpty(telStr)) {
			contactTel.requestFocus();
			ToastUtil.showToast(this, getString(R.string.newProject_empty_phone),
					actionBar.getBottom());
		} else if (!ValidationUtil.isPhoneNumber(telStr)) {
			contactTel.requestFocus();
			contactTel.setSelection(telStr.length());
			ToastUtil.showToast(this, getString(R.string.newProject_invalid_phone),
					actionBar.getBottom());
		} else {
			// The first contact comes from the fixed fields, which are checked above. Values from
			// added rows are taken as typed, including empty strings.
			List<Contact> contacts = new ArrayList<Contact>();
			contacts.add(new Contact(contactStr, telStr));
			for (int i = 1; i < contactGroup.getChildCount(); i++) {
				View view = contactGroup.getChildAt(i);
				CharSequence remove_contact_name = ((EditText) view
						.findViewById(R.id.remove_contact_name)).getText();
				CharSequence remove_contact_tel = ((EditText) view
						.findViewById(R.id.remove_contact_tel)).getText();
				contacts.add(new Contact(remove_contact_name.toString(),
						remove_contact_tel.toString()));
			}
			submitProject(name, companyStr, addressStr,
					Contact.formatContacts(contacts));
		}
	}

	/**
	 * 更新标注状态
	 */
	private void updateLabelled() {
		// The label turns to the "labelled" state only when both coordinates are strictly
		// positive. Otherwise it is left as it is and never reset.
		if (latitude > 0 && longitude > 0) {
			markingLabel.setText(R.string.newProject_labelled);
			markingLabel.setTextColor(Color.parseColor("#8ab439"));
		}
	}

	@Override
	public void onResult(TaskState state, String value, int requestType) {
		Log.i(className, value);
		// Parsing only happens when handleState returns true. Stat 1 passes the data on to
		// handleSubmitResult, any other stat shows the server message, and an unparsable reply
		// shows the create-failed text.
		if (handleState(state, value, true)) {
			Response response = JSONUtil.fromJson(value,
					new TypeToken<Response<SupplierInfo>>() {
					});
			if (null != response) {
				switch (response.getStat()) {
				case 1:// 成功
					SupplierInfo data = (SupplierInfo) response.getData();
					handleSubmitResult(data, requestType);
					break;
				default:
					showToast(response.getMsg());
					break;
				}
			} else {
				showToast(R.string.newProject_create_failed);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Bundle.getDouble returns 0.0 for a missing key, so a missing coordinate reads as
		// unmarked. The address field is replaced only when a non-empty address comes back.
		if (resultCode == RESULT_OK && requestCode == this.requestCode) {
			Bundle bundle = intent.getExtras();
			latitude = bundle.getDouble("latitude");
			longitude = bundle.getDouble("longitude");
			Log.i(className,
					"latitude" + latitude + "--longitude-->>" + longitude);
			String address = bundle.getString("address");
			if (!TextUtils.isEmpty(address)) {
				projectAddress.setText(address);
				projectAddress.setSelection(address.length());
			}
			updateLabelled();
		}
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of leaving at once, the same as the back icon.
		confirmExit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_project);
		// Injection must run before initTouchFocus, which uses the injected views.
		ViewUtils.inject(this);
		initTouchFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@OnClick({ R.id.activity_newProject_marking, R.id.add_contact_btn,
			R.id.common_back_icon, R.id.activity_newProject_btn_save })
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.activity_newProject_marking: // 标注
			// The current coordinates are passed to the map screen, and the result returns through
			// onActivityResult under requestCode.
			Intent mapIntent = new Intent(this, GetLocationActivity.class);
			mapIntent.putExtra("longitude", longitude);
			mapIntent.putExtra("latitude", latitude);
			startActivityForResult(mapIntent, requestCode);
			break;
		case R.id.add_contact_btn: // +添加联系人
			addContactRow(null);
			break;
		case R.id.common_back_icon:
			confirmExit();
			break;
		case R.id.activity_newProject_btn_save:
			validateAndSubmit();
			break;
		}
	}
}
