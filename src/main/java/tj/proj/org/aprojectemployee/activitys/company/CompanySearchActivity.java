/*
 * Searches suppliers by keyword, region, company type and sort order, and shows the results in a
 * paged pull-to-refresh list. onCreate stores an empty location in session data, registers for
 * broadcasts and builds the views, and initViews schedules the first refresh. A list request is
 * only sent from requestCompanyList once onMessage has copied a successful fix into location.
 * onResult parses each reply and showSearchResults either replaces or appends results, depending
 * on pageNumber. Dropdown choices arrive through onFilterSelected, and the search button resets
 * paging and refreshes again.
 */
package tj.proj.org.aprojectemployee.activitys.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.android.common.logging.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.adapter.CompanyListAdapter;
import tj.proj.org.aprojectemployee.broadcast.MessageListener;
import tj.proj.org.aprojectemployee.model.ArrayResponse;
import tj.proj.org.aprojectemployee.model.LocationInfo;
import tj.proj.org.aprojectemployee.model.Supplier;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.services.AutoLocationService;
import tj.proj.org.aprojectemployee.uis.EmptyView;
import tj.proj.org.aprojectemployee.uis.ListViewLoadMoreView;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.views.CompanyTypeSelectedDropdownList;
import tj.proj.org.aprojectemployee.views.EditTextWithTextWatcher;

/**
 * Name: CompanySearchActivity.java Description: 供应列表搜索界面类型
 */
public class CompanySearchActivity extends CommonActivity implements ResultListener, MessageListener,
        CompanyTypeSelectedDropdownList.OnDropdownMenuListener {

    @ViewInject(R.id.activity_search_keyword_input)
    private EditTextWithTextWatcher keywordInput;
    @ViewInject(R.id.iv_keyword_clear)
    private ImageView clearKeywordIcon;
    @ViewInject(R.id.activity_search_content)
    private CompanyTypeSelectedDropdownList dropdownMenu;

    /**
     * These views and listeners are built in initViews and are package-visible, so the listener
     * classes in this package can reach them.
     */
    PullToRefreshListView listView;
    EmptyView emptyView;
    ListViewLoadMoreView loadMoreView;
    CompanyListAdapter adapter;
    SearchRefreshListener refreshListener;
    private TaskLauncher requestTask;

    /**
     * Indexed by the item chosen in the sort menu (menu 2). Index 0 sends an empty SortModel.
     */
    private String[] sortOptions = new String[] { "", "MonthSales", "Appraisal", "Distance" };

    /**
     * This is the page the next request asks for. It starts at 1 and is incremented only after a
     * non-empty page is shown, and page 1 replaces the list instead of appending.
     */
    int pageNumber = 1;
    String keyword = "";
    private String sortModel = "";
    /**
     * A value of -1 means no filter. requestCompanyList sends an empty string for any negative
     * code.
     */
    int enterpriseType = -1;
    private int provinceCode = -1;
    private int cityCode = -1;
    private int zoneCode = -1;
    /**
     * Stays null until a successful fix in onMessage, and requestCompanyList does nothing while it
     * is null.
     */
    private LocationInfo location = null;
    /**
     * The city filter is set from location only on the first fix or failure, so later fixes do not
     * override a city the user picked.
     */
    private boolean firstLocate = true;

    Handler handler = new Handler();
    private View.OnTouchListener touchListener = new HideKeyboardTouchListener(this);

    /**
     * 显示搜索结果
     */
    private void showSearchResults(List<Supplier> list) {
        // loadMoreView compares the page size received with the requested pageSize to decide
        // whether more pages remain.
        loadMoreView.updateEndState(list.size(), pageSize);
        if (pageNumber == 1) {
            listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后刷新时间: " + DateUtil2.formatTime(System.currentTimeMillis()));
        }
        if (list.size() == 0) {
            if (pageNumber == 1) {
                adapter.setCompanies(new ArrayList<>());
                emptyView.showMessage(R.mipmap.ico_bq, "小开没有发现数据！", "");
            } else {
                showToast("已经没有更多数据了！");
            }
        } else {
            // After a non-empty page the counter advances, so the next request asks for the
            // following page.
            if (pageNumber == 1) {
                adapter.setCompanies(list);
            } else {
                adapter.addCompanies(list);
            }
            pageNumber++;
        }
    }

    /**
     * 根据菜单选择项，更新地址过滤.
     *
     * @param subMenuIndex 子菜单索引
     * @param itemIndex 菜单项索引
     */
    private void applyRegionFilter(int subMenuIndex, int itemIndex) {
        // Only one region level is set at a time and the other two are cleared. For example,
        // subMenu 4 with item 12 gives cityCode 12 and empty ProvinceCode and ZoneCode. Sub-menus
        // other than 0, 3, 4 and 5 leave the codes unchanged.
        switch (subMenuIndex) {
            case 0:
                provinceCode = -1;
                cityCode = -1;
                zoneCode = -1;
                break;
            case 3:
                provinceCode = itemIndex;
                cityCode = -1;
                zoneCode = -1;
                break;
            case 4:
                provinceCode = -1;
                cityCode = itemIndex;
                zoneCode = -1;
                break;
            case 5:
                provinceCode = -1;
                cityCode = -1;
                zoneCode = itemIndex;
                break;
            default:
                break;
        }
    }

    /** 初始化视图 */
    private void initViews() {
        keywordInput.setupValidation(0, clearKeywordIcon, null);
        keywordInput.setOnClearListener(new SearchClearListener(this));

        listView = new PullToRefreshListView(this);
        // The dropdown is given the list view before the list is set up.
        dropdownMenu.attachListView(listView);
        dropdownMenu.setOnMenuClickListener(this);
        dropdownMenu.initData();

        listView.setDividerDrawable(null);
        listView.getRefreshableView().setDividerHeight(0);

        emptyView = new EmptyView(this);
        emptyView.setListener(new EmptyRetryListener(this));
        listView.setEmptyView(emptyView.getView());

        loadMoreView = new ListViewLoadMoreView(this);
        loadMoreView.finishLoading();
        loadMoreView.attachTo(listView.getRefreshableView());

        // Only pull-down refresh is enabled. Further pages are loaded through the
        // last-item-visible listener.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new CompanyListAdapter(this, new ArrayList<>(), 69);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SearchItemClickListener(this));

        listView.setOnRefreshListener(refreshListener = new SearchRefreshListener(this));
        listView.setOnLastItemVisibleListener(new SearchLoadMoreListener(this));
        listView.getRefreshableView().setOnTouchListener(touchListener);
        emptyView.getView().setOnTouchListener(touchListener);

        // 初始化公司类型
        String typeId = getIntent().getStringExtra("enterpriseType");
        // A missing or non-numeric extra makes parseInt throw, and the type falls back to 0.
        try {
            enterpriseType = Integer.parseInt(typeId);
        } catch (Exception e) {
            enterpriseType = 0;
        }
        dropdownMenu.setEnterpriseType(enterpriseType);

        // 初始化搜索关键词
        String keywordExtra = getIntent().getStringExtra("keyword");
        // The keyword is prefilled from the intent with the cursor at its end, so the first
        // request already searches for it.
        if (!TextUtils.isEmpty(keywordExtra)) {
            keyword = keywordExtra;
            keywordInput.setText(keywordExtra);
            keywordInput.setSelection(keywordExtra.length());
        }

        // After 300 ms the refresh indicator is shown and the refresh listener is invoked
        // directly.
        listView.postDelayed(() -> { listView.setRefreshing(); refreshListener.onPullDownToRefresh(listView); }, 300L);
    }

    /** 定位 */
    final void startLocationService() {
        Intent intent = new Intent(this, AutoLocationService.class);
        intent.putExtra("RequestActivity", 257);
        intent.setAction("intent_action_start_once_location");
        startService(intent);
    }

    /** 查询公司上传参数 */
    final void requestCompanyList() {
        // The TaskLauncher is created once and reused for every page and filter change.
        if (requestTask == null) {
            requestTask = new TaskLauncher(this, this);
        }
        // Without a location fix no request is sent, and the list waits for onMessage to call
        // again.
        if (null != location) {
            adapter.setSearchKeyword(keyword);
            List<ParamEntry> param = new ArrayList<>();
            param.add(new ParamEntry("Name", TextUtils.isEmpty(keyword) ? "" : keyword));
            param.add(new ParamEntry("Longitude", String.valueOf(location.getLongitude())));
            param.add(new ParamEntry("Latitude", String.valueOf(location.getLatitude())));
            // Negative region codes are sent as empty strings. For example, after choosing subMenu
            // 0 all three are empty.
            param.add(new ParamEntry("ProvinceCode", provinceCode < 0 ? "" : String.valueOf(provinceCode)));
            param.add(new ParamEntry("CityCode", cityCode < 0 ? "" : String.valueOf(cityCode)));
            param.add(new ParamEntry("ZoneCode", zoneCode < 0 ? "" : String.valueOf(zoneCode)));
            param.add(new ParamEntry("SortModel", sortModel));
            param.add(new ParamEntry("ConpanyTypeId", enterpriseType < 0 ? "" : String.valueOf(enterpriseType)));
            param.add(new ParamEntry("PageNumber", String.valueOf(pageNumber)));
            param.add(new ParamEntry("PageSize", String.valueOf(pageSize)));
            requestTask.startUpload(ApiEndpoints.getCompanyList(), param);
        }
    }

    @Override
    public void onFilterSelected(int menuIndex, int itemIndex, int subMenu, int subItemIndex) {
        switch (menuIndex) {
            case 0:
                applyRegionFilter(subMenu, subItemIndex);
                break;
            case 1:
                enterpriseType = itemIndex;
                break;
            case 2:
                // itemIndex indexes sortOptions directly and must be in the range 0 to 3.
                sortModel = sortOptions[itemIndex];
                break;
            default:
                // Unknown menus return early, so no refresh is triggered.
                return;
        }
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("");
        // The refresh indicator is shown immediately and the refresh listener is called for the
        // new filter.
        listView.postDelayed(() -> { listView.setRefreshing(); refreshListener.onPullDownToRefresh(listView); }, 0L);

    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // A what of 0 is a location failure. The refresh indicator is stopped because no
            // request will follow.
            case 0:
                listView.onRefreshComplete();
                if (pageNumber == 1) {
                    emptyView.showMessage(R.mipmap.ico_bq, "定位失败!");
                } else {
                    showToast("定位失败" + "!");
                }
                // On the first failure the city filter falls back to the city code saved by an
                // earlier successful fix. The default of -1 is used when none was saved.
                int code = loadPreferences().getInt("city_baidu_code", -1);
                if (firstLocate) {
                    firstLocate = false;
                    cityCode = dropdownMenu.selectCity(code);
                }
                break;
            case 1:
                LocationInfo tmpLocation = (LocationInfo) application.getSessionData("location_data");
                if (null != tmpLocation) {
                    // The coordinates are copied into a new object, so later changes to the
                    // session entry do not affect this search.
                    location = new LocationInfo();
                    location.setLatitude(tmpLocation.getLatitude());
                    location.setLongitude(tmpLocation.getLongitude());
                    if (firstLocate) {
                        firstLocate = false;
                        // 设置城市过滤
                        cityCode = dropdownMenu.selectCity(tmpLocation.getCityCode());
                    }
                    // Saves the city code that a later failure falls back to.
                    loadPreferences().putInt2("city_baidu_code", Integer.valueOf(tmpLocation.getCityCode()));
                    // Sends the first request as soon as the first fix arrives.
                    requestCompanyList();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(TaskState state, String response, int requestCode) {
        Log.i(className, response);
        // The refresh indicator, empty view and load-more state are reset before the reply is
        // inspected, so each reply clears the loading state first.
        listView.onRefreshComplete();
        emptyView.hide();
        loadMoreView.finishLoading();
        if (handleState(state, response, true)) {
            ArrayResponse<Supplier> profiles = JSONUtil.fromJson(response, new CompanyListTypeToken(this));
            if (profiles == null) {
                if (pageNumber == 1) {
                    adapter.setCompanies(new ArrayList<>());
                    emptyView.showMessage(R.mipmap.ico_bq, R.string.loaded_failed, "");
                } else {
                    showToast("加载失败" + "！");
                }
            } else {
                switch (profiles.getStat()) {
                    case 1:
                        // Stat 1 holds the result data, which is converted into a list.
                        List<Supplier> list = DateUtil2.toList(profiles.getData());
                        showSearchResults(list);
                        break;
                    case 0:
                        if (pageNumber == 1) {
                            adapter.setCompanies(new ArrayList<>());
                            emptyView.showMessage(R.mipmap.ico_bq, profiles.getMsg(), "");
                        } else {
                            showToast(profiles.getMsg());
                        }
                        break;
                    // Stats other than 0 and 1 change nothing on screen.
                    default:
                        break;
                }
            }
        } else if (pageNumber == 1) {
            adapter.setCompanies(new ArrayList<>());
            emptyView.showMessage(R.mipmap.ico_bq, response, "");
        }

    }

    @Override
    public void onTabClicked() {
        hideSoftKeyboard();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_search);
        application.getBroadcastManager().addListener(this);
        // Any earlier entry is replaced with an empty LocationInfo before this activity starts
        // listening for location results.
        application.putSessionData("location_data", new LocationInfo());
        ViewUtils.inject(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.getBroadcastManager().removeListener(this);
    }

    @OnClick({ R.id.activity_search_btn_back, R.id.activity_search_btn_search })
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.activity_search_btn_back:// 返回
                finish();
                break;
            case R.id.activity_search_btn_search:// 搜索
                keywordInput.clearFocus();
                keyword = keywordInput.getText().toString();
                dropdownMenu.collapse();
                hideKeyboard(view);
                loadMoreView.reset();
                // Resetting to page 1 and resetting the load-more view makes the next result
                // replace the list instead of appending to it.
                pageNumber = 1;
                listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后刷新时间: " + DateUtil2.formatTime(System.currentTimeMillis()));
                listView.postDelayed(() -> { listView.setRefreshing(); refreshListener.onPullDownToRefresh(listView); }, 0L);
                break;
            default:
                break;
        }

    }

}
