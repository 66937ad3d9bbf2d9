/*
 * Builds and checks an order from the OrderDetail kept in the application's temporary data. The
 * user fills its fields through single-choice and checkbox dialogs, and the finished detail goes
 * to OrderDetailActivity. onCreate injects the views, creates two maps keyed by view id
 * (optionsByViewId for single choices, selectionsByViewId for checkbox lists), shows the saved
 * detail through loadOrderDetail and then asks the server for the company's order properties as
 * request 23. Every reply reaches onResult, which passes successful ones by request id to
 * handleResponse; that matches saved names against the options offered, resets unmatched ids to
 * -1, stores the options in the maps and, for requests 18, 19 and 24, may open a dialog. Until a
 * project is chosen through MyProjectActivity, most fields send the user to the project picker
 * instead.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.activitys.company.CompanyDetailActivity;
import tj.proj.org.aprojectemployee.activitys.mine.MyProjectActivity;
import tj.proj.org.aprojectemployee.adapter.AutoCompleteTextAdapter;
import tj.proj.org.aprojectemployee.database.MyDataBaseAdapter;
import tj.proj.org.aprojectemployee.database.impl.IAutoCompleteTextImpl;
import tj.proj.org.aprojectemployee.database.impl.IDictionaryImpl;
import tj.proj.org.aprojectemployee.model.AlphaItem;
import tj.proj.org.aprojectemployee.model.ApiResponse;
import tj.proj.org.aprojectemployee.model.ArrayResponse;
import tj.proj.org.aprojectemployee.model.Category;
import tj.proj.org.aprojectemployee.model.OptionGroup;
import tj.proj.org.aprojectemployee.model.OptionItem;
import tj.proj.org.aprojectemployee.model.OrderDetail;
import tj.proj.org.aprojectemployee.model.Product;
import tj.proj.org.aprojectemployee.model.ProductCatalog;
import tj.proj.org.aprojectemployee.model.ProductClass;
import tj.proj.org.aprojectemployee.model.ProjectListItem;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.model.Supplier;
import tj.proj.org.aprojectemployee.model.WebLink;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.uis.CustomAutoCompleteTextView;
import tj.proj.org.aprojectemployee.uis.dialogs.CheckBoxDialog;
import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;
import tj.proj.org.aprojectemployee.uis.dialogs.SingleChoiceDialog;
import tj.proj.org.aprojectemployee.uis.dialogs.WaitingDialog;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.JSONUtil;

/**
 * Serves as the focus listener registered on the text fields in loadOrderDetail and is passed to
 * the TaskLauncher built in onCreate, so network replies arrive in onResult.
 */
public class SubmitOrderActivity extends CommonActivity implements
		View.OnFocusChangeListener, ResultListener {
	/**
	 * From here down to otherGroup each option row pairs a container with the field that opens its
	 * dialog; applyServerOptions hides the container when the server sends no values for that
	 * row's group, and the field's view id is the key used in optionsByViewId or
	 * selectionsByViewId.
	 */
	@ViewInject(R.id.activity_submit_order_fibre_group)
	private LinearLayout fibreGroup;

	@ViewInject(R.id.activity_submit_order_fibre)
	private TextView fibreField;

	@ViewInject(R.id.activity_submit_order_wp_group)
	private LinearLayout wpGroup;

	@ViewInject(R.id.activity_submit_order_wp)
	private TextView wpField;

	@ViewInject(R.id.activity_submit_order_ks_group)
	private LinearLayout ksGroup;

	@ViewInject(R.id.activity_submit_order_ks)
	private TextView ksField;

	@ViewInject(R.id.activity_submit_order_kz_group)
	private LinearLayout kzGroup;

	@ViewInject(R.id.activity_submit_order_kz)
	private TextView kzField;

	@ViewInject(R.id.activity_submit_order_zq_group)
	private LinearLayout zqGroup;

	@ViewInject(R.id.activity_submit_order_zq)
	private TextView zqField;

	@ViewInject(R.id.activity_submit_order_other_group)
	private LinearLayout otherGroup;

	@ViewInject(R.id.activity_submit_order_other)
	private TextView otherField;

	/**
	 * Shows the production date picked in CreationTimeSelectActivity (request 21) for order type
	 * 1; the production line code returned with it is kept only in orderDetail.
	 */
	@ViewInject(R.id.activity_submit_order_start)
	private TextView startDateField;

	/**
	 * Opening time choice for order type 2; its options come from the KFSJ group and submitOrder
	 * refuses an id of 0 or below.
	 */
	@ViewInject(R.id.activity_submit_order_open_time_field)
	private TextView openTimeField;

	/**
	 * Stays as the layout sets it until a non-empty RGSJ group makes it visible.
	 */
	@ViewInject(R.id.activity_submit_order_mortar_group)
	private LinearLayout mortarGroup;

	/**
	 * Typed count that submitOrder passes through applyChoice; an empty field is stored as 0.
	 */
	@ViewInject(R.id.activity_submit_order_mortar_field)
	private EditText mortarField;

	/**
	 * Its options come from the RGSJ group, stored without a leading "无" entry.
	 */
	@ViewInject(R.id.activity_submit_order_mortar_strength)
	private TextView mortarStrengthField;

	/**
	 * Set from orderDetail.isMaterials on load and copied back in submitOrder only for order type
	 * 1; tapping its row toggles it.
	 */
	@ViewInject(R.id.activity_submit_order_car_data)
	private CheckBox carDataCheckBox;

	/**
	 * Shows the Period code itself; its options come from the TimeSpan dictionary, read from the
	 * local cache or fetched as request 24.
	 */
	@ViewInject(R.id.activity_submit_order_car_span)
	private TextView carSpanField;

	/**
	 * Copied into remarks on every submit that passes the checks, for both order types.
	 */
	@ViewInject(R.id.activity_submit_order_notes)
	private EditText notesField;

	/** 生产时间 */
	@ViewInject(R.id.activity_submit_order_start_time_field_for_sj)
	private TextView startTimeForSjField;

	/**
	 * Made visible only for order type 2.
	 */
	@ViewInject(R.id.activity_submit_order_open_time_group)
	private LinearLayout openTimeGroup;

	/**
	 * The order being edited, read once from temporary data under "OrderDetail"; onCreate makes no
	 * request when it is missing, and the other handlers read it without a null check.
	 */
	private OrderDetail orderDetail;
	/**
	 * Sends every request of this screen; the request id passed in (18, 19, 23 or 24) comes back
	 * in onResult to route the reply.
	 */
	private TaskLauncher requestHelper;
	/**
	 * A new instance is built by each showSelectionDialog call.
	 */
	CheckBoxDialog pickerDialog;
	/**
	 * A new instance is built by each showOptionDialog call.
	 */
	private SingleChoiceDialog optionDialog;
	/**
	 * Starts false, so the product fetch started by loadOrderDetail opens no dialog; widgetClick
	 * sets it true when the strength field is tapped with no options, which makes reply 18 open
	 * the dialog.
	 */
	private boolean loadingProducts;
	/**
	 * Built only for order type 1, with dataBaseAdapter and type 16, the same type submitOrder
	 * uses when it saves a construction site through autoCompleteDao.
	 */
	private AutoCompleteTextAdapter autoCompleteAdapter;
	/**
	 * Opened in onCreate before loadOrderDetail builds the adapter, and closed in onDestroy.
	 */
	private MyDataBaseAdapter dataBaseAdapter;
	private IAutoCompleteTextImpl autoCompleteDao;
	/**
	 * Holds associations between interface controls and options so that
	 * selected values can be set into order detail later.
	 */
	Map<Integer, OptionChoice> optionsByViewId;

	/**
	 * Checkbox-dialog state keyed by view id, used for the unloading way and the "other" field;
	 * each entry holds the options plus the comma-joined ids and their split list.
	 */
	Map<Integer, OptionSelection> selectionsByViewId;

	/**
	 * Created on first use by loadDictionary or handleResponse; keeps dictionary categories by
	 * type so later taps can skip the network.
	 */
	private IDictionaryImpl dictionaryDao;

	/**
	 * Created on first use and made non-cancelable; onResult dismisses it on success and when it
	 * gives up on request 23.
	 */
	private WaitingDialog waitingDialog;

	/** The control which triggered a displayed dialog. */
	int currentViewId;

	@ViewInject(R.id.common_title)
	private TextView titleText;

	// 工程信息
	@ViewInject(R.id.activity_submit_order_project_name)
	private TextView projectNameText;
	@ViewInject(R.id.activity_submit_order_project_address)
	private TextView projectAddressText;
	@ViewInject(R.id.activity_submit_order_project_commpany)
	private TextView projectCompanyText;
	@ViewInject(R.id.activity_submit_order_project_contace)
	private TextView projectContactText;
	/**
	 * Prompt row hidden as soon as the order has a project.
	 */
	@ViewInject(R.id.activity_submit_order_project)
	private TextView projectField;

	// 供应商信息
	@ViewInject(R.id.activity_submit_order_commpany_name)
	private TextView companyNameText;
	@ViewInject(R.id.activity_submit_order_commpany_address)
	private TextView companyAddressText;

	// 砂浆类型
	@ViewInject(R.id.activity_submit_order_mortar_type_group)
	private LinearLayout mortarTypeGroup;
	@ViewInject(R.id.activity_submit_order_mortar_type_field)
	private TextView mortarTypeField;

	// 施工部位
	@ViewInject(R.id.activity_submit_order_construction_group)
	private FrameLayout constructionGroup;
	/**
	 * Autocomplete entry for the construction site; required for order type 1 and hidden for type
	 * 2.
	 */
	@ViewInject(R.id.activity_submit_order_construction)
	private CustomAutoCompleteTextView constructionField;

	// 产品类型
	@ViewInject(R.id.activity_submit_order_product_type_group)
	private LinearLayout productTypeGroup;
	/**
	 * For order type 1 shows the chosen type or "无"; this field and the mortar type field write
	 * the same type and typeId.
	 */
	@ViewInject(R.id.activity_submit_order_product_type_field)
	private TextView productTypeField;

	// 方量
	@ViewInject(R.id.activity_submit_order_weight)
	EditText weightField;

	// 标号等级和标准
	@ViewInject(R.id.activity_submit_order_strength)
	private TextView strengthField;

	// 特别要求
	@ViewInject(R.id.order_submit_activity_special_request_group)
	private LinearLayout specialRequestGroup;
	/**
	 * Shows the names of the checked unloading ways; the ids behind them are kept in orderDetail
	 * as a comma-joined string.
	 */
	@ViewInject(R.id.activity_submit_order_unload_way)
	private TextView unloadWayField;

	// 坍落度
	@ViewInject(R.id.activity_submit_order_caving_group)
	private LinearLayout cavingGroup;
	/**
	 * Slump choice; submitOrder requires an id above 0 for order type 1.
	 */
	@ViewInject(R.id.activity_submit_order_caving)
	private TextView cavingField;

	// 尝试加载订单属性的次数
	private int tryCount = 1;

	/**
	 * Given an item name and list of possible values, locate the associated
	 * code of the value.
	 */
	private String findCodeByName(String name,
			List<? extends SingleChoiceDialog.ChoiceItem> itemList) {
		// Labels are compared with equals, so matching is exact and case-sensitive and the first
		// equal label wins; for name "B" among labels A, B, B the value of the first B is
		// returned.
		String code = null;
		// A null result means no match, and every caller answers it by resetting the saved id and
		// name.
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		if (itemList == null || itemList.size() == 0) {
			return null;
		}
		for (SingleChoiceDialog.ChoiceItem item : itemList) {
			if (name.equals(item.getLabel())) {
				code = item.getValue();
				break;
			}
		}
		return code;
	}

	/**
	 * Gives an empty list when the catalog or its class list is missing or empty; otherwise the
	 * catalog's products for the class whose id equals the order type.
	 */
	private List<Product> buildItemList(ProductCatalog catalog) {
		List<Product> itemList = null;
		if (catalog == null) {
			itemList = new ArrayList<Product>();
		} else {
			List<ProductClass> classList = catalog.getClasses();
			if (classList == null || classList.size() == 0) {
				itemList = new ArrayList<Product>();
			} else {
				itemList = catalog.getProductsByClassId(orderDetail
						.getOrderType());
			}
		}
		return itemList;
	}

	/**
	 * Most codes go through Integer.valueOf, so they must be numeric. Unloading mode and other
	 * keep the comma-joined id string, the car span keeps the code, and the mortar count
	 * stores the code as the number.
	 */
	void applyChoice(int viewId, String code, String name) {
		// Only the listed ids change orderDetail; any other id leaves it untouched. A non-numeric
		// code on an Integer.valueOf branch throws NumberFormatException out of this method.
		switch (viewId) {
		// Both type controls write type and typeId; applyServerOptions stores type options under
		// the product type field for order type 1 and under the mortar type field for type 2.
		case R.id.activity_submit_order_mortar_type_field:
		case R.id.activity_submit_order_product_type_field:
			orderDetail.setType(name);
			orderDetail.setTypeId(Integer.valueOf(code));
			break;
		case R.id.activity_submit_order_strength:
			orderDetail.setRankId(Integer.valueOf(code));
			orderDetail.setRank(name);
			break;
		case R.id.activity_submit_order_unload_way:
			orderDetail.setUnloadingMode(name);
			orderDetail.setUnloadingModeIds(code);
			break;
		case R.id.activity_submit_order_caving:
			orderDetail.setSlumpId(Integer.valueOf(code));
			orderDetail.setSlump(name);
			break;
		case R.id.activity_submit_order_fibre:
			orderDetail.setXWId(Integer.valueOf(code));
			orderDetail.setXW(name);
			break;
		case R.id.activity_submit_order_wp:
			orderDetail.setWPId(Integer.valueOf(code));
			orderDetail.setWP(name);
			break;
		case R.id.activity_submit_order_ks:
			orderDetail.setKSId(Integer.valueOf(code));
			orderDetail.setKS(name);
			break;
		case R.id.activity_submit_order_kz:
			orderDetail.setKZId(Integer.valueOf(code));
			orderDetail.setKZ(name);
			break;
		case R.id.activity_submit_order_zq:
			orderDetail.setZQId(Integer.valueOf(code));
			orderDetail.setZQ(name);
			break;
		case R.id.activity_submit_order_other:
			orderDetail.setOtherIds(code);
			orderDetail.setOther(name);
			break;
		// The name is ignored here; submitOrder passes null.
		case R.id.activity_submit_order_mortar_field:
			orderDetail.setMortarNumber(Integer.valueOf(code));
			break;
		case R.id.activity_submit_order_mortar_strength:
			orderDetail.setMortarRankId(Integer.valueOf(code));
			orderDetail.setMortarRank(name);
			break;
		// The code is stored as text with no conversion, so a code such as "-1" stays a string.
		case R.id.activity_submit_order_car_span:
			orderDetail.setPeriod(code);
			break;
		case R.id.activity_submit_order_open_time_field:
			orderDetail.setOpeningHoursId(Integer.valueOf(code));
			orderDetail.setOpeningHours(name);
			break;
		}
	}

	/**
	 * If there is an entry for the control with a given id, the given options
	 * are assigned to that entry, otherwise a new entry is added with no
	 * selected value.
	 */
	private void storeSelection(int viewId, List<OptionItem> options) {
		// An existing entry, such as one loadOrderDetail made from saved ids, keeps its
		// selectedIds and selectedValues; only the option list is replaced, so earlier ticks
		// survive the server reload.
		OptionSelection choiceObj = null;
		if (selectionsByViewId.containsKey(viewId)) {
			choiceObj = selectionsByViewId.get(viewId);
		} else {
			choiceObj = new OptionSelection(null, null, null);
			selectionsByViewId.put(viewId, choiceObj);
		}
		choiceObj.options = options;
	}

	/**
	 * If there is an entry for the control with a given id, the given options
	 * and selected value are assigned to that entry, otherwise a new entry is
	 * added with them.
	 */
	private void storeOptions(int viewId, List<OptionItem> options,
			boolean addNothing, String value) {
		// Inserting at index 0 changes the caller's list itself: options A, B become 无(-1), A, B,
		// and that same list object is what the dialog later shows.
		if (addNothing) {
			options.add(0, new OptionItem(-1, "无"));
		}
		OptionChoice choiceObj = null;
		// Reusing the entry keeps the one put by loadOrderDetail, but its selectedValue is
		// overwritten with the matched code, which is null when the saved name was not offered.
		if (optionsByViewId.containsKey(viewId)) {
			choiceObj = optionsByViewId.get(viewId);
		} else {
			choiceObj = new OptionChoice("", null);
			optionsByViewId.put(viewId, choiceObj);
		}
		choiceObj.options = options;
		choiceObj.selectedValue = value;
	}

	/**
	 * Find and store items/ids associated with selected values. //
	 * 找出已经选择的选项，没选择的不显示
	 */
	private void collectMatches(String selectedCodes, String selectedItems,
			List<? extends SingleChoiceDialog.ChoiceItem> itemList,
			StringBuffer items, StringBuffer codes) {
		// 找出itemList里已经选择的项目，存放到items里
		if (TextUtils.isEmpty(selectedCodes)) {
			// No saved codes leaves both buffers empty, which the QT branch turns into "无".
			return;
		}
		if (itemList == null || itemList.size() == 0) {
			return;
		}
		// Codes and names are paired by position, so both strings must split into the same count;
		// "4,7" with names "X" gives 2 against 1 and nothing is collected.
		String[] codeArr = selectedCodes.split(",");
		String[] itemArr = selectedItems.split(",");
		if (codeArr == null || codeArr.length == 0 || itemArr == null
				|| itemArr.length == 0 || itemArr.length != codeArr.length) {
			return;
		}
		// A pair is kept only while its name is still a label in itemList; with codes "4,7", names
		// "X,Y" and only Y offered, items ends as "Y" and codes as "7".
		for (int i = 0; i < codeArr.length; i++) {
			String code = codeArr[i];
			String item = itemArr[i];
			String matchValue = findCodeByName(item, itemList);
			if (!TextUtils.isEmpty(matchValue)) {
				items.append(item + ",");
				codes.append(code + ",");
			}
		}
		// Drops the trailing comma from both buffers; checking codes alone is enough because each
		// match appends to both.
		if (codes.length() > 0) {
			items.delete(items.length() - 1, items.length());
			codes.delete(codes.length() - 1, codes.length());
		}
	}

	/**
	 * Each single-choice group follows one pattern: hide the row and skip when there are no
	 * values, match the saved display name to a code, reset the saved id to -1 and name to "" when
	 * nothing matches, then store options and matched code through storeOptions. Groups with other
	 * names are ignored, and a null list leaves the form as loadOrderDetail set it.
	 */
	private void applyServerOptions(List<OptionGroup> groups) {
		if (groups != null) {
			for (OptionGroup group : groups) {
				if ("Type".equals(group.getName())) {
					List<OptionItem> options1 = group.getValues();
					if (options1 == null || options1.size() == 0) {
						productTypeGroup.setVisibility(View.GONE);
						mortarTypeGroup.setVisibility(View.GONE);
						continue;
					}

					// Matching uses the saved name, not the saved id, so an option renamed on the
					// server counts as unmatched.
					String typeValue = findCodeByName(orderDetail.getType(),
							options1);
					if (typeValue == null) {
						orderDetail.setTypeId(-1);
						orderDetail.setType("");
						productTypeField.setText("无");
						mortarTypeField.setText("");
					} else {
						// A code that is not numeric leaves the id at -1 instead of failing the
						// whole reply.
						try {
							orderDetail.setTypeId(Integer.valueOf(typeValue));
						} catch (Exception e) {
							orderDetail.setTypeId(-1);
						}
					}

					// Type options get a leading "无" entry only for order type 1; type 2 must pick
					// a real mortar type to pass submitOrder.
					if (orderDetail.getOrderType() == 1) {
						storeOptions(productTypeField.getId(), options1, true,
								typeValue);
					} else if (orderDetail.getOrderType() == 2) {
						storeOptions(mortarTypeField.getId(), options1,
								false, typeValue);
					}
				} else if ("TLD".equals(group.getName())) {
					// 坍落度
					List<OptionItem> options2 = group.getValues();

					if (options2 == null || options2.size() == 0) {
						cavingGroup.setVisibility(View.GONE);
						continue;
					}
					String cavingValue = findCodeByName(orderDetail.getSlump(),
							options2);
					if (cavingValue == null) {
						orderDetail.setSlumpId(-1);
						orderDetail.setSlump("");
						cavingField.setText("");

					} else {
						try {
							orderDetail.setSlumpId(Integer.valueOf(cavingValue));
						} catch (Exception e) {
							orderDetail.setSlumpId(-1);
						}
					}
					storeOptions(cavingField.getId(), options2, false,
							cavingValue);
				} else if ("XW".equals(group.getName())) {
					// XW 纤维
					List<OptionItem> options3 = group.getValues();
					if (options3 == null || options3.size() == 0) {
						fibreGroup.setVisibility(View.GONE);
						continue;
					}
					String fibreValue = findCodeByName(orderDetail.getXW(),
							options3);
					if (fibreValue == null) {
						orderDetail.setXWId(-1);
						orderDetail.setXW("");
						fibreField.setText("无");

					} else {
						try {
							orderDetail.setXWId(Integer.valueOf(fibreValue));
						} catch (Exception e) {
							orderDetail.setXWId(-1);
						}
					}
					storeOptions(fibreField.getId(), options3, true, fibreValue);
				} else if ("WP".equals(group.getName())) {
					// WP
					List<OptionItem> options4 = group.getValues();
					if (options4 == null || options4.size() == 0) {
						wpGroup.setVisibility(View.GONE);
						continue;
					}
					String wpValue = findCodeByName(orderDetail.getWP(),
							options4);
					if (wpValue == null) {
						orderDetail.setWPId(-1);
						orderDetail.setWP("");
						wpField.setText("无");

					} else {

						try {
							orderDetail.setWPId(Integer.valueOf(wpValue));
						} catch (Exception e) {
							orderDetail.setWPId(-1);
						}
					}
					storeOptions(wpField.getId(), options4, true, wpValue);
				} else if ("KS".equals(group.getName())) {
					// KS
					List<OptionItem> options5 = group.getValues();
					if (options5 == null || options5.size() == 0) {
						ksGroup.setVisibility(View.GONE);
						continue;
					}
					String ksValue = findCodeByName(orderDetail.getKS(),
							options5);
					if (ksValue == null) {
						orderDetail.setKSId(-1);
						orderDetail.setKS("");
						ksField.setText("无");

					} else {
						try {
							orderDetail.setKSId(Integer.valueOf(ksValue));
						} catch (Exception e) {
							orderDetail.setKSId(-1);
						}
					}
					storeOptions(ksField.getId(), options5, true, ksValue);
				} else if ("KZ".equals(group.getName())) {
					// KZ
					List<OptionItem> options6 = group.getValues();
					if (options6 == null || options6.size() == 0) {
						kzGroup.setVisibility(View.GONE);
						continue;
					}
					String kzValue = findCodeByName(orderDetail.getKZ(),
							options6);
					if (kzValue == null) {
						orderDetail.setKZId(-1);
						orderDetail.setKZ("");
						kzField.setText("无");

					} else {
						try {
							orderDetail.setKZId(Integer.valueOf(kzValue));
						} catch (Exception e) {
							orderDetail.setKZId(-1);
						}
					}
					storeOptions(kzField.getId(), options6, true, kzValue);
				} else if ("ZQ".equals(group.getName())) {
					// ZQ
					List<OptionItem> options7 = group.getValues();
					if (options7 == null || options7.size() == 0) {
						zqGroup.setVisibility(View.GONE);
						continue;
					}
					String zqValue = findCodeByName(orderDetail.getZQ(),
							options7);
					if (zqValue == null) {
						orderDetail.setZQId(-1);
						orderDetail.setZQ("");
						zqField.setText("无");

					} else {
						try {
							orderDetail.setZQId(Integer.valueOf(zqValue));
						} catch (Exception e) {
							orderDetail.setZQId(-1);
						}
					}
					storeOptions(zqField.getId(), options7, true, zqValue);
				} else if ("QT".equals(group.getName())) {
					// 其他
					List<OptionItem> options8 = group.getValues();
					if (options8 == null || options8.size() == 0) {
						otherGroup.setVisibility(View.GONE);
						continue;
					}
					// The "other" group is multi-select: saved ids and names are filtered through
					// collectMatches, and when none survive both fields become "无".
					StringBuffer items = new StringBuffer();
					StringBuffer codes = new StringBuffer();
					collectMatches(orderDetail.getOtherIds(),
							orderDetail.getOther(), options8, items, codes);
					if (codes.length() > 0) {
						orderDetail.setOtherIds(codes.toString());
					} else {
						orderDetail.setOtherIds("无");
					}
					if (items.length() > 0) {
						orderDetail.setOther(items.toString());
					} else {
						orderDetail.setOther("无");
					}
					storeSelection(otherField.getId(), options8);

				} else if ("RGSJ".equals(group.getName())) {
					// 人工试件
					List<OptionItem> options9 = group.getValues();
					// An empty RGSJ group is skipped without touching mortarGroup's visibility.
					if (options9 == null || options9.size() == 0) {
						continue;
					}
					String strengthValue = findCodeByName(
							orderDetail.getMortarRank(), options9);
					if (strengthValue == null) {
						orderDetail.setMortarRankId(-1);
						orderDetail.setMortarRank("");
						mortarStrengthField
								.setText("");
					} else {
						try {
							orderDetail.setMortarRankId(Integer
									.valueOf(strengthValue));
						} catch (Exception e) {
							orderDetail.setMortarRankId(-1);
						}
					}
					// The mortar row appears only once there are strength options to pick from.
					mortarGroup.setVisibility(View.VISIBLE);
					storeOptions(mortarStrengthField.getId(), options9, false,
							strengthValue);
				} else if ("KFSJ".equals(group.getName())) {
					// 开放时间
					List<OptionItem> options10 = group.getValues();
					if (options10 == null || options10.size() == 0) {
						// An empty KFSJ group is skipped, and any groups after it in the list are
						// still applied.
						continue;
					}
					String openTimeValue = findCodeByName(
							orderDetail.getOpeningHours(), options10);

					if (openTimeValue == null) {
						orderDetail.setOpeningHoursId(-1);
						orderDetail.setOpeningHours("");
						openTimeField
								.setText("");
					} else {
						try {
							orderDetail.setOpeningHoursId(Integer
									.valueOf(openTimeValue));
						} catch (Exception e) {
							orderDetail.setOpeningHoursId(-1);
						}
					}
					storeOptions(openTimeField.getId(), options10, false,
							openTimeValue);
				}
			}
		}
	}

	/**
	 * The "Type" parameter is sent only for a non-empty key; the dictionary types asked for here
	 * are "UnloadingMode" and "TimeSpan".
	 */
	private void requestData(String key, WebLink link, int requestId) {
		List<ParamEntry> params = new ArrayList<ParamEntry>();
		if (TextUtils.isEmpty(key) == false) {
			params.add(new ParamEntry("Type", key));
		}
		// Shows the progress message while the request runs; requestId returns in onResult to
		// choose the parser.
		requestHelper.startUpload(link, params, true, "正在获取数据...", requestId);
	}

	/**
	 * 获取所有的字典项信息
	 */
	private void requestOrderInfo(boolean showProgress) {
		// tryCount starts at 1 and grows after each send, so at most three sends happen and later
		// calls do nothing.
		if (tryCount <= 3) {
			Log.i(className, "tryCount --- >" + tryCount);
			if (showProgress) {
				String message = getString(R.string.loading_data);
				showWaitingDialog(message);
			}
			List<ParamEntry> params = new ArrayList<ParamEntry>();
			// The order type is sent as the product class id, so the returned property groups
			// belong to that order type.
			params.add(new ParamEntry("ProductClassId", String
					.valueOf(orderDetail.getOrderType())));
			params.add(new ParamEntry("CompanyId", String.valueOf(orderDetail.getCompanyId())));
			// This overload takes no progress flag; the waiting dialog shown above is dismissed in
			// onResult.
			requestHelper.startUpload(ApiEndpoints
					.getCompanyProductPropertiesByClass(), params, 23);
			tryCount++;
		}
	}

	/**
	 * Fetch options which are not yet in the database. //取出数据库没有的选项
	 */
	private void loadDictionary(int requestId) {
		// Only ids 19 and 24 are handled; any other id does nothing.
		if (dictionaryDao == null) {
			dictionaryDao = new IDictionaryImpl(this);
		}
		switch (requestId) {
		// Uses the local UnloadingMode cache when present; a null or empty cache leads to a server
		// request whose reply, case 19 of handleResponse, fills the cache.
		case 19:
			List<Category> unloadingModes = dictionaryDao
					.queryByType("UnloadingMode");
			if (unloadingModes == null || unloadingModes.size() <= 0) {
				requestData("UnloadingMode",
						ApiEndpoints.getDictionaries(), requestId);
			} else {
				List<? extends SingleChoiceDialog.ChoiceItem> items = unloadingModes;
				// The entry must already exist; widgetClick creates it before calling here with
				// 19.
				selectionsByViewId.get(unloadWayField.getId()).options = items;
				showSelectionDialog(unloadWayField.getId());
			}
			break;
		case 24:
			List<Category> spans = dictionaryDao
					.queryByType("TimeSpan");
			// Time spans are fetched when the cache is null or empty, as unloading modes are.
			if (spans == null || spans.size() <= 0) {
				requestData("TimeSpan",
						ApiEndpoints.getDictionaries(), requestId);
			} else {
				// A "无" entry with code -1 is put first, as the server path does, so the car span
				// can be cleared.
				spans.add(0, new Category("-1", "无"));
				// widgetClick puts an entry for the car span field before calling here with 24, so
				// get returns non-null.
				OptionChoice optionChoice = optionsByViewId.get(carSpanField
						.getId());
				optionChoice.options = spans;
				showOptionDialog(carSpanField.getId());
			}
			break;
		}
	}

	/**
	 * 根据请求码处理返回的数据
	 */
	private void handleResponse(String jsonStr, int requestId) {
		// Only replies with stat 1 arrive here; each case parses the same JSON again with the type
		// token for its request.
		Log.i(className, jsonStr);
		switch (requestId) {
		// Product catalog: the saved rank name is matched among this order type's products; an
		// unmatched name resets rank, rank id and the field.
		case 18:
			Response<ProductCatalog> r5 = JSONUtil.fromJson(jsonStr,
					new SubmitOrderProjectToken(this));
			if (r5 == null) {
				break;
			}
			if (r5 != null) {
				List<Product> itemsData = buildItemList(r5.getData());
				String strengthValue = findCodeByName(
						orderDetail.getRank(), itemsData);
				if (strengthValue == null) {
					strengthField.setText("");
					orderDetail.setRankId(-1);
					orderDetail.setRank("");
				} else {
					try {
						orderDetail.setRankId(Integer.valueOf(strengthValue));
					} catch (Exception e) {
						orderDetail.setRankId(-1);
					}
				}
				// Options are stored only for a non-empty list, so an empty catalog leaves the
				// strength entry as it was.
				if (itemsData != null && itemsData.size() > 0) {
					int viewId = strengthField.getId();
					OptionChoice choiceObj = null;
					if (optionsByViewId.containsKey(viewId)) {
						choiceObj = optionsByViewId.get(viewId);
					} else {
						choiceObj = new OptionChoice("", itemsData);
						optionsByViewId.put(viewId, choiceObj);
					}
					choiceObj.selectedValue = strengthValue;
					choiceObj.options = itemsData;
					// The dialog opens only after the user asked for products; the fetch from
					// loadOrderDetail just fills the list.
					if (loadingProducts) {
						showOptionDialog(viewId);
					}
				}
			}
			break;
		// Unloading way dictionary: the reply replaces the option list, opens the checkbox dialog
		// and is saved so later taps read it through dictionaryDao.
		case 19:
			if (dictionaryDao == null) {
				dictionaryDao = new IDictionaryImpl(this);
			}
			ArrayResponse<Category> r16 = JSONUtil.fromJson(jsonStr,
					new SubmitOrderItemListToken(this));
			if (r16 == null) {
				break;
			}
			if (r16 != null) {
				// 得到所有选项，缓存起来
				List<Category> items = Arrays.asList(r16.getData());
				if (items != null && items.size() > 0) {
					int viewId = unloadWayField.getId();
					OptionSelection selectionObj = null;
					if (selectionsByViewId.containsKey(viewId)) {
						selectionObj = selectionsByViewId.get(viewId);
					} else {
						selectionObj = new OptionSelection(items, null, null);
						selectionsByViewId
								.put(unloadWayField.getId(), selectionObj);
					}
					selectionObj.options = items;
					showSelectionDialog(viewId);
					dictionaryDao.saveAll(items);

				}
			}
			break;
		// Time spans: the saved Period code is kept only if a returned code equals it; otherwise
		// period and field are cleared.
		case 24:
			if (dictionaryDao == null) {
				dictionaryDao = new IDictionaryImpl(this);
			}
			ApiResponse<Category> r2 = JSONUtil.fromJson(jsonStr,
					new SubmitOrderListToken(this));
			if (r2 == null) {
				break;
			}
			if (r2 != null) {
				List<Category> spans = r2.getData();

				// Period holds a code, so the stored code is looked up among the codes on offer.
				String loadingPeriodValue = null;
				for (int i = 0; spans != null && i < spans.size(); i++) {
					if (spans.get(i).getValue().equals(orderDetail.getPeriod())) {
						loadingPeriodValue = spans.get(i).getValue();
					}
				}
				if (loadingPeriodValue == null) {
					orderDetail.setPeriod("");
					carSpanField.setText("");
				} else {

					orderDetail.setPeriod(loadingPeriodValue);

				}
				// The list is shown and cached only when non-empty, with "无" and code -1 put first
				// so the span can be unset.
				if (spans != null && spans.size() > 0) {
					spans.add(0, new Category("-1", "无"));
					int viewId = carSpanField.getId();
					OptionChoice choiceObj = null;
					if (optionsByViewId.containsKey(viewId)) {
						choiceObj = optionsByViewId.get(viewId);
					} else {
						choiceObj = new OptionChoice("", spans);
						optionsByViewId.put(viewId, choiceObj);
					}
					choiceObj.selectedValue = loadingPeriodValue;
					choiceObj.options = spans;
					showOptionDialog(viewId);
					dictionaryDao.saveAll(spans);

				}
			}
			break;
		// Order properties: the groups set row visibility and option lists through
		// applyServerOptions.
		case 23:
			ApiResponse<OptionGroup> stringResponse = JSONUtil.fromJson(
					jsonStr, new SubmitOrderAvailableToken(this));
			if (stringResponse == null) {
				break;
			}
			if (stringResponse != null) {
				applyServerOptions(stringResponse.getData());
			}
			break;
		}
	}

	/**
	 * 显示字典表的选项
	 */
	private void showOptionDialog(int viewId) {
		// currentViewId is set before the dialog is built, so it names the control this dialog
		// belongs to.
		currentViewId = viewId;
		optionDialog = new SingleChoiceDialog(this, "确定", "取消",
				new SubmitOrderDialogListener(this));
		// Without an entry for the id the dialog still opens, with null choices.
		OptionChoice optionChoice = optionsByViewId.get(currentViewId);
		if (optionChoice != null) {
			optionDialog.setChoices(optionChoice.options,
					optionChoice.selectedValue);
		} else {
			optionDialog.setChoices(null,
					null);
		}
		optionDialog.showDialog();
	}

	/**
	 * 显示等待进度条
	 */
	private void showWaitingDialog(String prompt) {
		// One dialog instance is reused across requests.
		if (waitingDialog == null) {
			waitingDialog = new WaitingDialog(this);
			// 将进度对话框设置为不可取消
			// 点击空白处或使用返回键操作不会通过 dismiss() 关闭对话框
			waitingDialog.setCancelable(false);
		}
		// 更新 TextView 所显示的提示文本
		if (DateUtil2.isEmpty(prompt) == false) {
			waitingDialog.setMessageText(prompt);
		}
		waitingDialog.show();
	}

	/**
	 * 显示多选对话框
	 */
	private void showSelectionDialog(int viewId) {
		// Works like showOptionDialog but for checkbox lists, handing the stored options and
		// selectedValues to the dialog.
		currentViewId = viewId;
		pickerDialog = new CheckBoxDialog(this,
				new SubmitOrderConfirmListener(this));
		OptionSelection optionSelection = selectionsByViewId.get(currentViewId);
		if (optionSelection != null) {
			pickerDialog.setCheckBoxItems(
					optionSelection.options,
					optionSelection.selectedValues);
		} else {
			// The casts pick the list overload of setCheckBoxItems when there is no entry.
			pickerDialog.setCheckBoxItems(
					(List<OptionItem>) null, (List<String>) null);
		}
		pickerDialog.showDefault();
	}

	private void loadOrderDetail() {
		// Reads the detail stored under "OrderDetail" in the application's temporary data.
		orderDetail = (OrderDetail) application
				.getTempData("OrderDetail");
		if (orderDetail == null) {
			// finish() does not stop this method, so the return is what skips the rest.
			finish();
			showToast("选择的下单产品有误");
			return;
		}
		// With a project already set, the prompt row is hidden and the project block is filled
		// straight from the detail.
		if (orderDetail.getProjectId() > 0) {
			projectField.setVisibility(View.GONE);
			projectNameText.setText(orderDetail.getProjectName());
			projectCompanyText.setText(orderDetail.getConstructionUnit());
			projectAddressText.setText(orderDetail.getProjectAddress());
			projectContactText.setText(orderDetail.getContactPerson() + " "
					+ orderDetail.getContactPhone());
		}
		// Production line and time are cleared on every load, so the user must pick them again;
		// submitOrder rejects the order without them.
		orderDetail.setProductionLineCode(null);
		orderDetail.setProductionTime(null);

		// 设置供应商信息
		String sc = orderDetail.getCompanyName();
		sc = TextUtils.isEmpty(sc) ? "" : sc;
		companyNameText.setText(sc);

		sc = orderDetail.getCompanyAddress();
		sc = TextUtils.isEmpty(sc) ? "" : sc;
		companyAddressText.setText(sc);

		// 产品类型
		String ss = orderDetail.getType();
		// An empty type shows "无" and stores "-1" as the selected code.
		if (TextUtils.isEmpty(ss)) {
			productTypeField.setText("无");
			optionsByViewId.put(productTypeField.getId(), new OptionChoice("-1",
					null));
		} else {
			productTypeField.setText(ss);
			optionsByViewId.put(productTypeField.getId(), new OptionChoice(
					String.valueOf(orderDetail.getTypeId()), null));
		}

		// 设置方量
		if (orderDetail.getNumber() > 0) {
			// One decimal place with DecimalFormat's default half-even rounding: 8 shows as "8.0"
			// and 2.36 as "2.4".
			DecimalFormat format = new DecimalFormat("0.0");
			String weight = format.format(orderDetail.getNumber());
			weightField.setText(String.valueOf(weight));
		}

		ss = orderDetail.getRank();
		ss = TextUtils.isEmpty(ss) ? "" : ss;
		strengthField.setText(ss);

		// Product lists keyed by order type; when the map is absent, products are fetched as
		// request 18 without a dialog.
		@SuppressWarnings("unchecked")
		Map<Integer, List<Product>> productMap = (Map<Integer, List<Product>>) application
				.getTempData("CompanyProducts");
		if (productMap == null) {
			requestProducts();
		}
		ss = orderDetail.getRemarks();
		ss = TextUtils.isEmpty(ss) ? "" : ss;
		notesField.setText(ss);
		// Order type 2 hides construction site and special requests and shows mortar type and
		// opening time.
		if (orderDetail.getOrderType() == 2) {

			mortarTypeGroup.setVisibility(View.VISIBLE);
			constructionGroup.setVisibility(View.GONE);
			specialRequestGroup.setVisibility(View.GONE);
			openTimeGroup.setVisibility(View.VISIBLE);
			if (orderDetail.getTypeId() > 0) {
				mortarTypeField.setText(orderDetail.getType());
				optionsByViewId.put(mortarTypeField.getId(), new OptionChoice(
						String.valueOf(orderDetail.getTypeId()), null));
			}
			int openId = orderDetail.getOpeningHoursId();
			if (openId > 0) {
				openTimeField.setText(orderDetail.getOpeningHours());
				optionsByViewId.put(openTimeField.getId(), new OptionChoice(
						String.valueOf(openId), null));
			}
			// Strength options come from the cached list for class 2, or start empty; an empty or
			// null list makes the strength tap fetch products.
			optionsByViewId.put(strengthField.getId(), new OptionChoice(String
					.valueOf(orderDetail.getRankId()),
					(productMap == null) ? new ArrayList<Product>()
							: productMap.get(2)));
		} else if (orderDetail.getOrderType() == 1) {
			// Order type 1 builds the strength entry the same way from class 1; each option field
			// below then gets a saved id or "-1".
			optionsByViewId
					.put(strengthField.getId(), new OptionChoice(String
							.valueOf(orderDetail.getRankId()),
							(productMap == null) ? new ArrayList<Product>()
									: productMap.get(1)));

			// Saved ids such as "3,5" become selectedValues ["3","5"] with no options yet; the
			// options come from the dictionary on the first tap.
			String allSelectedRequests = orderDetail.getUnloadingModeIds();

			if (!TextUtils.isEmpty(allSelectedRequests)) {
				List<String> selections = Arrays.asList(allSelectedRequests
						.split(","));
				OptionSelection selectionObj = new OptionSelection(null,
						allSelectedRequests, selections);
				unloadWayField.setText(orderDetail.getUnloadingMode());
				selectionsByViewId.put(unloadWayField.getId(), selectionObj);
			}
			int slumpId = orderDetail.getSlumpId();
			if (slumpId > 0) {
				cavingField.setText(orderDetail.getSlump());
				optionsByViewId.put(cavingField.getId(), new OptionChoice(
						String.valueOf(slumpId), null));
			}
			// This and the next four blocks share one rule: an id above 0 shows the saved name and
			// stores the id as the selected code, otherwise the field shows "无" with "-1".
			int xwid = orderDetail.getXWId();
			if (xwid > 0) {
				fibreField.setText(orderDetail.getXW());
				optionsByViewId.put(fibreField.getId(), new OptionChoice(
						String.valueOf(xwid), null));
			} else {
				optionsByViewId
						.put(fibreField.getId(), new OptionChoice("-1", null));
				fibreField.setText("无");
			}

			int wpid = orderDetail.getWPId();
			if (wpid > 0) {
				wpField.setText(orderDetail.getWP());
				optionsByViewId.put(wpField.getId(), new OptionChoice(String
						.valueOf(wpid), null));
			} else {
				optionsByViewId.put(wpField.getId(), new OptionChoice("-1",
						null));
				wpField.setText("无");
			}
			int ksid = orderDetail.getKSId();
			if (ksid > 0) {
				ksField.setText(orderDetail.getKS());
				optionsByViewId
						.put(ksField.getId(), new OptionChoice(String
								.valueOf(ksid), null));
			} else {
				optionsByViewId.put(ksField.getId(),
						new OptionChoice("-1", null));
				ksField.setText("无");
			}
			int kzid = orderDetail.getKZId();
			if (kzid > 0) {
				kzField.setText(orderDetail.getKZ());
				optionsByViewId
						.put(kzField.getId(), new OptionChoice(String
								.valueOf(kzid), null));
			} else {
				optionsByViewId
						.put(kzField.getId(), new OptionChoice("-1", null));
				kzField.setText("无");
			}
			int zqid = orderDetail.getZQId();
			if (zqid > 0) {
				zqField.setText(orderDetail.getZQ());
				optionsByViewId
						.put(zqField.getId(), new OptionChoice(String
								.valueOf(zqid), null));
			} else {
				optionsByViewId
						.put(zqField.getId(), new OptionChoice("-1", null));
				zqField.setText("无");
			}
			// Same rule for the multi-select "other" field, with an entry holding no selection
			// when the ids are empty.
			String otherIds = orderDetail.getOtherIds();
			if (!TextUtils.isEmpty(otherIds)) {
				otherField.setText(orderDetail.getOther());
				List<String> selections = Arrays.asList(otherIds.split(","));
				OptionSelection selectionObj = new OptionSelection(null,
						orderDetail.getOtherIds(), selections);
				selectionsByViewId.put(otherField.getId(), selectionObj);
			} else {
				OptionSelection selectionObj = new OptionSelection(null, null,
						null);
				selectionsByViewId.put(otherField.getId(), selectionObj);
				otherField.setText("无");

			}

			int mortars = orderDetail.getMortarNumber();
			if (mortars > 0) {
				mortarField.setText(String.valueOf(mortars));
			}
			carDataCheckBox.setChecked(orderDetail.isMaterials());
			// An empty period sets both the field and the period itself to "无", with "-1"
			// selected.
			String span = orderDetail.getPeriod();
			if (!TextUtils.isEmpty(span)) {
				carSpanField.setText(span);
				optionsByViewId
						.put(carSpanField.getId(), new OptionChoice(span, null));
			} else {
				optionsByViewId.put(carSpanField.getId(), new OptionChoice(
						"-1", null));
				carSpanField.setText("无");
				orderDetail.setPeriod("无");
			}

			constructionField.setOnFocusChangeListener(this);
			autoCompleteAdapter = new AutoCompleteTextAdapter(this,
					dataBaseAdapter);
			autoCompleteAdapter
					.setType(16);

			constructionField.setAdapter(autoCompleteAdapter);
		} else {
			showToast("服务器数据有误");
			finish();
			return;
		}
		// These listeners are registered for both order types, so focusing any of these fields
		// without a project opens the project picker.
		notesField.setOnTouchListener(new NotesTouchListener(this));
		mortarField.setOnFocusChangeListener(this);
		weightField.setOnFocusChangeListener(this);
		notesField.setOnFocusChangeListener(this);

		// Without a project the text fields take no keyboard input; onActivityResult case 1
		// restores their input types once a project is chosen.
		if (orderDetail.getProjectId() <= 0) {
			mortarField.setInputType(InputType.TYPE_NULL);
			weightField.setInputType(InputType.TYPE_NULL);
			constructionField.setInputType(InputType.TYPE_NULL);
			notesField.setInputType(InputType.TYPE_NULL);
		}
	}

	/**
	 * 提交订单，包括检查方量以及备注
	 */
	private void submitOrder() {
		// Checks run in a fixed order and the first failure shows a toast and returns, so later
		// fields are neither checked nor written.
		int type = orderDetail.getOrderType();
		String temp = null;
		double value = 0;
		// Order type 1 checks project, construction site, weight, rank, unloading way, slump, and
		// production time with line code.
		if (type == 1) {
			if (orderDetail.getProjectId() <= 0) {
				showToast("工程不能为空");
				return;
			}
			temp = constructionField.getText().toString();
			if (TextUtils.isEmpty(temp)) {
				showToast("施工部位不能为空");
				return;
			}
			orderDetail.setConstructionSite(temp);
			// 自动联想
			autoCompleteDao.saveItem(new AlphaItem(16, temp.toString()));

			// The construction site was saved to autocomplete before this weight check, so it is
			// kept even if a later check fails.
			temp = weightField.getText().toString();
			if (TextUtils.isEmpty(temp)) {
				showToast("请输入方量");
				return;
			}
			try {
				// Text such as "1..2" fails to parse, while "0" or "-3" parse but fail the check
				// below.
				value = Double.valueOf(temp);
			} catch (Exception e) {
				showToast("方量数必须是一个有效的数字");
				return;
			}
			if (value <= 0) {
				showToast("方量必须大于0");
				return;
			}
			orderDetail.setNumber(value);

			if (orderDetail.getRankId() <= 0) {
				showToast("标号等级不能为空");
				return;
			}

			if (TextUtils.isEmpty(orderDetail.getUnloadingMode())) {
				showToast("卸料方式不能为空");
				return;
			}
			if (orderDetail.getSlumpId() <= 0) {
				showToast("坍落度不能为空");
				return;
			}
			String s = orderDetail.getProductionTime();
			String s1 = orderDetail.getProductionLineCode();
			// Both values come together from request 21, so either being empty means no production
			// slot was picked.
			if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s1)) {
				showToast("生产时间不能为空");
				return;
			}

			orderDetail.setMaterials(carDataCheckBox.isChecked());
			// The typed mortar count goes through the same path a mortar choice would take.
			temp = mortarField.getText().toString();
			applyChoice(mortarField.getId(), TextUtils.isEmpty(temp) ? "0" : temp, null);

		} else {
			// Only order type 2 reaches this branch, since loadOrderDetail closes the screen for
			// other types; it requires mortar type, weight, rank, opening time and a production
			// time from request 25.
			if (orderDetail.getTypeId() <= 0) {
				showToast("砂浆类型不能为空");
				return;
			}

			temp = weightField.getText().toString();
			if (TextUtils.isEmpty(temp)) {
				showToast("请输入方量");
				return;
			}
			try {
				value = Double.valueOf(temp);
			} catch (Exception e) {
				showToast("方量数必须是一个有效的数字");
				return;
			}
			if (value <= 0) {
				showToast("方量必须大于0");
				return;
			}
			orderDetail.setNumber(value);

			if (orderDetail.getRankId() <= 0) {
				showToast("标号等级不能为空");
				return;
			}

			if (orderDetail.getOpeningHoursId() <= 0) {
				showToast("开放时间不能为空");
				return;
			}

			String productionTime = orderDetail.getProductionTime();
			if ((TextUtils.isEmpty(productionTime) == true)) {
				showToast("生产时间不能为空");
				return;
			}
		}
		// Notes are free text and never block submission.
		temp = notesField.getText().toString();
		orderDetail.setRemarks(temp);
		// The detail is handed over in temporary data under "OrderData" and OrderDetailActivity
		// opens as request 22; an OK result there closes this screen with OK.
		application.putTempData("OrderData",
				orderDetail);
		Intent intent = new Intent(this, OrderDetailActivity.class);
		intent.putExtra("isFromSubmitOrder", true);
		startActivityForResult(intent, 22);
	}

	/**
	 * 选择工程项目
	 */
	private void openProjectPicker() {
		// Passes the current project id only when one is set, and the company id as a string; the
		// chosen project comes back as request 1 through temporary data "projItemData".
		Intent intent = new Intent(this, MyProjectActivity.class);
		intent.putExtra("availableProject", true);
		if (orderDetail.getProjectId() > 0) {
			intent.putExtra("projectId", orderDetail.getProjectId());
		}
		intent.putExtra("companyId", String.valueOf(orderDetail.getCompanyId()));
		startActivityForResult(intent, 1);
	}

	/**
	 * Request 18. loadingProducts doubles as the show-progress flag, so the silent fetch from
	 * loadOrderDetail shows no progress.
	 */
	private void requestProducts() {
		// Products are fetched per company; the reply is handled as case 18.
		List<ParamEntry> params = new ArrayList<ParamEntry>();
		params.add(new ParamEntry("CompanyId", String.valueOf(orderDetail.getCompanyId())));
		requestHelper.startUpload(ApiEndpoints.getCompanyProducts(), params,
				loadingProducts, "正在获取产品数据...",
				18);
	}

	/**
	 * 询问是否退出本次下单
	 */
	private void confirmExit() {
		// The back key and the back icon both go through this confirmation.
		ConfirmDialog cd = new ConfirmDialog(this);
		cd.showConfirm("是否退出本次下单?", "确定", "取消",
				new SubmitOrderExitListener(this));

	}

	/**
	 * 请求结果回调
	 */
	@Override
	public void onResult(TaskState state, String result, int requestId) {

		// handleState decides success; a failed reply to request 23 triggers a retry, while other
		// failed requests only return.
		if (handleState(state, result, false) == false) {
			if (requestId == 23) {
				// 获取不到, 尝试获取3次
				requestOrderInfo(false);
				// Trace: the first send leaves tryCount at 2; the first failure sends again and
				// leaves 3; the second failure sends a third time, leaves 4, and this check then
				// dismisses the dialog, shows the toast and finishes.
				if (tryCount > 3) {
					if (waitingDialog != null && waitingDialog.isShowing()) {
						waitingDialog.dismiss();
					}
					showToast(R.string.failed_to_server);
					finish();
				}
			}
			return;
		}
		// On success the waiting dialog is closed before parsing.
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}

		// The reply is first parsed generically, only for its stat and message.
		Response<Object> stringResponse = JSONUtil.fromJson(result,
				new SubmitOrderResultToken(this));
		if (stringResponse == null) {
			return;
		}
		// Stat 1 passes the raw text on for request-specific parsing; any other stat shows the
		// server's message.
		switch (stringResponse.getStat()) {
		case 1:
			handleResponse(result, requestId);
			break;
		default:
			showToast(stringResponse.getMsg());
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored and the form stays as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Production time for order type 1: the date and line code come from the extras
			// "selectedDate" and "lineCoed".
			case 21:
				String startTime = data.getStringExtra("selectedDate");
				String lineCode = data.getStringExtra("lineCoed");
				startDateField.setText(startTime);
				orderDetail.setProductionLineCode(lineCode);
				orderDetail.setProductionTime(startTime);
				break;
			// The chosen project is read from temporary data; if it is absent nothing changes.
			case 1:
				ProjectListItem projectItem = (ProjectListItem) application
						.getTempData("projItemData");
				if (projectItem != null) {
					projectField.setVisibility(View.GONE);

					String projectName = projectItem.getName();
					String address = projectItem.getADeliveryPlace();
					String companyName = projectItem.getABuyerCompany();
					String contactPerson = projectItem.getContactPerson();
					String contactPhone = projectItem.getContactTel();

					projectNameText.setText(projectName);
					projectAddressText.setText(address);
					projectCompanyText.setText(companyName);
					projectContactText.setText(contactPerson + "　"
							+ contactPhone);
					orderDetail.setProjectAddress(address);
					orderDetail.setProjectName(projectName);

					// Integer.valueOf requires the item's id to be numeric text.
					orderDetail
							.setProjectId(Integer.valueOf(projectItem.getId()));
					orderDetail.setContactPerson(contactPerson);
					orderDetail.setContactPhone(contactPhone);
					orderDetail.setConstructionUnit(companyName);
					// Restores the keyboard types that loadOrderDetail blocked while no project
					// was set.
					weightField.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					constructionField.setInputType(InputType.TYPE_CLASS_TEXT);
					notesField.setInputType(InputType.TYPE_CLASS_TEXT);
					mortarField.setInputType(InputType.TYPE_CLASS_NUMBER);

				}
				break;
			// The order was confirmed on the detail screen, so this screen finishes and passes OK
			// to its caller.
			case 22:
				setResult(RESULT_OK);
				finish();
				break;
			// Production time for order type 2 comes from DateTimePickerActivity without a line
			// code.
			case 25:
				String startTimeForSj = data.getStringExtra("selectedDate");
				orderDetail.setProductionTime(startTimeForSj);
				startTimeForSjField.setText(startTimeForSj);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The back key asks for confirmation instead of closing at once.
		confirmExit();
	}

	@Override
	@SuppressLint("UseSparseArrays")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_submit);
		// Must run before any injected field is used; titleText and weightField are touched right
		// after.
		ViewUtils.inject(this);
		titleText.setText("提交订单");
		getActionBar().hide();
		weightField.addTextChangedListener(new WeightTextWatcher(this));
		// Built before loadOrderDetail, which may call requestProducts through it.
		requestHelper = new TaskLauncher(this, this);

		// The maps must exist before loadOrderDetail fills them, and the database must be open
		// before it builds the autocomplete adapter.
		optionsByViewId = new HashMap<Integer, OptionChoice>();
		selectionsByViewId = new HashMap<Integer, OptionSelection>();

		autoCompleteDao = new IAutoCompleteTextImpl(this);
		dataBaseAdapter = new MyDataBaseAdapter(this);
		dataBaseAdapter.open();
		loadOrderDetail();
		// loadOrderDetail may already have called finish() with orderDetail null; no request is
		// made then.
		if (orderDetail != null) {
			// The first property request shows the waiting dialog; retries from onResult do not.
			requestOrderInfo(true);
		}

	}

	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate.
		if (dataBaseAdapter != null) {
			dataBaseAdapter.close();
		}
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Any registered field gaining focus before a project exists sends the user to the project
		// picker.
		if (hasFocus && orderDetail.getProjectId() <= 0) {
			showToast("请先选择工程");
			hideSoftKeyboard();
			openProjectPicker();
		} else if (hasFocus && v == constructionField) {
			// The construction field shows its suggestions on focus, before anything is typed.
			constructionField.showDropDown();
		}
	}

	/**
	 * Company details, back and project selection are handled before the project gate below, so
	 * they work without a project.
	 */
	@OnClick({ 2131558705, 2131558725, 2131558820, 2131558674, 2131558686,
			2131558684, 2131558689, 2131558722, 2131558679, 2131558682,
			2131558721, 2131558709, 2131558711, 2131558717, 2131558704,
			2131558691, 2131558693, 2131558695, 2131558697, 2131558699,
			2131558701, 2131558719, 2131558720, 2131558714, 2131558677 })
	public void widgetClick(View v) {
		int id = v.getId();
		if (id == R.id.activity_submit_order_commpany_group) {
			Intent intent = new Intent(this, CompanyDetailActivity.class);
			intent.putExtra("fromtype", 25);
			Supplier supplier = new Supplier();
			supplier.setId(orderDetail.getCompanyId());
			intent.putExtra("item", supplier);
			intent.putExtra("productType", orderDetail.getOrderType());
			startActivity(intent);
			return;

		} else if (id == R.id.common_back_icon) {
			confirmExit();
			return;
		} else if (id == R.id.activity_submit_order_project_group) {
			openProjectPicker();
			return;
		} else {

			// 因为必须选择完工程，才可以填写其他项
			if (orderDetail.getProjectId() <= 0) {
				openProjectPicker();
				showToast("请先选择工程");
				hideSoftKeyboard();
				return;
			}
			switch (id) {
			case R.id.activity_submit_order_btn_submit:
				// 提交订单
				submitOrder();
				break;
			case R.id.activity_submit_order_mortar_type_field:
				showOptionDialog(id);
				break;
			case R.id.activity_submit_order_product_type_field:
				showOptionDialog(id);
				break;
			case R.id.activity_submit_order_strength:
				// 获取到数据，才显示dialog
				OptionChoice dc = optionsByViewId.get(id);
				// loadOrderDetail always stores a strength entry for order types 1 and 2, so dc is
				// non-null here; with no options the products are fetched and reply 18 opens the
				// dialog.
				if (dc.options == null || dc.options.size() <= 0) {
					loadingProducts = true;
					requestProducts();
				} else {
					showOptionDialog(id);
				}
				break;
			case R.id.activity_submit_order_unload_group:
				OptionSelection selectionObj1 = selectionsByViewId
						.get(unloadWayField.getId());
				// A missing or option-less entry leads to loadDictionary(19); an entry is created
				// first because loadDictionary's cached path writes its options into it.
				if (selectionObj1 == null || selectionObj1.options == null) {
					if (selectionObj1 == null) {
						selectionObj1 = new OptionSelection(
								new ArrayList<Category>(), null, null);
						selectionsByViewId.put(unloadWayField.getId(),
								selectionObj1);
					}
					loadDictionary(19);
				} else {
					showSelectionDialog(unloadWayField.getId());
				}
				break;
			case R.id.activity_submit_order_caving:
				showOptionDialog(id);
				break;
			case R.id.activity_submit_order_fibre:
				showOptionDialog(id);
				break;
			case R.id.activity_submit_order_wp:
				showOptionDialog(id);
				break;
			case R.id.activity_submit_order_ks:
				showOptionDialog(id);
				break;
			case R.id.activity_submit_order_kz:
				showOptionDialog(id);
				break;
			case R.id.activity_submit_order_zq:
				showOptionDialog(id);
				break;
			case R.id.activity_submit_order_other:
				showSelectionDialog(id);
				break;
			case R.id.activity_submit_order_mortar_strength:
				showOptionDialog(id);
				break;
			case R.id.activity_submit_order_start_group:
				Intent intent = new Intent(this, CreationTimeSelectActivity.class);
				intent.putExtra("companyId", String.valueOf(orderDetail.getCompanyId()));
				String beginTime = orderDetail.getProductionTime();
				String codes = orderDetail.getProductionLineCode();
				intent.putExtra("selectedDate", beginTime);
				intent.putExtra("selectedLine", codes);
				startActivityForResult(intent, 21);
				break;
			case R.id.activity_submit_order_car_data_check_group:
				// Tapping the row flips the checkbox; its state is read only at submit.
				carDataCheckBox.setChecked(!carDataCheckBox.isChecked());
				break;
			case R.id.activity_submit_order_open_time_field:
				showOptionDialog(id);
				break;
			case R.id.activity_submit_order_car_span:
				// The entry from loadOrderDetail has null options, so the first tap loads the
				// spans and later taps reuse them.
				OptionChoice li = optionsByViewId.get(carSpanField.getId());
				if (li != null && li.options != null) {
					showOptionDialog(carSpanField.getId());
				} else {
					if (li == null) {
						optionsByViewId.put(carSpanField.getId(),
								new OptionChoice(null, new ArrayList<Category>()));
					}
					loadDictionary(24);
				}
				break;
			case R.id.activity_submit_order_start_time_field_for_sj:
				// The picked time comes back as request 25.
				Intent intent2 = new Intent(this, DateTimePickerActivity.class);
				startActivityForResult(intent2, 25);
				break;
			}
		}
	}

	/**
	 * A container for the elements of a choice.
	 */
	class OptionChoice {
		/**
		 * selectedValue holds a code, not a label, for example "-1" for none; options can stay
		 * null until they are loaded.
		 */
		String selectedValue;
		List<? extends SingleChoiceDialog.ChoiceItem> options;

		public OptionChoice(String selectedValue,
				List<? extends SingleChoiceDialog.ChoiceItem> options) {
			this.selectedValue = selectedValue;
			this.options = options;
		}
	}

	/**
	 * A container for the elements of a selection.
	 */
	class OptionSelection {
		/**
		 * selectedIds is the comma-joined id string and selectedValues its split form; options can
		 * stay null until the dictionary is loaded.
		 */
		List<String> selectedValues;
		List<? extends SingleChoiceDialog.ChoiceItem> options;
		String selectedIds;

		public OptionSelection(
				List<? extends SingleChoiceDialog.ChoiceItem> options,
				String selectedIds, List<String> selectedValues) {
			this.selectedValues = selectedValues;
			this.options = options;
			this.selectedIds = selectedIds;
		}
	}
}
