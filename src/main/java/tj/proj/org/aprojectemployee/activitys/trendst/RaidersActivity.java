/*
 * Shows a paged article list with pull-to-refresh and opens the detail screen for a tapped
 * article. onCreate builds the TaskLauncher, then initListView wires the list, empty view and
 * load-more footer and starts a first refresh after a short delay. A pull-down resets pageNumber
 * to 1, and reaching the last item asks for the next page; both go through requestPage. Each reply
 * lands in onResult, which parses it and passes article lists to updateList. pageNumber is shared
 * with the listener classes and names the page to request next.
 */
package tj.proj.org.aprojectemployee.activitys.trendst;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import tj.proj.org.aprojectemployee.adapter.TrendsAdapter;
import tj.proj.org.aprojectemployee.model.ApiResponse;
import tj.proj.org.aprojectemployee.model.Article;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.uis.EmptyView;
import tj.proj.org.aprojectemployee.uis.ListViewLoadMoreView;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.utils.DateUtil2;

public class RaidersActivity extends CommonActivity implements ResultListener {
    @ViewInject(R.id.title_bar)
    private View titleBar;

    @ViewInject(R.id.common_title)
    private TextView titleView;

    /**
     * Package-private, like the fields below, because the listener classes read and change them
     * directly.
     */
    @ViewInject(R.id.activity_trendst_listview)
    PullToRefreshListView listView;
    EmptyView emptyView;
    ListViewLoadMoreView loadMoreView;
    TrendsAdapter adapter;
    RaidersRefreshListener refreshListener;

    private TaskLauncher presenter;

    /**
     * 1-based page to request next; a pull-down sets it back to 1, and updateList raises it after
     * each non-empty page.
     */
    int pageNumber = 1;


    /**
     * 同步数据
     */
    private void updateList(List<Article> result) {
        // The footer receives the returned count and pageSize on every reply, whether the page is
        // empty or not.
        loadMoreView.updateEndState(result.size(), pageSize);
        if (pageNumber == 1) {
            String refreshLabel = String.format(getString(R.string.last_refresh_time),
                    DateUtil2.formatTime(System.currentTimeMillis()));
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(refreshLabel);
        }

        // An empty first page clears the list and shows the no-data view; an empty later page
        // keeps the loaded items and only shows a no-more-data message below the title bar.
        if (result.size() == 0) {
            if (pageNumber == 1) {
                adapter.setTrends(new ArrayList<Article>());
                emptyView.showMessage(R.mipmap.ico_bq, R.string.no_data, "");
            } else {
                showMessage(R.string.no_more_data, titleBar.getBottom());
            }
        } else {
            if (pageNumber == 1) {
                adapter.setTrends(result);
            } else {
                adapter.addTrends(result);
            }
            // Only non-empty pages advance the counter: once page 2 arrives with items, the next
            // request asks for page 3, while an empty page leaves the counter unchanged.
            pageNumber++;
        }
    }

    @OnClick(R.id.common_back_icon)
    public void widgetClick(final View view) {
        switch (view.getId()) {
            case R.id.common_back_icon:
                finish();
                break;
        }
    }

    private void initListView() {
        emptyView = new EmptyView(this);
        emptyView.setListener(new RaidersEmptyListener(this));
        listView.setEmptyView(emptyView.getView());

        loadMoreView = new ListViewLoadMoreView(this);
        loadMoreView.finishLoading();
        loadMoreView.attachTo(listView.getRefreshableView());

        // Only pull-down is enabled; further pages come from RaidersLoadMoreListener when the last
        // item becomes visible.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new TrendsAdapter(this, new ArrayList<Article>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RaidersItemClickListener(this));
        // The listener is kept in refreshListener so that the delayed first load and
        // RaidersEmptyListener can call onPullDownToRefresh directly.
        listView.setOnRefreshListener(refreshListener = new RaidersRefreshListener(this));
        listView.setOnLastItemVisibleListener(new RaidersLoadMoreListener(this));
        // After 300 ms the refresh header is shown and the pull-down handler is called in code, so
        // the first page loads without a user gesture.
        listView.postDelayed(() -> { listView.setRefreshing(); refreshListener.onPullDownToRefresh(listView); }, 300L);
    }

    /**
     * Sends PageSize and the current pageNumber to the list endpoint; for example, with pageNumber
     * 2 it asks for the second page.
     */
    final void requestPage() {
        List<ParamEntry> post = new ArrayList<>();
        post.add(new ParamEntry("PageSize", String.valueOf(pageSize)));
        post.add(new ParamEntry("PageNumber", String.valueOf(pageNumber)));
        presenter.startUpload(ApiEndpoints.getRaidersList(), post);
    }

    /**
     * 数据返回结果截取
     */
    @Override
    public void onResult(TaskState taskState, String result, int flag) {
        Log.i(className, result);
        // The refresh header, the empty view and the footer's loading state are all cleared on
        // every reply before success is checked, so none of them stays active after a failure.
        listView.onRefreshComplete();
        emptyView.hide();
        loadMoreView.finishLoading();
        if (handleState(taskState, result, true)) {
            ApiResponse<Article> response = JSONUtil.fromJson(result,
                    new RaidersListTypeToken(this));
            // An unparsable reply on page 1 clears the list and shows loaded_failed in the empty
            // view; on a later page it only shows a message and keeps the loaded items.
            if (response == null) {
                if (pageNumber == 1) {
                    adapter.setTrends(new ArrayList<Article>());
                    emptyView.showMessage(R.mipmap.ico_bq, R.string.loaded_failed, "");
                } else {
                    showMessage(R.string.loaded_failed, titleBar.getBottom());
                }
            } else {
                // Only stat 1 carries data; stat 0 shows the server's message; any other stat
                // leaves the screen as cleared above.
                switch (response.getStat()) {
                    case 1:
                        updateList(response.getData());
                        break;
                    case 0:
                        if (pageNumber == 1) {
                            adapter.setTrends(new ArrayList<Article>());
                            emptyView.showMessage(R.mipmap.ico_bq, response.getMsg(), "");
                        } else {
                            showMessage(response.getMsg(), titleBar.getBottom());
                        }
                        break;
                }
            }
        } else {
            // When handleState returns false, only a first-page request clears the list and shows
            // the result text in the empty view; later pages keep what is already shown.
            if (pageNumber == 1) {
                adapter.setTrends(new ArrayList<Article>());
                emptyView.showMessage(R.mipmap.ico_bq, result, "");
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trendst_index);
        ViewUtils.inject(this);

        String title = getIntent().getStringExtra("title");
        titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.raiders_default_title) : title);

        // The presenter must exist before initListView, since the listeners set up there call
        // requestPage, which uses it.
        presenter = new TaskLauncher(this, this);
        initListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
