/*
 * Shows the paged list of deliveries for one order, identified by the OrderId intent extra.
 * onCreate checks the id and calls initListView, which wires the adapter, empty view, load-more
 * footer and listener objects, then starts the first pull-down refresh shortly after. Each refresh
 * or load-more calls requestOrders, which posts OrderId, pageNumber and pageSize. onResult parses
 * the reply, and showOrderList fills or extends the adapter. pageNumber is shared state: listeners
 * reset it to 1 for a fresh load, and showOrderList advances it only after a non-empty page
 * arrives.
 */
package tj.proj.org.aprojectemployee.activitys.distribution;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import tj.proj.org.aprojectemployee.adapter.DistributionFragmentListAdapter;
import tj.proj.org.aprojectemployee.model.ArrayResponse;
import tj.proj.org.aprojectemployee.model.DeliveryItem;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.uis.EmptyView;
import tj.proj.org.aprojectemployee.uis.ListViewLoadMoreView;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.JSONUtil;

/**
 * 单个工程项目订单的配送信息列表
 */
public class DistributionsOfOrderActivity extends CommonActivity implements ResultListener {
    @ViewInject(R.id.pullToRefreshListView_dtb)
    PullToRefreshListView refreshListView;
    /**
     * These fields are package-private so the separate listener classes in this package can reach
     * the views, adapter and refresh listener directly.
     */
    EmptyView emptyView;
    ListViewLoadMoreView loadMoreView;
    DistributionFragmentListAdapter adapter;
    OrderRefreshListener refreshListener;
    private int orderId;
    @ViewInject(R.id.common_title)
    private TextView titleView;
    /**
     * Next page to request, starting at 1. An empty or failed page does not advance it, so the
     * next load-more asks for the same page again.
     */
    int pageNumber = 1;


    /**
     * Reached only for stat 1 replies. Page 1 replaces the list and updates the refresh timestamp,
     * while later pages append. An empty page 1 shows the empty view, and an empty later page only
     * shows a toast.
     */
    private void showOrderList(List<DeliveryItem> orderData) {

        // Passes the returned count and pageSize so the footer can update its end-of-list state.
        loadMoreView.updateEndState(orderData.size(), pageSize);

        if (pageNumber == 1) {
            refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后刷新时间: " + DateUtil2.formatTime(System.currentTimeMillis()));
        }

        if (orderData.size() == 0) {
            if (pageNumber == 1) {
                adapter.setItems(new ArrayList<>());
                emptyView.showMessage(R.mipmap.ico_bq, "此订单还没有任何配送数据!", "");
            } else {
                showToast("没有更多配送了！");
            }
        } else {
            if (pageNumber == 1) {
                adapter.setItems(orderData);
            } else {
                adapter.addItems(orderData);

            }
            // Advancing only here means that after page 1 succeeds, the next request asks for page
            // 2.
            pageNumber++;
        }

    }


    /**
     * Must run after ViewUtils.inject, because it uses the injected refreshListView.
     */
    private void initListView() {
        adapter = new DistributionFragmentListAdapter(this);
        refreshListView.setAdapter(adapter);
        ListView actualListView = refreshListView.getRefreshableView();
        actualListView.setDividerHeight(0);
        emptyView = new EmptyView(this);
        emptyView.setListener(new OrderEmptyViewListener(this));
        refreshListView.setEmptyView(emptyView.getView());
        loadMoreView = new ListViewLoadMoreView(this);
        loadMoreView.reset();
        loadMoreView.attachTo(actualListView);
        // Only pull-from-start is enabled, so later pages come from the last-item-visible listener
        // rather than a pull-up gesture.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setAdapter(adapter);

        refreshListView.setOnItemClickListener(new OrderItemClickListener(this));//ListView的点击事件

        refreshListener = new OrderRefreshListener(this);
        refreshListView.setOnRefreshListener(refreshListener);

        refreshListView.setOnLastItemVisibleListener(new RefreshListener(this));

        // Shows the refresh header and starts loading page 1 through the same path a user
        // pull-down takes.
        refreshListView.postDelayed(() -> { refreshListView.setRefreshing(); refreshListener.onPullDownToRefresh(refreshListView); }, 300L);
    }

    /**
     * pageNumber is read when the request is built, so callers set it first. This activity is
     * registered as the ResultListener, so the reply arrives in onResult.
     */
    final void requestOrders() {
        TaskLauncher launcher = new TaskLauncher(this, this);
        List<ParamEntry> params = new ArrayList<ParamEntry>();
        params.add(new ParamEntry("OrderId", String.valueOf(orderId)));
        params.add(new ParamEntry("PageNumber", String.valueOf(pageNumber)));
        params.add(new ParamEntry("PageSize", String.valueOf(pageSize)));
        launcher.startUpload(ApiEndpoints.getOrderDistributions(), params);
    }

    @Override
    public void onResult(TaskState state, String result, int requestId) {
        Log.i(className, "page = " + pageNumber + "\nresponse = " + result);
        refreshListView.onRefreshComplete();
        emptyView.hide();
        loadMoreView.reset();
        if (!handleState(state, result, true)) {
            if (pageNumber == 1) {
                adapter.setItems(new ArrayList<>());
                emptyView.showMessage(R.mipmap.ico_bq, result, "");
            }
            return;
        }
        ArrayResponse<DeliveryItem> list = JSONUtil.fromJson(result, new OrderListTypeToken(this));

        // An unparsable reply clears the list on page 1 and shows only a toast on later pages.
        if (list == null) {
            if (pageNumber == 1) {
                adapter.setItems(new ArrayList<>());
                emptyView.showMessage(R.mipmap.ico_bq, R.string.loaded_failed, "");
            } else {
                showToast(R.string.loaded_failed);
            }
            return;
        }

        // Only stat 0 and 1 are handled. Any other value leaves the list unchanged.
        switch (list.getStat()) {
            case 0:
                if (pageNumber == 1) {
                    adapter.setItems(new ArrayList<>());
                    emptyView.showMessage(R.mipmap.ico_bq, list.getMsg(), "");
                } else {
                    showToast(list.getMsg());
                }
                break;
            case 1:
                List<DeliveryItem> entryList = DateUtil2.toList(list.getData());
                showOrderList(entryList);
                break;
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution_order);
        ViewUtils.inject(this);
        titleView.setText("订单配送");
        Intent in = this.getIntent();
        // A missing extra gives -1. The activity then closes before any list setup or request.
        orderId = in.getIntExtra("OrderId", -1);

        if (orderId < 0) {
            showToast("查询订单配送有误");
            finish();
        } else {
            initListView();
        }
    }

    @OnClick({R.id.common_back_icon, R.id.common_sst_text })
    public void widgetClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.common_back_icon:
                this.finish();
                break;
            // the driver's monthly sums
            case R.id.common_sst_text:
                startActivity(new Intent(this, DistributionStatisticsActivity.class));
                break;
        }
    }
}
