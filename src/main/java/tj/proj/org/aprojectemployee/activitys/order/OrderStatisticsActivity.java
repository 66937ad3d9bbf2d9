/*
 * Shows a paged list of order summaries fetched from the project order-sum list endpoint. onCreate
 * builds the task launcher first and then the list. The list's first delayed refresh, pull-down,
 * last-item and empty-view listeners are separate classes, each given this activity. requestOrders
 * sends the current page, and the reply comes back through onResult, which parses it and hands a
 * good page to showOrderList. pageNumber is the shared cursor: requestOrders sends it, onResult
 * and showOrderList read it to choose between replacing the rows (page 1) and appending them, and
 * showOrderList advances it after a page with rows.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import tj.proj.org.aprojectemployee.adapter.OrderSstAdapter;
import tj.proj.org.aprojectemployee.model.ArrayResponse;
import tj.proj.org.aprojectemployee.model.Order;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.uis.EmptyView;
import tj.proj.org.aprojectemployee.uis.ListViewLoadMoreView;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.JSONUtil;

/**
 * <p/>
 * 订单统计
 */
public class OrderStatisticsActivity extends CommonActivity implements ResultListener {

    @ViewInject(R.id.title_bar)
    private View titleBar;
    @ViewInject(R.id.common_title)
    private TextView titleText;
    @ViewInject(R.id.order_sst_project_listview)
    PullToRefreshListView listView;
    EmptyView emptyView;
    ListViewLoadMoreView loadMoreView;
    OrderSstAdapter adapter;
    OrderStatisticsRefreshListener refreshListener;
    private TaskLauncher presenter;
    /**
     * Next page to ask for, starting at 1. Only showOrderList advances it, so a failed or empty
     * reply leaves it unchanged and the next request asks for the same page again.
     */
    int pageNumber = 1;

    private void showOrderList(List<Order> responseOrders) {
        // Passes this page's row count and the inherited page size so the footer can tell whether
        // more pages may follow. This runs for every successful reply, empty or not.
        loadMoreView.updateEndState(responseOrders.size(), pageSize);
        if (pageNumber == 1) {
            listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后刷新时间: " + DateUtil2.formatTime(System.currentTimeMillis()));
        }
        // An empty first page clears any rows left from an earlier load and shows the empty view.
        // An empty later page keeps the loaded rows and only shows a notice below the title bar.
        if (responseOrders.size() == 0) {
            if (pageNumber == 1) {
                adapter.setItems(new ArrayList<>());
                emptyView.showMessage(R.mipmap.ico_bq, "您还没有创建任何订单哦！", "");
            } else {
                showMessage("没有更多订单了！", titleBar.getBottom());
            }
        } else {
            if (pageNumber == 1) {
                adapter.setItems(responseOrders);
            } else {
                adapter.addItems(responseOrders);

            }
            // Advanced only after a page with rows: once pages 1 and 2 have arrived it is 3, so
            // the next request sends PageNumber=3.
            pageNumber++;
        }
    }

    private void initListView() {
        listView.setDividerDrawable(null);
        emptyView = new EmptyView(this);
        emptyView.setListener(new OrderStatisticsEmptyListener(this));
        listView.setEmptyView(emptyView.getView());
        loadMoreView = new ListViewLoadMoreView(this);
        // The footer starts idle before it is attached under the rows of the inner ListView.
        loadMoreView.finishLoading();
        loadMoreView.attachTo((ListView) listView.getRefreshableView());
        // Only pull-from-start is allowed, so further pages come through the last-item-visible
        // listener rather than a pull-up gesture.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new OrderSstAdapter(this,new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OrderStatisticsItemClickListener(this));
        refreshListener = new OrderStatisticsRefreshListener(this);
        listView.setOnRefreshListener(refreshListener);

        listView.setOnLastItemVisibleListener(new OrderStatisticsLoadMoreListener(this));

        // The loading message stays until the first reply arrives, because onResult hides the
        // empty view before handling any outcome.
        emptyView.showMessage(R.mipmap.ico_bq, "正在加载，请稍后...");
        // delayed start of the first refresh
        listView.postDelayed(() -> { listView.setRefreshing(); refreshListener.onPullDownToRefresh(listView); }, 300L);
    }

    /**
     * Sends pageNumber and pageSize to the list endpoint, and the reply arrives in onResult. This
     * method does not change pageNumber, so it must already hold the page wanted.
     */
    final void requestOrders() {
        final List<ParamEntry> params = new ArrayList<ParamEntry>();
        params.add(new ParamEntry("PageNumber", String.valueOf(pageNumber)));
        params.add(new ParamEntry("PageSize", String.valueOf(pageSize)));
        Log.i(className, ApiEndpoints.getProjectOrderSumList().getUrl());
        presenter.startUpload(ApiEndpoints.getProjectOrderSumList(), params);
    }

    /**
     * Every reply first stops the pull header, hides the empty view and returns the footer to
     * idle, so no outcome leaves a spinner running. Failures change the list only on page 1, where
     * they clear it and show a message in the empty view; on later pages the loaded rows stay. A
     * stat other than 0 or 1 matches no case, so the rows stay as they were and the empty view
     * stays hidden.
     */
    @Override
    public void onResult(TaskState state, String data, int tag) {
        Log.i(className, data);
        // finish the pull-to-refresh animation
        listView.onRefreshComplete();
        emptyView.hide();
        loadMoreView.finishLoading();
        // When handleState rejects the reply, the data text itself is what the empty view shows on
        // page 1.
        if (!handleState(state, data, true)) {
            if (pageNumber == 1) {
                adapter.setItems(new ArrayList<>());
                emptyView.showMessage(R.mipmap.ico_bq, data, "");
            }
            return;
        }
        ArrayResponse<Order> response = JSONUtil.fromJson(data,
                new OrderStatisticsListToken(this));
        if (response == null) {
            if (pageNumber == 1) {
                adapter.setItems(new ArrayList<>());
                emptyView.showMessage(R.mipmap.ico_bq, R.string.loaded_failed, "");
            } else {
                showMessage(R.string.loaded_failed, titleBar.getBottom());
            }
            return;
        }
        switch (response.getStat()) {
            case 0:
                if (pageNumber == 1) {
                    adapter.setItems(new ArrayList<>());
                    emptyView.showMessage(R.mipmap.ico_bq, response.getMsg(), "");
                } else {
                    showMessage(response.getMsg(), titleBar.getBottom());
                }
                break;
            case 1:
                // Only stat 1 carries rows. The data is turned into a list and passed to
                // showOrderList, which decides between replacing and appending.
                List<Order> responseOrders = DateUtil2.toList(response.getData());
                showOrderList(responseOrders);
                break;
        }
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_sst_project_list);
        ViewUtils.inject(this);

        // Created before initListView, whose listeners send requests through it.
        presenter = new TaskLauncher(this, this);
        titleText.setText("订单统计");
        initListView();
    }

    @OnClick({R.id.common_back_icon})
    public void widgetClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.common_back_icon:
                finish();
                break;

            default:
                break;
        }
    }

}
