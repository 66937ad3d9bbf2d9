/*
 * Shows a paged, pull-to-refresh list of the driver's monthly delivery volumes. A request sends
 * PageSize and the current pageNumber, and onResult turns the reply into a replaced first page, an
 * appended later page, an empty-view message or a toast. showItems advances pageNumber after each
 * non-empty page and turns pull-up paging off when a page comes back short. Helper listeners in
 * this package start the refresh and load-more requests against this activity.
 */
package tj.proj.org.aprojectemployee.activitys.distribution;

import android.os.Bundle;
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
import tj.proj.org.aprojectemployee.adapter.DistributionSSTListAdapter;
import tj.proj.org.aprojectemployee.model.ArrayResponse;
import tj.proj.org.aprojectemployee.model.MonthlyVolume;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.uis.EmptyView;
import tj.proj.org.aprojectemployee.uis.ListViewLoadMoreView;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.JSONUtil;

public class DistributionStatisticsActivity extends CommonActivity implements
        ResultListener {


    @ViewInject(R.id.common_title)
    private TextView titleView;
    @ViewInject(R.id.acticity_dtb_stt_listview)
    private PullToRefreshListView listView;
    private EmptyView emptyView;
    private ListViewLoadMoreView loadMoreView;
    private DistributionSSTListAdapter adapter;
    private TaskLauncher request;
    private StatisticsRefreshListener refreshListener;
    /**
     * Next page to request, starting at 1. It is not private, so other classes in this package can
     * reach it. When it is 1, results and errors replace the whole list; on later pages they
     * append or show a toast.
     */
    int pageNumber = 1;

    private void showItems(List<MonthlyVolume> items) {

        // A page shorter than pageSize means there is no further page, so only pull-down stays
        // enabled. For example, with a pageSize of 10, a page of 7 allows only pull-down, while a
        // page of 10 allows both directions.
        if (items.size() < pageSize)
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        else
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        if (items.size() == 0) {
            if (pageNumber == 1) {
                adapter.setRecords(new ArrayList<MonthlyVolume>());
                emptyView.showMessage(R.mipmap.ico_bq, "您还没有任何配送哦！");
            } else
                showToast("没有更多配送了！");
        } else {
            if (pageNumber == 1)
                adapter.setRecords(items);
            else
                adapter.addRecords(items);
            // Advanced only after a non-empty page, so an empty or failed load asks for the same
            // page again next time.
            pageNumber++;
        }
    }

    private void initViews() {

        adapter = new DistributionSSTListAdapter(this);
        listView.setAdapter(adapter);
        ((ListView) listView.getRefreshableView()).setDividerHeight(0);

        emptyView = new EmptyView(this);
        emptyView.showMessage(R.mipmap.ico_bq, "正在加载，请稍后...");
        loadMoreView = new ListViewLoadMoreView(this);
        loadMoreView.setLoadMoreListener(new StatisticsLoadMoreListener(this));
        listView.setEmptyView(emptyView.getView());
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new StatisticsItemClickListener(this));

        refreshListener = new StatisticsRefreshListener(this);
        listView.setOnRefreshListener(refreshListener);

        // After 300 ms, shows the refresh indicator and runs the same pull-down path as a user
        // gesture to load the first page.
        listView.postDelayed(() -> { listView.setRefreshing(); refreshListener.onPullDownToRefresh(listView); }, 300L);
    }

    @Override
    public void onResult(TaskState result, String content, int taskCode) {
        // Stops the refresh indicator first, so it ends on every outcome below, including the
        // early returns.
        listView.onRefreshComplete();
        if (!handleState(result, content, true)) {
            // On a failure for page 1, the list is emptied and the raw content is shown as the
            // message. A failure on a later page keeps the loaded rows without any message.
            if (pageNumber == 1) {
                adapter.setRecords(new ArrayList<MonthlyVolume>());
                emptyView.showMessage(R.mipmap.ico_bq, content);
            }
            return;
        }
        ArrayResponse<MonthlyVolume> response = JSONUtil.fromJson(content,
                new StatisticsTypeToken(this));
        if (response == null) {
            if (pageNumber == 1) {
                adapter.setRecords(new ArrayList<MonthlyVolume>());
                emptyView.showMessage(R.mipmap.ico_bq,
                        "加载失败，请检查网络！");
            } else
                showToast("加载失败");
            return;
        }
        // Stat 1 passes the converted data to showItems. Stat 0 shows the server message, in the
        // empty view for page 1 or as a toast otherwise. Any other stat is ignored.
        switch (response.getStat()) {
            case 1:
                showItems(DateUtil2.toList(response.getData()));
                break;
            case 0:
                if (pageNumber == 1) {
                    adapter.setRecords(new ArrayList<MonthlyVolume>());
                    emptyView.showMessage(R.mipmap.ico_bq,
                            response.getMsg());
                } else
                    showToast(response.getMsg());
                break;
            default:
                break;
        }
    }

    protected void requestPage() {
        // One TaskLauncher is created on first use and reused for every later page request.
        if (request == null)
            request = new TaskLauncher(this, this);
        List<ParamEntry> params = new ArrayList<>();
        params.add(new ParamEntry("PageSize", String.valueOf(pageSize)));
        params.add(new ParamEntry("PageNumber", String.valueOf(pageNumber)));
        request.startUpload(ApiEndpoints.getDriverSum(), params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dtb_statistics);
        ViewUtils.inject(this);
        titleView.setText("配送统计");
        initViews();
    }

    @OnClick(R.id.common_back_icon)
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_icon:
                finish();
                break;
        }

    }
}
