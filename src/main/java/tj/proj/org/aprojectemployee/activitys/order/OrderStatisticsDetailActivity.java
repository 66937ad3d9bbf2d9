/*
 * Shows one project's sales records month by month. A single request by project id fetches all the
 * records, groupByMonth files them under year-and-month keys, and the list shows only the month
 * named in the middle label. calendar holds the month on display. The previous and next buttons
 * move it and call updateMonthLabels, which rewrites the three labels and reselects rows from the
 * map without a new request. refreshList looks rows up by the current label's text, so that label
 * and the map keys must keep the same year, 年, two-digit month, 月 form. onCreate must create the
 * adapter and map before the first updateMonthLabels, and the launcher before initListView, which
 * sends the request.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.android.common.logging.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.model.ArrayResponse;
import tj.proj.org.aprojectemployee.model.SalesRecord;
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
 * 工程订单统计
 */
public class OrderStatisticsDetailActivity extends CommonActivity implements ResultListener {

    @ViewInject(R.id.common_title)
    private TextView titleText;

    @ViewInject(R.id.activity_order_sst_prev_month)
    private TextView prevMonthText;
    @ViewInject(R.id.activity_order_sst_current_month)
    private TextView currentMonthText;
    @ViewInject(R.id.activity_order_sst_next_month)
    private TextView nextMonthText;
    @ViewInject(R.id.activity_order_sst_listview)
    private PullToRefreshListView listView;
    private EmptyView emptyView;
    private ListViewLoadMoreView loadMoreView;
    private MonthOrderAdapter adapter;
    private TaskLauncher presenter;

    /**
     * Month on display. updateMonthLabels leaves it where it found it, so only the button handlers
     * move it.
     */
    private Calendar calendar;

    /**
     * Records keyed by the same text the current-month label shows; groupByMonth fills it.
     */
    private Map<String, List<SalesRecord>> ordersByMonth;
    private String projectId;
    /**
     * Rows of the month on display. It is null when that month has no key in the map, and the
     * adapter treats null as empty.
     */
    private List<SalesRecord> orders;

    class MonthOrderAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            // getCount also drives the empty view: a null or empty month shows the no-data message
            // each time the list asks for the count. Switching to an empty month therefore shows
            // the message without any other code.
            if (orders == null || orders.size() == 0) {
                emptyView.showMessage(R.mipmap.ico_bq, "暂无订单数据!");
                return 0;
            }
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;
            // Reuses a recycled row's holder when there is one. A new row is inflated and its
            // fields are injected only once.
            if (convertView == null) {
                viewHolder = new ItemViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.listview_order_project_sst_item, null);
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            SalesRecord model = orders.get(position);
            viewHolder.productName.setText(model.getProductName());
            // Volume gets an M3 suffix, so a sum of 12 shows as 12M3.
            viewHolder.volume.setText(model.getVolumeSum() + "M3");
            return convertView;
        }

        class ItemViewHolder {
            @ViewInject(R.id.listview_order_sst_product_name)
            private TextView productName;

            @ViewInject(R.id.listview_order_sst_product_volum)
            private TextView volume;
        }
    }

    /**
     * Rebuilds the month map from one reply. Clearing first keeps a second load from adding
     * duplicate rows. A record with month 5 gets its year followed by "年05月" as key (the form of
     * the month label), and rows keep their reply order within a month.
     */
    private void groupByMonth(SalesRecord[] orders) {
        ordersByMonth.clear();
        for (SalesRecord ord : orders) {
            final String key = ord.getYear() + "年" + (ord.getMonth() < 10 ? "0" : "") + ord.getMonth() + "月";
            final List<SalesRecord> monthlyOrders;
            if (ordersByMonth.containsKey(key)) {
                monthlyOrders = ordersByMonth.get(key);
            } else {
                monthlyOrders = new ArrayList<>();
                ordersByMonth.put(key, monthlyOrders);
            }
            monthlyOrders.add(ord);
        }
    }

    private void initListView() {
        listView.setDividerDrawable(null);
        emptyView = new EmptyView(this);
        listView.setEmptyView(emptyView.getView());
        loadMoreView = new ListViewLoadMoreView(this);
        loadMoreView.finishLoading();
        // Pull is disabled, so data comes only from the request sent below, and no pull gesture is
        // offered to reach the refresh listener.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OrderStatisticsDetailItemClickListener(this));
        listView.setOnRefreshListener(new OrderStatisticsDetailRefreshListener(this));

        // The loading text stays until a reply arrives or getCount replaces it with the no-data
        // message.
        emptyView.showMessage(R.mipmap.ico_bq, "正在加载，请稍后...");
        // All of the project's records come in this one request; later month changes reuse them.
        requestDetail();
    }

    /**
     * Asks for all of this project's records by its id, passing a true flag and a waiting text to
     * the launcher. The reply comes back in onResult.
     */
    final void requestDetail() {
        final List<ParamEntry> params = new ArrayList<ParamEntry>();
        params.add(new ParamEntry("Id", projectId));
        presenter.startUpload(ApiEndpoints.getProjectOrderSum(), params, true, "请稍后...");
    }

    /**
     * Steps the calendar back one month, forward two and back one, so it ends on the month it
     * started from. Calendar.MONTH counts from 0, hence the +1. Example: with the calendar in
     * January, minus one gives December and the label 12月, plus two gives February and 02月, and
     * minus one returns to January, so the current label reads the year followed by 年01月.
     * Calendar.add carries the change across year boundaries.
     */
    private void updateMonthLabels() {
        calendar.add(Calendar.MONTH, -1);
        int prevMonth = calendar.get(Calendar.MONTH) + 1;
        String prev = String.valueOf(prevMonth);
        if (prevMonth < 10) {
            prev = "0" + prev;
        }
        prevMonthText.setText(prev + "月");

        calendar.add(Calendar.MONTH, 2);
        int nextMonth = calendar.get(Calendar.MONTH) + 1;
        String next = String.valueOf(nextMonth);
        if (nextMonth < 10) {
            next = "0" + next;
        }
        nextMonthText.setText(next + "月");

        calendar.add(Calendar.MONTH, -1);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        String currMonth = String.valueOf(currentMonth);
        if (currentMonth < 10) {
            currMonth = "0" + currMonth;
        }
        // Only this label carries the year, because refreshList uses its text as the map key.
        currentMonthText.setText(calendar.get(Calendar.YEAR) + "年" + currMonth + "月");

        // Reselects the new month's rows from data already loaded.
        refreshList();
    }

    /**
     * Before the first reply the map is empty, so orders is null and the adapter shows the no-data
     * message once it is attached to the list.
     */
    private void refreshList() {
        String month = currentMonthText.getText().toString();
        orders = ordersByMonth.get(month);
        adapter.notifyDataSetChanged();
    }

    /**
     * A stat-1 reply replaces the whole map and reselects the current month. Other outcomes only
     * change what message is shown: stat 0 shows the server message as a toast and leaves the list
     * unchanged.
     */
    @Override
    public void onResult(TaskState state, String data, int tag) {
        Log.i(className, data);
        // finish the pull-to-refresh animation
        listView.onRefreshComplete();
        if (!handleState(state, data, true)) {
            emptyView.showMessage(R.mipmap.ico_bq, data);
            return;
        }

        ArrayResponse<SalesRecord> response = JSONUtil.fromJson(data,
                new OrderStatisticsDetailListToken(this));
        if (response == null) {
            emptyView.showMessage(R.mipmap.ico_bq, "加载失败，请检查网络！");
            return;
        }
        switch (response.getStat()) {
            case 0:
                showToast(response.getMsg());
                break;
            case 1:
                listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        "最后刷新时间: " + DateUtil2.formatTime(System.currentTimeMillis()));
                // The reply data is cast to an array of records before grouping.
                groupByMonth((SalesRecord[]) response.getData());
                adapter.notifyDataSetChanged();
                refreshList();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_sst);
        ViewUtils.inject(this);

        // The adapter and map must exist before updateMonthLabels runs, since refreshList reads
        // the map and notifies the adapter. The adapter is not yet on the list at that point, so
        // getCount, which needs emptyView, is not called.
        adapter = new MonthOrderAdapter();
        ordersByMonth = new HashMap<>();
        projectId = getIntent().getStringExtra("ProjectId");
        // Without a project id there is nothing to ask for, so the screen closes before the
        // calendar, launcher and list are set up.
        if (TextUtils.isEmpty(projectId)) {
            showToast("工程订单有误");
            finish();
            return;
        }
        calendar = Calendar.getInstance();
        updateMonthLabels();

        // Created before initListView, which sends the request at once.
        presenter = new TaskLauncher(this, this);
        titleText.setText("工程订单统计");
        initListView();
    }

    @OnClick({R.id.common_back_icon, R.id.activity_order_sst_prev_month, R.id.activity_order_sst_next_month})
    public void widgetClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.common_back_icon:
                finish();
                break;
            // The month buttons move the calendar by one month and relabel. Rows come from the map
            // already loaded, with no new request.
            case R.id.activity_order_sst_prev_month:
                calendar.add(Calendar.MONTH, -1);
                updateMonthLabels();
                break;
            case R.id.activity_order_sst_next_month:
                calendar.add(Calendar.MONTH, 1);
                updateMonthLabels();
                break;
            default:
                break;
        }
    }

}
