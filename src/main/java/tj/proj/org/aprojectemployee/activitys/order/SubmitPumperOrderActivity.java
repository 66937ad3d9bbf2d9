/*
 * Pump-truck order form. It takes an OrderDetail from the application's temp store, fetches the
 * supplier's products, and lets the user pick a project, a product, a start time, a rental unit
 * and an amount before handing the order to OrderDetailActivity. Most input handlers first check
 * that orderDetail has a project id above 0 and send the user to the project picker otherwise.
 * Child screens report back through onActivityResult by request code: 1 for the project picker, 25
 * for the date picker and 22 for the order review. A failed product request is retried from
 * onResult until a limit is passed, and then the page closes.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.activitys.company.CompanyDetailActivity;
import tj.proj.org.aprojectemployee.activitys.mine.MyProjectActivity;
import tj.proj.org.aprojectemployee.model.OrderDetail;
import tj.proj.org.aprojectemployee.model.Product;
import tj.proj.org.aprojectemployee.model.ProductCatalog;
import tj.proj.org.aprojectemployee.model.ProductClass;
import tj.proj.org.aprojectemployee.model.ProjectListItem;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.model.Supplier;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;
import tj.proj.org.aprojectemployee.uis.dialogs.SingleChoiceDialog;
import tj.proj.org.aprojectemployee.uis.dialogs.WaitingDialog;
import tj.proj.org.aprojectemployee.utils.JSONUtil;

/**
 * 泵车下单页面
 */
public class SubmitPumperOrderActivity extends CommonActivity implements View.OnFocusChangeListener,
        AdapterView.OnItemSelectedListener, ResultListener, SingleChoiceDialog.OnItemCheckedListener {

    /**
     * Created at most once, either in loadOrderDetail when the order already has a project or
     * after the first project pick. While it is null the unit spinner has no choices.
     */
    private ArrayAdapter<String> unitAdapter;
    /**
     * Created on the first product request and reused for each retry. Every response comes back to
     * onResult, because this activity is passed as the listener.
     */
    private TaskLauncher httpRequest;
    /**
     * The order being filled in, shared by every handler. It is loaded once in loadOrderDetail and
     * handed on whole in submitOrder.
     */
    private OrderDetail orderDetail;

    /**
     * Spinner choices. The spinner position indexes this array, and the chosen string is stored as
     * the order's Period, so position 0 goes with the volume label and position 1 with the hours
     * label.
     */
    private String[] units = new String[]{"方量", "时间"};
    /**
     * Starts at 1 and is raised by each product request. Trace: the first request makes it 2; a
     * failure at 2 retries and makes 3; a failure at 3 retries and makes 4; a failure at 4 (4 > 3)
     * closes the page. That is three requests in all.
     */
    private int retryCount = 1;
    /**
     * Stays null until a product response holds at least one product. While it is null, tapping
     * the product field does nothing.
     */
    private SingleChoiceDialog productDialog;
    private WaitingDialog waitingDialog;

    @ViewInject(R.id.common_title)
    private TextView titleView;

    @ViewInject(R.id.activity_submit_order_project_name)
    private TextView projectNameView;

    @ViewInject(R.id.activity_submit_order_project_address)
    private TextView projectAddressView;

    @ViewInject(R.id.activity_submit_order_project_commpany)
    private TextView projectCompanyView;

    @ViewInject(R.id.activity_submit_order_project_contace)
    private TextView projectContactView;

    @ViewInject(R.id.activity_submit_order_project)
    private TextView projectView;

    @ViewInject(R.id.activity_submit_order_commpany_name)
    private TextView companyNameView;//供应商名称

    @ViewInject(R.id.activity_submit_order_commpany_address)
    private TextView companyAddressView;//供应商地址

    @ViewInject(R.id.sbm_pumper_product_tv)
    private TextView productView;//选择的产品

    @ViewInject(R.id.sbm_pumper_start_tv)
    private TextView startTimeView;

    @ViewInject(R.id.sbm_pumper_way_sp)
    private Spinner waySpinner;

    @ViewInject(R.id.sbm_pumper_number_tag)
    private TextView numberTagView;

    @ViewInject(R.id.sbm_pumper_number_et)
    private EditText numberEdit;

    @ViewInject(R.id.sbm_pumper_notes)
    private EditText notesEdit;

    /**
     * Returns an empty list for a null catalog or for a catalog with no classes; otherwise it
     * returns the catalog's products for class id 3. handleProductResponse also guards against a
     * null result.
     */
    private List<Product> buildProductList(ProductCatalog catalog) {
        List<Product> items;
        if (catalog == null) {
            items = new ArrayList<Product>();
        } else {
            List<ProductClass> types = catalog.getClasses();
            if (types == null || types.size() == 0) {
                items = new ArrayList<Product>();
            } else {
                items = catalog.getProductsByClassId(3);
            }
        }
        return items;
    }

    /**
     * Parses the same JSON that onResult already read for its stat, this time as a product
     * catalog. It builds the choice dialog with the order's current rank id preselected. An empty
     * product list leaves productDialog unset.
     */
    private void handleProductResponse(String json, int requestId) {
        Response<ProductCatalog> res = JSONUtil.fromJson(json, new ProductListToken(this));
        if (res != null) {
            ProductCatalog catalog = res.getData();
            List<Product> items = buildProductList(catalog);

            if (items != null && items.size() > 0) {
                productDialog = new SingleChoiceDialog(this, this);
                productDialog.setChoices(items, String.valueOf(orderDetail.getRankId()));
            }
        }
    }

    /**
     * Loads the order handed over through the temp store under "OrderDetail" and fills the form from
     * it.
     */
    private void loadOrderDetail() {
        orderDetail = (OrderDetail)application.getTempData("OrderDetail");

        if (orderDetail == null) {
            // With no order the page closes at once. onCreate checks orderDetail afterwards, so no
            // product request is sent.
            finish();
            showToast("选择的下单产品有误");
        } else {
            // Clearing the production time means submitOrder refuses the order until a start time
            // is picked again on this page.
            orderDetail.setProductionLineCode(null);
            orderDetail.setProductionTime(null); //start date

            int projectId = orderDetail.getProjectId();
            // An order that already has a project fills the project block and hides the
            // pick-project row. The unit adapter is built here, so a later project pick does not
            // build a second one.
            if (projectId > 0) {
                projectView.setVisibility(View.GONE);
                projectNameView.setText(orderDetail.getProjectName());
                projectCompanyView.setText(orderDetail.getConstructionUnit());
                projectAddressView.setText(orderDetail.getProjectAddress());
                projectContactView.setText(orderDetail.getContactPerson() + " " + orderDetail.getContactPhone());

                // Once laid out, a spinner with an adapter reports its first item to
                // onItemSelected. That sets Period to units[0] before the user chooses anything.
                unitAdapter = new ArrayAdapter<>(this, R.layout.activity_submit_pumper_spinner_item, R.id.spinner_item, units);
                waySpinner.setAdapter(unitAdapter);
                waySpinner.setOnItemSelectedListener(this);
            }

            String companyName = orderDetail.getCompanyName();
            companyNameView.setText(TextUtils.isEmpty(companyName) ? "" : companyName);
            String address = orderDetail.getCompanyAddress();
            companyAddressView.setText(TextUtils.isEmpty(address) ? "" : address);
            productView.setText(orderDetail.getRank());

            // Without a project, the two edit fields take no typing. Focusing either one runs
            // onFocusChange, which opens the project picker, and a project pick in
            // onActivityResult restores their input types.
            if (projectId <= 0) {
                numberEdit.setInputType(InputType.TYPE_NULL);
                notesEdit.setInputType(InputType.TYPE_NULL);
            }
        }
    }

    /**
     * Sends the order's CompanyId to the company products endpoint. Each call raises retryCount,
     * which onResult compares with 3 to choose between calling again and closing the page.
     */
    private void requestProductData() {
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog(this);
            waitingDialog.setCancelable(false);
        } else if (!waitingDialog.isShowing()) {
            waitingDialog.show();
        }

        if (httpRequest == null) {
            httpRequest = new TaskLauncher(this, this);
        }

        List<ParamEntry> params = new ArrayList<>();
        params.add(new ParamEntry("CompanyId", String.valueOf(orderDetail.getCompanyId())));
        httpRequest.startUpload(ApiEndpoints.getCompanyProducts(), params, false, "正在获取产品数据...");
        retryCount++;
    }

    /**
     * Needs a rank id above 0, a start date and a non-empty number. The first missing one is shown
     * as a toast and nothing is passed on. Valid data goes to OrderDetailActivity through
     * the temp store under "OrderData", with request code 22, so RESULT_OK there closes this page
     * too.
     */
    private void submitOrder() {
        if (orderDetail.getRankId() <= 0) {
            showToast("标号等级不能为空");
            return;
        }

        if (TextUtils.isEmpty(orderDetail.getProductionTime())) {
            showToast("启始时间不能为空");
            return;
        }

        String number = numberEdit.getText().toString();
        if (TextUtils.isEmpty(number)) {
            showToast("租期不能为空");
            return;
        }

        // The rental period is the order's amount, in the unit picked on the spinner.
        orderDetail.setNumber(Double.valueOf(number));
        // Notes may be empty; only the number is checked above.
        orderDetail.setRemarks(notesEdit.getText().toString());

        application.putTempData("OrderData", orderDetail);

        Intent intent = new Intent(SubmitPumperOrderActivity.this, OrderDetailActivity.class);
        intent.putExtra("isFromSubmitOrder", true);
        startActivityForResult(intent, 22);
    }

    /**
     * Opens MyProjectActivity with request code 1. It always passes availableProject and the
     * company id as a string, and passes the current project id only once one is set. The chosen
     * project comes back through the temp store in onActivityResult.
     */
    private void openProjectPicker() {
        Intent projIntent = new Intent(this, MyProjectActivity.class);
        projIntent.putExtra("availableProject", true);
        int projectId = orderDetail.getProjectId();
        if (projectId > 0) {
            projIntent.putExtra("projectId", projectId);
        }

        projIntent.putExtra("companyId", String.valueOf(orderDetail.getCompanyId()));
        startActivityForResult(projIntent, 1);
    }

    /**
     * Both the back key and the back icon call this. Only an OK answer, handled by
     * SubmitPumperExitListener, closes the page.
     */
    private void confirmExit() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.showConfirm("是否退出本次下单?", "确定", "取消", new SubmitPumperExitListener(this));
    }

    /**
     * Only the product request reports here, so a failed state retries that request until
     * retryCount passes 3. A handled response is first read as a plain Response for its stat, and
     * stat 1 passes the same JSON on to handleProductResponse.
     */
    @Override
    public void onResult(TaskState taskState, String json, int requestId) {
        boolean execOk = handleState(taskState, json, false);
        if (!execOk) {
            if (retryCount > 3) {
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }

                showToast(R.string.failed_to_server);
                finish();
            } else {
                requestProductData();
            }
        } else {
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }

            Response<Object> res = JSONUtil.fromJson(json, new SubmitPumperResultToken(this));
            // JSON that cannot be parsed shows the server-failure toast. Unlike a failed request,
            // it keeps the page open and does not retry.
            if (res == null) {
                showToast(R.string.failed_to_server);
                return;
            }
            switch (res.getStat()) {
                case 1:
                    handleProductResponse(json, requestId);
                    break;
                // Any other stat shows the server's message. No product dialog is built, so
                // tapping the product field does nothing.
                default:
                    showToast(res.getMsg());
            }
        }
    }

    /**
     * A checked item's value must parse as an int rank id. For example, the value "12" sets rank
     * id 12 and uses the label as the rank. A non-numeric value throws in Integer.valueOf before
     * the rank id changes, so the old rank id stays and the field is cleared.
     */
    @Override
    public void onItemChecked(SingleChoiceDialog.ChoiceItem item, boolean selected) {
        if (selected && item != null) {
            String tag = item.getValue();
            productView.setText(item.getLabel());//显示选择的产品

            try {
                orderDetail.setRankId(Integer.valueOf(tag));
                orderDetail.setRank(item.getLabel());//产品名称
            } catch (Exception e) {
                showToast("选择了无效产品");
                productView.setText("");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of a child screen, leaves the form
        // as it was.
        if (resultCode == RESULT_OK) {
            String stime = null;
            switch (requestCode) {
                case 1:
                    // The project picker returns its choice in the temp store under projItemData,
                    // not in the intent. A null item changes nothing.
                    ProjectListItem item = (ProjectListItem) application.getTempData("projItemData");
                    if (item != null) {
                        projectView.setVisibility(View.GONE);
                        String projName = item.getName();
                        String projectAddr = item.getADeliveryPlace();
                        String company = item.getABuyerCompany();
                        String contact = item.getContactPerson();
                        String contactPhone = item.getContactTel();

                        projectNameView.setText(projName);
                        projectAddressView.setText(projectAddr);
                        projectCompanyView.setText(company);
                        projectContactView.setText(contact + "　" + contactPhone);

                        orderDetail.setProjectAddress(projectAddr);//工程地址
                        orderDetail.setProjectName(projName);//工程名称
                        // The project id goes through Integer.valueOf, so it must be numeric. Once
                        // it is above 0, the project checks in widgetClick and onFocusChange pass.
                        orderDetail.setProjectId(Integer.valueOf(item.getId()));//工程id
                        orderDetail.setContactPerson(contact);//联系人
                        orderDetail.setContactPhone(contactPhone);//联系人电话
                        orderDetail.setConstructionUnit(company);//工程公司

                        // Undoes the TYPE_NULL set in loadOrderDetail for orders that started
                        // without a project.
                        notesEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                        numberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

                        // This guard keeps a single adapter when loadOrderDetail already built
                        // one, or when the user picks a project a second time.
                        if (unitAdapter == null) {
                            unitAdapter = new ArrayAdapter<>(this, R.layout.activity_submit_pumper_spinner_item, R.id.spinner_item, units);
                            waySpinner.setAdapter(unitAdapter);
                            waySpinner.setOnItemSelectedListener(this);
                        }
                    }
                    break;
                case 22:
                    finish();
                    break;
                // The date picker returns its text under selectedDate. That text becomes the
                // order's production time, which submitOrder requires to be non-empty.
                case 25:
                    stime = data.getStringExtra("selectedDate");
                    orderDetail.setProductionTime(stime);
                    startTimeView.setText(stime);
                    break;
            }
        }
    }

    /**
     * The back key asks for confirmation instead of leaving at once.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_submit_pumper_order);
        // inject binds the @ViewInject fields and the @OnClick handler. It must run after
        // setContentView and before any view field below is used.
        ViewUtils.inject(this);

        titleView.setText("提交订单");

        // Both focus listeners send a user who has no project yet to the picker.
        notesEdit.setOnFocusChangeListener(this);
        numberEdit.setOnFocusChangeListener(this);
        getActionBar().hide();
        // loadOrderDetail may already have finished the page, so the product request runs only
        // when an order was found.
        loadOrderDetail();
        if (orderDetail != null) {
            requestProductData();
        }
    }

    /**
     * Fires for notesEdit and numberEdit. Without a project, it hides the keyboard and opens the
     * project picker instead of letting the user type.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && orderDetail.getProjectId() <= 0) {
            showToast("请先选择工程");
            hideSoftKeyboard();
            openProjectPicker();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 labels the amount in cubic metres and position 1 in hours. The amount is
        // cleared below on every selection, so a value typed for one unit is not kept under the
        // other.
        switch (position) {
            case 0:
                numberTagView.setText("租期(m³)");
                break;
            case 1:
                numberTagView.setText("租期(小时)");
                break;
        }
        // The unit of the rental period goes with the order as its Period.
        orderDetail.setPeriod(units[position]);
        //清空租期数据
        numberEdit.setText("");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * see also {@link com.lidroid.xutils.ViewUtils} for inject description
     * @param v
     */
    @OnClick({R.id.activity_submit_order_btn_submit, R.id.sbm_pumper_product_tv, R.id.sbm_pumper_start_tv,
            R.id.common_back_icon, R.id.activity_submit_order_project, R.id.activity_submit_order_project_group, R.id.activity_submit_order_commpany_group})
    public void widgetClick(View v) {
        // Clicks on the company row, the back icon and the project row work without a project.
        // Every other id, including submit, product and start time, first needs a project id above
        // 0 and otherwise opens the picker.
        int id = v.getId();
        if (id == R.id.activity_submit_order_commpany_group) {
            // Shows the supplier's details, using fromtype 25 and a Supplier that carries only the
            // order's company id. No request code is used, so nothing returns to this form.
            Intent intent = new Intent(this, CompanyDetailActivity.class);
            intent.putExtra("fromtype", 25);
            Supplier item = new Supplier();
            item.setId(orderDetail.getCompanyId());
            intent.putExtra("item", item);
            intent.putExtra("productType", orderDetail.getOrderType());
            startActivity(intent);
        } else if (id == R.id.common_back_icon) {
            confirmExit();
        } else if (id == R.id.activity_submit_order_project_group) {
            openProjectPicker();
        } else {
            // activity_submit_order_project also lands here. With no project it opens the picker;
            // once a project is set it matches no case below, but loadOrderDetail and
            // onActivityResult have hidden that row by then.
            if (orderDetail.getProjectId() <= 0) {
                openProjectPicker();
                showToast("请先选择工程");
                hideSoftKeyboard();
                return;
            }

            switch (v.getId()) {
                case R.id.activity_submit_order_btn_submit:
                    submitOrder();
                    break;
                case R.id.sbm_pumper_product_tv:
                    // The dialog exists only after a non-empty product response. Each time it
                    // opens, its selection is reset to the order's current rank id.
                    if (productDialog != null) {
                        productDialog.setSelectedTag(String.valueOf(orderDetail.getRankId()));
                        productDialog.show();
                    }
                    break;
                case R.id.sbm_pumper_start_tv:
                    // The picked time comes back in onActivityResult under request code 25.
                    Intent intent = new Intent(SubmitPumperOrderActivity.this, DateTimePickerActivity.class);
                    startActivityForResult(intent, 25);
                    break;
            }
        }
    }
}
