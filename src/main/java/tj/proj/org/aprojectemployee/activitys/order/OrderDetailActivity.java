/*
 * Shows one order and, depending on the boolean intent extra "isFromSubmitOrder", either previews
 * a new order before it is sent or views an existing one. In preview mode an OrderDetail is taken
 * from the application temp store under "OrderData", bound at once, and submitOrder posts it to
 * the create endpoint. In view mode an OrderItem is read from that same key, its summary fields
 * are bound right away, and the full detail is then requested. Every network reply arrives in
 * onResult with a part number that handleResult uses to pick what to do. Cancel and resubmit
 * outcomes are handed back to the caller through extras on one lazily built result intent.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.activitys.company.CompanyDetailActivity;
import tj.proj.org.aprojectemployee.activitys.distribution.DistributionsOfOrderActivity;
import tj.proj.org.aprojectemployee.activitys.mine.ProjectDetailActivity;
import tj.proj.org.aprojectemployee.model.ApprovalRecord;
import tj.proj.org.aprojectemployee.model.OrderDetail;
import tj.proj.org.aprojectemployee.model.OrderItem;
import tj.proj.org.aprojectemployee.model.ProjectListItem;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.model.Supplier;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;
import tj.proj.org.aprojectemployee.utils.DateUtil;
import tj.proj.org.aprojectemployee.utils.DensityUtil;
import tj.proj.org.aprojectemployee.utils.JSONUtil;

/**
 * Implements ResultListener so that the TaskLauncher built in onCreate delivers every reply to
 * onResult; the annotated view fields are null until ViewUtils.inject runs in onCreate.
 */
public class OrderDetailActivity extends CommonActivity implements ResultListener {

	@ViewInject(R.id.common_title)
	private TextView titleView;

	@ViewInject(R.id.activity_detail_order_code_dtb_group)
	private LinearLayout codeDtbGroup;

	@ViewInject(R.id.activity_detail_order_project_dtb_account)
	private TextView tvDtbAccount;

	@ViewInject(R.id.activity_detail_order_project_dtb_status)
	private TextView tvDtbStatus;

	@ViewInject(R.id.activity_detail_order_project_name)
	private TextView tvProjectName;

	@ViewInject(R.id.activity_detail_order_project_address)
	private TextView tvProjectAddress;

	@ViewInject(R.id.activity_detail_order_project_commpany)
	private TextView tvProjectCompany;

	@ViewInject(R.id.activity_detail_order_contact)
	private TextView tvContact;

	@ViewInject(R.id.activity_detail_order_tel)
	private TextView tvTel;

	@ViewInject(R.id.activity_detail_order_commpany_name)
	private TextView tvCompanyName;

	@ViewInject(R.id.activity_detail_order_commpany_address)
	private TextView tvCompanyAddress;

	@ViewInject(R.id.activity_detail_order_construction_group)
	private LinearLayout constructionGroup;

	@ViewInject(R.id.activity_detail_order_construction)
	private TextView tvConstruction;

	@ViewInject(R.id.activity_detail_order_product_type_group)
	private LinearLayout productTypeGroup;
	
	@ViewInject(R.id.activity_detail_order_product_type_tag)
	private TextView tvProductTypeTag;
	
	@ViewInject(R.id.activity_detail_order_product_type)
	private TextView tvProductType;

	@ViewInject(R.id.activity_detail_order_weight)
	private TextView tvWeight;

	@ViewInject(R.id.activity_detail_order_strength)
	private TextView tvStrength;

	@ViewInject(R.id.activity_detail_order_hnt_group)
	private LinearLayout hntGroup;

	@ViewInject(R.id.activity_detail_order_caving)
	private TextView tvCaving;

	@ViewInject(R.id.activity_detail_order_unload_way)
	private TextView tvUnloadWay;

	@ViewInject(R.id.activity_detail_order_fibre_group)
	private LinearLayout fibreGroup;

	@ViewInject(R.id.activity_detail_order_fibre)
	private TextView tvFibre;

	@ViewInject(R.id.activity_detail_order_wp_group)
	private LinearLayout wpGroup;

	@ViewInject(R.id.activity_detail_order_wp)
	private TextView tvWp;

	@ViewInject(R.id.activity_detail_order_ks_group)
	private LinearLayout ksGroup;

	@ViewInject(R.id.activity_detail_order_ks)
	private TextView tvKs;

	@ViewInject(R.id.activity_detail_order_kz_group)
	private LinearLayout kzGroup;

	@ViewInject(R.id.activity_detail_order_kz)
	private TextView tvKz;

	@ViewInject(R.id.activity_detail_order_zq_group)
	private LinearLayout zqGroup;

	@ViewInject(R.id.activity_detail_order_zq)
	private TextView tvZq;

	@ViewInject(R.id.activity_detail_order_orther_group)
	private LinearLayout otherGroup;

	@ViewInject(R.id.activity_detail_order_other)
	private TextView tvOther;

	@ViewInject(R.id.activity_detail_order_start)
	private TextView tvStart;

	@ViewInject(R.id.activity_detail_order_notes)
	private TextView tvNotes;

	@ViewInject(R.id.order_detail_activity_mortar_group)
	private LinearLayout mortarGroup;

	@ViewInject(R.id.activity_detail_order_mortar)
	private TextView tvMortar;

	@ViewInject(R.id.activity_detail_order_car_data)
	private TextView tvCarData;

	@ViewInject(R.id.activity_detail_order_span_group)
	private LinearLayout spanGroup;

	@ViewInject(R.id.activity_detail_order_car_span)
	private TextView tvCarSpan;

	@ViewInject(R.id.activity_detail_order_shajiang_group)
	private LinearLayout shajiangGroup;

	@ViewInject(R.id.activity_detail_order_open_time)
	private TextView tvOpenTime;

	@ViewInject(R.id.activity_detail_order_start_time_for_sj)
	private TextView tvStartTimeForSj;

	@ViewInject(R.id.activity_detail_order_check_group)
	private LinearLayout checkGroup;

	@ViewInject(R.id.activity_detail_order_btn_appriase)
	private Button btnAppraise;

	@ViewInject(R.id.activity_detail_order_btn_cancle)
	private Button btnCancel;

	@ViewInject(R.id.activity_detail_order_btn_submit_again)
	private Button btnSubmitAgain;

	@ViewInject(R.id.activity_detail_order_btn_submit)
	private Button btnSubmit;

	@ViewInject(R.id.activity_detail_order_btn_back)
	private Button btnBack;

	/**
	 * Null until preview data is read or a detail reply is parsed; widgetClick ignores every
	 * button except the back icon while it is null.
	 */
	private OrderDetail detail;
	
	/**
	 * Built on the first cancel tap together with remarkInput and reused on later taps.
	 */
	private ConfirmDialog cancelDialog;
	
	EditText remarkInput;
	/**
	 * Created on first need and reused, so a resubmit ("isSubmit") and a cancel ("isCancel") can
	 * both end up on the same result.
	 */
	Intent resultIntent;
	
	/**
	 * Set only in view mode; its id drives the detail request, the cancel call and the appraise
	 * screen.
	 */
	private OrderItem order;
	
	private TaskLauncher requester;

	/**
	 * Read once in onCreate; besides choosing the mode it also decides whether the approval
	 * section is shown.
	 */
	private boolean fromSubmitOrder = false;

	/**
	 * Colours every character after index start gray and leaves the text up to and including start
	 * as is. For "审核人:" plus a name with start 3, index 3 is the colon, so only the name is gray.
	 * When nothing follows start (an empty name gives length 4, and 3 < 3 is false), no span is
	 * set.
	 */
	private SpannableString highlightTail(CharSequence str, int start) {
		SpannableString spanString = new SpannableString(str);
		ForegroundColorSpan foreSpan = null;
		if (start < str.length() - 1) {
			foreSpan = new ForegroundColorSpan(getResources().getColor(R.color.txt_color_gray));
			spanString.setSpan(foreSpan, start + 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanString;
	}

	// part: 1 = detail loaded, 2 = order cancelled, 3 = order submitted
	private void handleResult(String content, int part) {
		switch (part) {
		case 1: {
			// The reply is parsed a second time here, now into the typed detail; a null payload is
			// handled in updateActionButtons, which shows a failure toast.
			Response<OrderDetail> resp = JSONUtil.fromJson(content, new OrderDetailDataToken(this));
			detail = resp.getData();
			updateActionButtons();
			break;
		}
		case 2: {
			order.setState(100);
			showToast("取消成功");
			// Reuses an intent that may already carry "isSubmit" from an earlier resubmit, so the
			// caller receives both flags.
			if (resultIntent == null)
				resultIntent = new Intent();
			resultIntent.putExtra("isCancel", true);
			setResult(RESULT_OK, resultIntent);
			finish();
			break;
		}
		// No break here, so control falls into default, which only breaks.
		case 3: {
			setResult(RESULT_OK);
			showToast("提交成功");
			finish();
		}
		default:
			break;
		}
	}

	/**
	 * The final argument 1 comes back as part in onResult and routes the reply to the detail
	 * branch of handleResult.
	 */
	private void requestOrderDetail() {
		List<ParamEntry> pm = new ArrayList<ParamEntry>();
		pm.add(new ParamEntry("Id", String.valueOf(order.getId())));
		requester.startUpload(ApiEndpoints.getMyOrderById(), pm, true, getString(R.string.loading_data), 1);
	}

	/**
	 * Fills the views the list item can already supply before the detail reply arrives;
	 * bindDetailViews later sets these same views again from the full detail.
	 */
	private void bindOrderInfo() {
		order.applyStateStyle(tvDtbStatus);
		tvStart.setText(DateUtil.formatDateMinute(order.getProductionTime()));
		tvConstruction.setText(order.getConstructionSite());

		tvWeight.setText(String.valueOf(order.getNumber()) + getString(R.string.M3));
	}

	/**
	 * Reads remarkInput, which exists only after the cancel button has been tapped once; the input
	 * filter caps the reason at 200 characters. Part 2 makes handleResult finish with "isCancel".
	 */
	final void cancelOrder() {
		List<ParamEntry> params = new ArrayList<ParamEntry>();
		params.add(new ParamEntry("Id", String.valueOf(order.getId())));
		params.add(new ParamEntry("Remarks", remarkInput.getText().toString()));
		requester.startUpload(ApiEndpoints.cancelOrder(), params, true, "正在取消,请稍后...", 2);
	}

	/**
	 * Rebuilds the whole order from detail as form fields for the create call; the shared fields
	 * are always sent, whatever the order type.
	 */
	private void submitOrder() {

		List<ParamEntry> pm = new ArrayList<ParamEntry>();
		pm.add(new ParamEntry("CompanyId", String.valueOf(detail.getCompanyId())));
		pm.add(new ParamEntry("ProjectId", String.valueOf(detail.getProjectId())));
		pm.add(new ParamEntry("ProjectName", detail.getProjectName()));
		pm.add(new ParamEntry("ConstructionUnit", detail.getConstructionUnit()));
		pm.add(new ParamEntry("ProjectAddress", detail.getProjectAddress()));
		pm.add(new ParamEntry("ContactPhone", detail.getContactPhone()));
		pm.add(new ParamEntry("ContactPerson", detail.getContactPerson()));
		pm.add(new ParamEntry("RankId", String.valueOf(detail.getRankId())));
		pm.add(new ParamEntry("ProductId", String.valueOf(detail.getRankId())));
		pm.add(new ParamEntry("Rank", detail.getRank()));
		pm.add(new ParamEntry("Type", detail.getType()));
		pm.add(new ParamEntry("TypeId", String.valueOf(detail.getTypeId())));
		pm.add(new ParamEntry("Number", String.valueOf(detail.getNumber())));
		pm.add(new ParamEntry("ProductionTime", detail.getProductionTime()));
		pm.add(new ParamEntry("OrderType", String.valueOf(detail.getOrderType())));
		pm.add(new ParamEntry("Remarks", detail.getRemarks()));
		// Type 1 sends the concrete fields, type 3 (pump) the unit of its rental period, and any
		// other type the opening-hours pair. Each optional additive is sent only when its id is
		// positive, and OtherIds only when it is non-empty.
		if (detail.getOrderType() == 1) {
			pm.add(new ParamEntry("ConstructionSite", detail.getConstructionSite()));
			pm.add(new ParamEntry("Slump", detail.getSlump()));
			pm.add(new ParamEntry("SlumpId", String.valueOf(detail.getSlumpId())));
			if (detail.getXWId() >0){
				pm.add(new ParamEntry("XWId", String.valueOf(detail.getXWId())));
				pm.add(new ParamEntry("XW", detail.getXW()));
			}
			if (detail.getWPId() >0){
				pm.add(new ParamEntry("WPId", String.valueOf(detail.getWPId())));
				pm.add(new ParamEntry("WP", detail.getWP()));
			}
			if (detail.getKSId() >0){
				pm.add(new ParamEntry("KSId", String.valueOf(detail.getKSId())));
				pm.add(new ParamEntry("KS", detail.getKS()));
			}
			if (detail.getKZId() >0){
				pm.add(new ParamEntry("KZId", String.valueOf(detail.getKZId())));
				pm.add(new ParamEntry("KZ", detail.getKZ()));
			}
			if (detail.getZQId() >0){
				pm.add(new ParamEntry("ZQId", String.valueOf(detail.getZQId())));
				pm.add(new ParamEntry("ZQ", detail.getZQ()));
			}
			if (!TextUtils.isEmpty(detail.getOtherIds())){
				pm.add(new ParamEntry("OtherIds", detail.getOtherIds()));
				pm.add(new ParamEntry("Other", detail.getOther()));
			}
			pm.add(new ParamEntry("UnloadingMode", detail.getUnloadingMode()));
			pm.add(new ParamEntry("UnloadingModeIds", detail.getUnloadingModeIds()));
			pm.add(new ParamEntry("ProductionLineCode", detail.getProductionLineCode()));
			// Mortar data is only attached for order type 1.
			int mortarNumber = detail.getMortarNumber();
			// The mortar fields are omitted entirely when the count is zero or negative, not sent as 0.
			if (mortarNumber > 0) {
				pm.add(new ParamEntry("MortarNumber", String.valueOf(mortarNumber)));
				pm.add(new ParamEntry("MortarRankId", String.valueOf(detail.getMortarRankId())));
				pm.add(new ParamEntry("MortarRank", detail.getMortarRank()));
			}
			pm.add(new ParamEntry("Materials", String.valueOf(detail.isMaterials())));
			pm.add(new ParamEntry("Period", detail.getPeriod()));
		} else if (detail.getOrderType() == 3) {
			pm.add(new ParamEntry("Period", detail.getPeriod()));
		} else {
			pm.add(new ParamEntry("OpeningHours", detail.getOpeningHours()));
			pm.add(new ParamEntry("OpeningHoursId", String.valueOf(detail.getOpeningHoursId())));
		}
		// Part 3 makes handleResult finish with RESULT_OK and no extras.
		requester.startUpload(ApiEndpoints.createOrder(), pm, true, "正在上传数据...", 3);
	}

	/**
	 * Buttons are offered only to the user who created the order, matched by comparing the current
	 * user id string with String.valueOf of the creator id (for example "12" against 12). Cancel
	 * appears for state 40 or below while the production time is still ahead; appraise appears for
	 * state 60. The views are bound only when detail is present.
	 */
	private void updateActionButtons() {
		if (detail == null)
			showToast("获取网络数据失败...");
		else {
			if (application.getCurrentUser().getId().equals(String.valueOf(detail.getCreateUserId()))) {
				if (detail.getState() <= 40) {
					long ct = System.currentTimeMillis();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					try {
						// The production time goes through DateUtil.formatDateTime and is then
						// parsed as "yyyy-MM-dd HH:mm"; if parsing throws, the trace is printed
						// and the cancel button stays hidden.
						long ot = sdf.parse(DateUtil.formatDateTime(detail.getProductionTime())).getTime();
						// Example: a production time two hours from now gives ot greater than ct,
						// so cancel is shown; once that minute has passed it is not.
						if (ct <= ot)
							btnCancel.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (detail.getState() == 60) {
					btnAppraise.setVisibility(View.VISIBLE);
				}
			}
			bindDetailViews();
		}
	}

	/**
	 * Shared by both modes. Rows for absent optional values are hidden, never shown again. Order
	 * types 1, 2 and 3 each get their own rows; any other type shows an error and closes the
	 * screen before the approval section is reached.
	 */
	private void bindDetailViews() {
		tvDtbAccount.setText(detail.getCode());
		detail.applyStateStyle(tvDtbStatus);
		tvProjectName.setText(detail.getProjectName());
		tvProjectAddress.setText(detail.getProjectAddress());
		tvProjectCompany.setText(detail.getConstructionUnit());
		tvContact.setText(detail.getContactPerson());
		tvTel.setText(detail.getContactPhone());
		tvCompanyName.setText(detail.getCompanyName());
		tvCompanyAddress.setText(detail.getCompanyAddress());
		// The product type row appears only when TypeId is positive.
		if (detail.getTypeId() > 0)
			tvProductType.setText(detail.getType());
		else
			productTypeGroup.setVisibility(View.GONE);
		tvStrength.setText(detail.getRank());

		tvStart.setText(DateUtil.formatDateMinute(detail.getProductionTime()));
		tvWeight.setText(String.valueOf( detail.getNumber()) + getString(R.string.M3));
		// Empty remarks, like the other empty optional texts below, show the placeholder "无".
		tvNotes.setText(TextUtils.isEmpty(detail.getRemarks())?"无":detail.getRemarks());
		if (detail.getOrderType() == 1) {
			tvConstruction.setText(detail.getConstructionSite());
			String caving = detail.getSlump();
			// A non-empty slump gets " mm" appended, for example "180" becomes "180 mm".
			tvCaving.setText(TextUtils.isEmpty(caving)?"无":caving + " mm");
			
			String unload = detail.getUnloadingMode();
			tvUnloadWay.setText(TextUtils.isEmpty(unload)?"无":unload);

			// Each additive row follows the same rule submitOrder uses: it is shown only when its
			// id is positive, otherwise the whole row is hidden.
			if(detail.getXWId() > 0)
				tvFibre.setText(detail.getXW());
			else
				fibreGroup.setVisibility(View.GONE);

			if(detail.getWPId() >0 )
				tvWp.setText(detail.getWP());
			else 
				wpGroup.setVisibility(View.GONE);

			
			if(detail.getKSId() >0 )
				tvKs.setText(detail.getKS());
			else
				ksGroup.setVisibility(View.GONE);
			if(detail.getKZId() >0 )
				tvKz.setText(detail.getKZ());
			else
				kzGroup.setVisibility(View.GONE);

			if(detail.getZQId() >0 )
				tvZq.setText(detail.getZQ());
			else 
				zqGroup.setVisibility(View.GONE);
			
			String other = detail.getOther();
			if (!TextUtils.isEmpty(other))
				tvOther.setText(other);
			else
				otherGroup.setVisibility(View.GONE);
			

			if (detail.getMortarNumber() <= 0)
				mortarGroup.setVisibility(View.GONE);
			else
				tvMortar.setText(detail.getMortarNumber() + getString(R.string.M3));

			tvCarData.setText(detail.isMaterials() ? "需要" : "不需要");

			// Period is expected to hold whole minutes: "30" shows as "30分钟". A null or
			// non-numeric value makes Integer.valueOf throw, and the row is hidden instead.
			try{
				int span = Integer.valueOf(detail.getPeriod());
				tvCarSpan.setText(span + "分钟");
			}catch(Exception e){
				spanGroup.setVisibility(View.GONE);
			}
		} else if (detail.getOrderType() == 2) {
			// A mortar order reuses the product type row with a different label, hides the
			// concrete rows and shows the opening-hours and start-time rows in their place.
			constructionGroup.setVisibility(View.GONE);
			
			tvProductTypeTag.setText("砂浆类型 :");
			hntGroup.setVisibility(View.GONE);
			shajiangGroup.setVisibility(View.VISIBLE);
			
			tvOpenTime.setText(detail.getOpeningHours());
			tvStartTimeForSj.setText(DateUtil.formatDateMinute(detail.getProductionTime()));

		} else if (detail.getOrderType() == 3) {
			// A pump order has no site and none of the concrete or mortar rows. Number is its
			// rental period, in the unit the pump screen keeps in Period ("方量" or "时间").
			constructionGroup.setVisibility(View.GONE);
			hntGroup.setVisibility(View.GONE);
			// Example: Number 8 with Period "时间" shows "8小时"; any other Period shows 8 followed by
			// the cubic-metre string.
			tvWeight.setText(detail.getNumber() + ("时间".equals(detail.getPeriod()) ? "小时" : getString(R.string.M3)));
		} else {
			showToast("服务器数据有误");
			finish();
			return;
		}

		// The approval history appears only in view mode; a preview has no approvals to show.
		if (!this.fromSubmitOrder) {
			checkGroup.setVisibility(View.VISIBLE);
			List<ApprovalRecord> as = detail.getOrderApprovals();
			// With no records, a single centred placeholder is added, with 10 dp of margin above
			// and below.
			if (as == null || as.size() == 0) {
				LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				int pad = DensityUtil.dpToPx(this, 10.0F);
				parms.bottomMargin = pad;
				parms.topMargin = parms.bottomMargin;
				TextView empty = new TextView(this);
				empty.setGravity(Gravity.CENTER);
				empty.setText("暂无审核信息");
				checkGroup.addView(empty, parms);
			} else {
				// One inflated row is added per record, in list order.
				for (ApprovalRecord record : as) {
					View v = getLayoutInflater().inflate(R.layout.order_check_message, null);
					TextView status = (TextView) v.findViewById(R.id.activity_detail_order_status_detail);
					TextView time = (TextView) v.findViewById(R.id.activity_detail_order_status_time);
					TextView reason = (TextView) v.findViewById(R.id.activity_detail_order_status_reason);
					TextView check = (TextView) v.findViewById(R.id.activity_detail_order_check_person);
					// Index 4 is the colon in "审核状态:", so only the result after it is gray; the
					// same holds for "审核意见:" below.
					status.setText(highlightTail("审核状态:" + ((record.isAgree()) ? "通过" : "未通过"), 4));
					check.setText(highlightTail("审核人:" + record.getAuditor(), 3));
					time.setText(DateUtil.formatDateMinute(record.getAuditDate()));
					String curReason = record.getAuditOpinion();
					reason.setText(highlightTail("审核意见:" + (TextUtils.isEmpty(curReason) ? "无" : curReason), 4));
					checkGroup.addView(v);

				}
			}

		}

	}

	/**
	 * handleState decides whether the reply is worth reading at all. The body is then parsed only
	 * to read stat: 1 passes it on to handleResult with its part, and any other value shows the
	 * server's message. A body that cannot be parsed shows a generic error.
	 */
	@Override
	public void onResult(TaskState state, String content, int part) {
		Log.i(className, content);
		if (handleState(state, content, true)) {
			Response resp = JSONUtil.fromJson(content, new OrderDetailResultToken(this));
			if(resp != null) {
				switch (resp.getStat()) {
				case 1:
					handleResult(content, part);
					break;
				default:
					showToast(resp.getMsg());
					break;
				}
			}else
				showToast("获取信息错误");
		}
	}

	/**
	 * Request code 4 belongs to the resubmit launch in widgetClick. This only records the result
	 * and does not finish, so the caller sees "isSubmit" whenever this screen later closes.
	 */
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		if(requestCode == 4 && resultCode == RESULT_OK){
			if (resultIntent == null)
				resultIntent = new Intent();
			resultIntent.putExtra("isSubmit", true);
			setResult(RESULT_OK, resultIntent);
		}
	};

	/**
	 * Views must be injected and the requester built before either mode starts, because both bind
	 * views and view mode sends a request at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		ViewUtils.inject(this);
		requester = new TaskLauncher(this, this);
		fromSubmitOrder = getIntent().getBooleanExtra("isFromSubmitOrder", false);
		if (fromSubmitOrder) {
			codeDtbGroup.setVisibility(View.GONE);
			btnSubmitAgain.setVisibility(View.GONE);
			btnSubmit.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.VISIBLE);
			// Both modes read the same key "OrderData" but cast it to different types, so the
			// caller has to store the type that matches the "isFromSubmitOrder" extra.
			detail = (OrderDetail) application.getTempData("OrderData");
			titleView.setText("提交订单");
			bindDetailViews();
		} else {
			order = (OrderItem) application.getTempData("OrderData");
			// Without an order item, view mode closes at once and no request is sent.
			if(order == null){
				finish();
				showToast("查询订单详情有误");
			}else{
				bindOrderInfo();
				titleView.setText("订单明细");
				requestOrderDetail();
			}
		}

	}

	/**
	 * The first switch handles the back icon whether or not detail is loaded. Every other button
	 * is handled only after the null check, so taps made before the detail arrives do nothing.
	 */
	@OnClick({ R.id.common_back_icon, R.id.activity_detail_order_project_group, R.id.activity_detail_order_commpany_group,
			R.id.activity_detail_order_project_dtb_find, R.id.activity_detail_order_btn_back, R.id.activity_detail_order_btn_appriase,
			R.id.activity_detail_order_btn_cancle, R.id.activity_detail_order_btn_submit, R.id.activity_detail_order_btn_submit_again })
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.common_back_icon:
			finish();
			break;

		default:
			break;
		}
		if (detail == null) return;
		switch (v.getId()) {
		case R.id.activity_detail_order_btn_submit_again:
			// The loaded detail is handed to the submit screen through the temp store under
			// "OrderDetail". Pump orders (type 3) open the pump form and all other types open the
			// general one, both with request code 4.
			application.putTempData("OrderDetail", detail);
			Intent intent;
			if (detail.getOrderType() == 3) {
				intent = new Intent(this, SubmitPumperOrderActivity.class);
			} else {
				intent = new Intent(this, SubmitOrderActivity.class);
			}
			startActivityForResult(intent, 4);
			break;
		case R.id.activity_detail_order_project_dtb_find: {
			Intent intent2 = new Intent(this, DistributionsOfOrderActivity.class);
			intent2.putExtra("OrderId", detail.getId());
			startActivity(intent2);
		}
			break;
		case R.id.activity_detail_order_commpany_group: {
			Intent intent2 = new Intent(this, CompanyDetailActivity.class);
			intent2.putExtra("fromtype", 25);
			intent2.putExtra("productType", detail.getOrderType());
			// Only the id is set on the supplier passed to the company screen; the order type
			// travels alongside it as "productType".
			Supplier supplier = new Supplier();
			supplier.setId(detail.getCompanyId());
			intent2.putExtra("item", supplier);
			startActivity(intent2);
		}
			break;
		case R.id.activity_detail_order_project_group: {
			Intent intent2 = new Intent(this, ProjectDetailActivity.class);
			intent2.putExtra("FromOrder", true);
			ProjectListItem pi = new ProjectListItem();
			pi.setId(String.valueOf(detail.getProjectId()));
			// The project is passed through the temp store under "projItemData" rather than in the
			// intent. Only its id is filled in.
			application.putTempData("projItemData", pi);
			startActivity(intent2);
		}
			break;
		case R.id.activity_detail_order_btn_cancle: {
			// Dialog and input are built only once. Each later tap clears the old reason and shows
			// the same dialog again.
			if(cancelDialog == null){
				cancelDialog = new ConfirmDialog(OrderDetailActivity.this);
				
				remarkInput = new EditText(OrderDetailActivity.this);
				remarkInput.setLines(3);
				remarkInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
				remarkInput.setHint("请输入取消理由");
				remarkInput.setGravity(Gravity.TOP);
				remarkInput.setTextSize(14);
				remarkInput.setBackgroundResource(android.R.color.transparent);
				
				cancelDialog.showInputDialog("订单取消", "确定", "取消",remarkInput, new OrderDetailCancelListener(this));
			}
			remarkInput.setText("");
			cancelDialog.show();
		}
			break;
		case R.id.activity_detail_order_btn_appriase: {
			Intent ap = new Intent(this, OrderAppraiseActivity.class);
			// The appraise screen receives the list item's id as a string, not the loaded detail's
			// id.
			ap.putExtra("OrderId", String.valueOf(order.getId()));
			startActivity(ap);
		}
			break;
		case R.id.activity_detail_order_btn_submit:
			// The submit button is made visible only in preview mode, where detail comes from the
			// temp store.
			submitOrder();
			break;
		case R.id.activity_detail_order_btn_back:
			finish();
			break;
		default:
			break;
		}

	}
}
