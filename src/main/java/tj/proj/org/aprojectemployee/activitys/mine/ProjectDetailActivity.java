/*
 * Shows one project and lets the user edit it. The project is taken from the application's temp
 * data under "projItemData" and then reloaded from the server. Every request goes through one
 * TaskLauncher, and onResult routes each reply by its tag. Tag 1 binds the detail into the views
 * and stores it locally. Tag 2 deletes the local record and finishes with operation 1. Tag 3
 * stores the saved project and finishes. bindProjectData picks the editing mode. A status of 1
 * locks the project, so saving sends only the position and address. Otherwise an editable contact
 * block is built, and the validated form is sent as a JSON body. The "FromOrder" extra makes the
 * page read-only.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.common.logging.Log;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONObject;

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
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.ValidationUtil;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.utils.ToastUtil;

/**
 * 项目详情<br>
 * <br>
 * 传入标签 FromOrder 为 true 时，页面为只读状态。
 */
public class ProjectDetailActivity extends CommonActivity implements ResultListener {
	/** 标题 */
	@ViewInject(R.id.common_title)
	private TextView titleView;
	/** 保存按钮 */
	@ViewInject(R.id.activity_delProject_btn_save)
	private Button saveButton;
	@ViewInject(R.id.activity_delProject_name)
	private EditText nameEdit;
	@ViewInject(R.id.activity_delProject_company)
	private EditText companyEdit;
	@ViewInject(R.id.activity_delProject_address)
	private EditText addressEdit;
	@ViewInject(R.id.activity_delProject_marking)
	private TextView markingText;
	/**
	 * Package-private because the remove-contact listeners take rows out of it directly.
	 */
	@ViewInject(R.id.activity_delProject_contace_group)
	LinearLayout contactGroup;

	@ViewInject(R.id.activity_delProject_need_num)
	private TextView needNumText;
	@ViewInject(R.id.activity_delProject_supplier)
	private TextView supplierText;
	@ViewInject(R.id.activity_delProject_salesman)
	private TextView salesmanText;

	@ViewInject(R.id.action_bar)
	private RelativeLayout actionBar;

	/** 项目所需多少 */
	@ViewInject(R.id.activity_delProject_need_group)
	private RelativeLayout needGroup;
	/** 项目所属供应商 */
	@ViewInject(R.id.activity_delProject_supplier_group)
	private RelativeLayout supplierGroup;
	/** 项目关联业务员 */
	@ViewInject(R.id.activity_delProject_salesman_group)
	private RelativeLayout salesmanGroup;

	@ViewInject(R.id.activity_newProject_btn_delete)
	private Button deleteButton;

	/** 项目是否锁定不能编辑 */
	private boolean projectLocked;
	/** 从订单列表进来的标签 */
	private boolean isFromOrder;
	/** 只读状态，禁止编辑 */
	private boolean readOnly;

	/**
	 * Inputs of the top contact block. They are set only when bindProjectData takes the editable
	 * branch, and validateAndSubmit reads them as the required first contact.
	 */
	private EditText addContactNameEdit;
	private EditText addContactTelEdit;

	/**
	 * Read from the temp data in onCreate. DeleteProjectConfirmListener reads its id, so it is not
	 * private.
	 */
	ProjectListItem projectItem;

	/**
	 * Created in onCreate with this activity as its result listener. Each request passes a tag (1
	 * load, 2 delete, 3 save) that is handed back to onResult.
	 */
	private TaskLauncher requestHelper;

	/** 地图位置选择 **/
	private final int REQUEST_LOCATION = 0x1001;

	/**
	 * The chosen map position. Both values stay zero until the server or the location picker
	 * supplies them, and every save sends them.
	 */
	private double latitude;
	private double longitude;

	/**
	 * 点击事件
	 *
	 * @param view
	 */
	@OnClick({R.id.common_back_icon, R.id.activity_delProject_btn_save, R.id.activity_newProject_btn_delete,
			R.id.activity_delProject_marking })
	public void widgetClick(View view) {
		// The view ids listed in the OnClick annotation above are the only ones routed here.
		switch (view.getId()) {
		case R.id.common_back_icon:
			finish();
			break;
		case R.id.activity_delProject_btn_save:
			// A locked project keeps its name, company and contacts fixed, so only the position
			// and address are sent.
			if (projectLocked) {
				// 项目已锁定时只提交位置和地址
				submitDeliveryPlace();
			} else {
				validateAndSubmit();
			}
			break;
		case R.id.activity_newProject_btn_delete:
			// The actual deletion waits for the user's confirmation in
			// DeleteProjectConfirmListener.
			new ConfirmDialog(ProjectDetailActivity.this).showConfirm(getString(R.string.projectDetail_dialog_delete_project),
					getString(R.string.dialog_btn_sure), getString(R.string.dialog_btn_cancel), new DeleteProjectConfirmListener(this));
			break;
		case R.id.activity_delProject_marking:
			// The picker receives readOnly as "isFromOrderDetail" and the current coordinates; its
			// answer arrives in onActivityResult under REQUEST_LOCATION.
			Intent locationIntent = new Intent(this, GetLocationActivity.class);
			locationIntent.putExtra("isFromOrderDetail", readOnly);
			locationIntent.putExtra("longitude", longitude);
			locationIntent.putExtra("latitude", latitude);
			startActivityForResult(locationIntent, REQUEST_LOCATION);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the picker replaces the coordinates; a cancelled pick
		// keeps the previous ones.
		if (resultCode == RESULT_OK && requestCode == REQUEST_LOCATION) {
			Bundle b = data.getExtras();
			latitude = b.getDouble("latitude");
			longitude = b.getDouble("longitude");
			refreshLocationLabel();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_project);
		ViewUtils.inject(this);
		titleView.setText(R.string.projectDetail_title);
		// Without the temp item there is no id to load, so the page reports the error and closes
		// at once.
		projectItem = (ProjectListItem) application.getTempData("projItemData");
		if (projectItem == null) {
			showToast(R.string.projectDetail_wrong_project);
			finish();
			return;
		}
		// Must be set before fillFields, which reads it to lock the inputs.
		readOnly = getIntent().getBooleanExtra("FromOrder", false);
		fillFields(projectItem);
		// Must exist before loadProject, which sends its request through it.
		requestHelper = new TaskLauncher(this, this);
		// 请求服务器同步数据
		loadProject(projectItem.getId());
	}

	/**
	 * 确认移除联系人对话框操作
	 *
	 * @param buttonView
	 * @param name
	 * @param tel
	 */
	void confirmRemoveContact(View buttonView, String name, String tel) {
		// The contact's name and phone are filled into the string resource's two placeholders for
		// the confirmation text.
		String confirmTxt = String.format(getString(R.string.newProject_dialog_content02), name, tel);
		new ConfirmDialog(ProjectDetailActivity.this).showConfirm(confirmTxt, getString(R.string.dialog_btn_yes),
				getString(R.string.dialog_btn_no), new RemoveContactConfirmListener(this, buttonView));
	}

	private void submitProject(String vName, String buyCompany, String deliAdddress, String contacts) {
		// Builds the body by hand. Property names are written without quotes, and text values go
		// through JSONObject.quote for escaping. Coordinates are wrapped as strings, so latitude
		// 39.1 becomes Latitude:"39.1". The contacts fragment is appended as given, so it must
		// already be key and value text, such as the output of Contact.formatContacts.
		StringBuffer jsonParam = new StringBuffer();
		jsonParam.append("{");
		jsonParam.append("Name:");
		jsonParam.append(JSONObject.quote(vName));
		jsonParam.append(",");
		jsonParam.append("Id:");
		// A missing item yields an empty Id string instead of failing.
		jsonParam.append("\"" + (projectItem == null ? "" : projectItem.getId()) + "\"");
		jsonParam.append(",");
		jsonParam.append("ABuyerCompany:");
		jsonParam.append(JSONObject.quote(buyCompany));
		jsonParam.append(",");
		jsonParam.append("ADeliveryPlace:");
		jsonParam.append(JSONObject.quote(deliAdddress));
		jsonParam.append(",");
		jsonParam.append("Latitude:");
		jsonParam.append("\"" + latitude + "\"");
		jsonParam.append(",");
		jsonParam.append("Longitude:");
		jsonParam.append("\"" + longitude + "\"");
		jsonParam.append(",");
		jsonParam.append(contacts);
		jsonParam.append("}");
		Log.i(className, jsonParam.toString());
		// Tag 3 routes the reply to the save branch of handleProjectResult.
		requestHelper.startJsonRequest(ApiEndpoints.editProject(), jsonParam.toString(), true, getString(R.string.waite_a_moment), 3);
	}

	/**
	 * Copies the server fields into projectItem, creating one if it is absent, and inserts it
	 * through IProjectImpl. Only the first contact is kept, and an empty contact array leaves the
	 * earlier contact values in place.
	 */
	private void saveProjectLocally(SupplierInfo pInfo) {
		if (projectItem == null) {
			projectItem = new ProjectListItem();
		}
		projectItem.setId(pInfo.getId());
		projectItem.setName(pInfo.getName());
		projectItem.setADeliveryPlace(pInfo.getADeliveryPlace());
		// 只保存第一个联系人
		Contact[] cts = pInfo.getContacts();
		if (cts != null && cts.length > 0) {
			projectItem.setContactPerson(cts[0].getContactPerson());
			projectItem.setContactTel(cts[0].getContactTel());
		}
		projectItem.setStatus(pInfo.getStatus());
		projectItem.setCompanyName(pInfo.getCompanyName());
		IProjectImpl impl = new IProjectImpl(ProjectDetailActivity.this);
		impl.insertProject(projectItem);
	}

	/**
	 * Only called for replies whose stat is 1; the tag says which request the data answers.
	 */
	private void handleProjectResult(SupplierInfo projectData, int tag) {
		// 1：获取项目详情，2：删除项目，3：保存项目
		switch (tag) {
		case 1:
			bindProjectData(projectData);
			saveProjectLocally(projectData);
			break;
		case 2:
			// 假设删除成功，则先删除本地
			IProjectImpl impl = new IProjectImpl(ProjectDetailActivity.this);
			impl.deleteProject(projectItem.getId());
			// 通知上层项目已删除
			Intent deletedPIntent = new Intent();
			// Operation 1 tells the calling screen that the project was deleted, not merely
			// edited.
			deletedPIntent.putExtra("operation", 1);
			setResult(RESULT_OK, deletedPIntent);
			finish();
			break;
		case 3:
			saveProjectLocally(projectData);
			// isFromOrder comes from the "isFromOrderProjet" extra, read in bindProjectData.
			if (isFromOrder) {
				// 如果是从订单详情经过来的，返回到订单详情页面，应该用最新的项目数据。
				application.putTempData("projItemData", projectItem);
			}
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	/** 用已有项目信息填充输入框 **/
	private void fillFields(ProjectListItem pItem) {
		// The address is filled only when present, and the cursor is placed at its end.
		if (!TextUtils.isEmpty(pItem.getADeliveryPlace())) {
			addressEdit.setText(pItem.getADeliveryPlace());
			addressEdit.setSelection(pItem.getADeliveryPlace().length());
		}
		nameEdit.setText(pItem.getName());
		// 只读状态下禁止编辑并去掉保存按钮
		if (readOnly) {
			// Read-only mode locks the inputs and lets a long address wrap onto several lines.
			nameEdit.setEnabled(false);
			companyEdit.setEnabled(false);
			addressEdit.setEnabled(false);
			addressEdit.setSingleLine(false);
			addressEdit.setTextColor(getResources().getColor(R.color.txt_color_gray));
			saveButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 添加联系人并绑定删除事件
	 * 
	 * @param content
	 */
	void addContactRow(Contact content) {
		// 添加联系人要带删除按钮
		View contactBody = getLayoutInflater().inflate(R.layout.remove_project_contact_layout, null);
		// The remove button carries its row as its tag, so RemoveContactClickListener can find the
		// row to take out. A null content leaves both fields empty.
		contactGroup.addView(contactBody);
		View removeBtn = contactBody.findViewById(R.id.remove_contact_btn);
		removeBtn.setTag(contactBody);
		if (null != content) {// 初始化已存在的联系信息
			((EditText) contactBody.findViewById(R.id.remove_contact_name)).setText(content.getContactPerson());
			((EditText) contactBody.findViewById(R.id.remove_contact_tel)).setText(content.getContactTel());
		}
		removeBtn.setOnClickListener(new RemoveContactClickListener(this));
	}

	/**
	 * 根据服务器数据填充
	 *
	 * @param pInfo
	 */
	private void bindProjectData(SupplierInfo pInfo) {
		// A null reply changes nothing, so the fields keep what fillFields put there.
		if (pInfo != null) {
			// 可变文本先填充
			companyEdit.setText(pInfo.getABuyerCompany());
			addressEdit.setText(pInfo.getADeliveryPlace());
			nameEdit.setText(pInfo.getName());
			latitude = pInfo.getLatitude();
			longitude = pInfo.getLongitude();
			// Either non-zero coordinate counts as marked here, whereas refreshLocationLabel needs
			// both above zero.
			if (latitude != 0 || longitude != 0) {
				markingText.setTextColor(Color.parseColor("#8ab439"));
				markingText.setText(R.string.newProject_labelled);
			}
			// 可变联系人列表填充
			Contact[] contacts = pInfo.getContacts();
			// （如果是订单所属项目锁定，则项目关联业务员和提供供应商要显示）
			if (pInfo.getStatus() == 1) {
				// Status 1 locks the project: name and company become fixed, and the need,
				// supplier and salesman rows appear.
				nameEdit.setEnabled(false);
				companyEdit.setEnabled(false);
				projectLocked = true;
				needGroup.setVisibility(View.VISIBLE);
				salesmanGroup.setVisibility(View.VISIBLE);
				supplierGroup.setVisibility(View.VISIBLE);
				// 赋值上述数据
				needNumText.setText(String.valueOf(pInfo.getOutputNeed()) + getString(R.string.M3));
				supplierText.setText(pInfo.getSupplierCompany());
				salesmanText.setText(pInfo.getSaleTel() + " " + pInfo.getSalesman());
			} else {
				projectLocked = false;
			}
			// Locked or read-only projects show their contacts as plain text rows that cannot be
			// removed.
			if (projectLocked || readOnly) {
				if (contacts != null) {
					for (Contact contact : contacts) {
						View contactBody = getLayoutInflater().inflate(R.layout.detail_project_contact_layout, null);
						TextView name = (TextView) contactBody.findViewById(R.id.detail_contace_name);
						TextView tel = (TextView) contactBody.findViewById(R.id.detail_contace_tel);
						name.setText(contact.getContactPerson());
						tel.setText(contact.getContactTel());
						contactGroup.addView(contactBody);
					}
				}
			} else {
				// The editable branch puts the input block first in contactGroup;
				// validateAndSubmit relies on this order.
				View contactBody = getLayoutInflater().inflate(R.layout.add_project_contact_layout, null);
				addContactNameEdit = (EditText) contactBody.findViewById(R.id.add_contact_name);
				addContactTelEdit = (EditText) contactBody.findViewById(R.id.add_contact_tel);

				View addBtn = contactBody.findViewById(R.id.add_contact_btn);
				addBtn.setOnClickListener(new AddContactClickListener(this));
				contactGroup.addView(contactBody);
				// For example, three contacts put the first into the top block and add the other
				// two as removable rows through addContactRow.
				if (contacts != null && contacts.length != 0) {
					// 取第一个显示到顶部，其他的追加
					addContactNameEdit.setText(contacts[0].getContactPerson());
					addContactTelEdit.setText(contacts[0].getContactTel());
					if (contacts.length > 1) {
						for (int i = 1; i < contacts.length; i++) {
							addContactRow(contacts[i]);
						}
					}
				}
			}
			// Save appears on any editable page, but delete appears only when the project is not
			// locked.
			if (!readOnly) {
				saveButton.setVisibility(View.VISIBLE);
				if (!projectLocked) {
					deleteButton.setVisibility(View.VISIBLE);
				}
			}
			// Read only here, so isFromOrder stays false until the first successful load reply.
			isFromOrder = getIntent().getBooleanExtra("isFromOrderProjet", false);
			if (isFromOrder) {
				saveButton.setText(R.string.projectDetail_save_and_use);
			}
		}
	}

	private void loadProject(String id) {
		List<ParamEntry> entries = new ArrayList<ParamEntry>();
		entries.add(new ParamEntry("Id", id));
		// Tag 1: the reply refreshes the views and the local copy.
		requestHelper.startUpload(ApiEndpoints.getProjectDetail(), entries, true, getString(R.string.waite_a_moment), 1);
	}

	/**
	 * 删除当前项目
	 *
	 * @param id
	 *            项目id
	 */
	final void deleteProject(String id) {
		List<ParamEntry> entries = new ArrayList<ParamEntry>();
		entries.add(new ParamEntry("Id", id));
		// Tag 2: the reply deletes the local copy and closes the page. This is called from
		// DeleteProjectConfirmListener.
		requestHelper.startUpload(ApiEndpoints.deleteProject(), entries, true, getString(R.string.waite_a_moment), 2);
	}

	private void submitDeliveryPlace() {
		List<ParamEntry> entries = new ArrayList<ParamEntry>();
		// Tag 3, sent as form parameters instead of the JSON body that submitProject uses.
		entries.add(new ParamEntry("Id", String.valueOf(projectItem.getId())));
		entries.add(new ParamEntry("Latitude", String.valueOf(latitude)));
		entries.add(new ParamEntry("Longitude", String.valueOf(longitude)));
		entries.add(new ParamEntry("ADeliveryPlace", addressEdit.getText().toString()));
		requestHelper.startUpload(ApiEndpoints.editProject(), entries, true, getString(R.string.waite_a_moment), 3);
	}

	private void refreshLocationLabel() {
		// The label turns to marked only when both coordinates are above zero; it never switches
		// back.
		if (latitude > 0 && longitude > 0) {
			markingText.setText(R.string.newProject_labelled);
			markingText.setTextColor(Color.parseColor("#8ab439"));
		}
	}

	/**
	 * 检查所有项目信息合法后提交更新
	 */
	private void validateAndSubmit() {
		// Checks run in order, and the first failure focuses its field and shows a toast below the
		// action bar.
		String pName = nameEdit.getText().toString();
		String pCompany = companyEdit.getText().toString();
		String pAddress = addressEdit.getText().toString();
		String pContact = addContactNameEdit.getText().toString();
		String pPhone = addContactTelEdit.getText().toString();
		if (TextUtils.isEmpty(pName)) {
			nameEdit.requestFocus();
			ToastUtil.showToast(ProjectDetailActivity.this, getString(R.string.projectDetail_empty_project_name), actionBar.getBottom());
			return;
		} else if (TextUtils.isEmpty(pCompany)) {
			companyEdit.requestFocus();
			ToastUtil.showToast(ProjectDetailActivity.this, getString(R.string.projectDetail_empty_unit), actionBar.getBottom());
			return;
		} else if (TextUtils.isEmpty(pAddress)) {
			addressEdit.requestFocus();
			ToastUtil.showToast(ProjectDetailActivity.this, getString(R.string.projectDetail_empty_address), actionBar.getBottom());
			return;
		} else if (TextUtils.isEmpty(pContact)) {
			addContactNameEdit.requestFocus();
			ToastUtil.showToast(ProjectDetailActivity.this, getString(R.string.projectDetail_empty_contact), actionBar.getBottom());
			return;
		} else if (TextUtils.isEmpty(pPhone)) {
			addContactTelEdit.requestFocus();
			ToastUtil.showToast(ProjectDetailActivity.this, getString(R.string.projectDetail_empty_phone), actionBar.getBottom());
			return;
		} else if (!ValidationUtil.isPhoneNumber(pPhone)) {
			addContactTelEdit.requestFocus();
			addContactTelEdit.setSelection(pPhone.length());
			ToastUtil.showToast(ProjectDetailActivity.this, getString(R.string.projectDetail_invalid_phone), actionBar.getBottom());
			return;
		} else if (longitude * latitude <= 0) {
			ToastUtil.showToast(ProjectDetailActivity.this, getString(R.string.projectDetail_empty_location), actionBar.getBottom());
			return;
		}
		// The top block supplies the first contact; the checks above have already validated its
		// name and phone.
		List<Contact> contacts = new ArrayList<Contact>();
		contacts.add(new Contact(pContact, pPhone));
		// Starts at index 1 to skip the top block. The remaining rows are the removable ones, and
		// they are sent without checks.
		for (int i = 1; i < contactGroup.getChildCount(); i++) {
			View wChild = contactGroup.getChildAt(i);
			CharSequence name = (((EditText) wChild.findViewById(R.id.remove_contact_name))).getText();
			CharSequence tel = ((EditText) wChild.findViewById(R.id.remove_contact_tel)).getText();
			contacts.add(new Contact(name.toString(), tel.toString()));
		}
		submitProject(pName, pCompany, pAddress, Contact.formatContacts(contacts));
	}

	@Override
	public void onResult(TaskState taskState, String responseText, int tag) {
		Log.i(className, responseText);
		// Parsing only happens when handleState accepts the task state and the response text.
		if (handleState(taskState, responseText, true)) {
			// The ProjectDetailListType token parses the reply into Response<SupplierInfo>.
			Response<SupplierInfo> respData = JSONUtil.fromJson(responseText, new ProjectDetailListType(this));
			if (respData != null) {
				// Stat 1 passes the data on with the request's tag; any other stat shows the
				// server's message.
				switch (respData.getStat()) {
				case 1:
					handleProjectResult(respData.getData(), tag);
					break;
				default:
					showToast(respData.getMsg());
					break;
				}
			} else {
				// A reply that cannot be parsed gets a generic failure toast.
				showToast(R.string.projectDetail_get_project_failed);
			}
		}
	}
}
