/*
 * Shows the user's followed suppliers in a pull-to-refresh list, first from the local store and
 * then from the server, page by page. A server request needs a location: onMessage copies the
 * session location when it arrives, and requestFollowList then sends the user id, coordinates and
 * paging fields. Each reply goes through onResult, which parses it. On success it starts a
 * FollowSaveTask to write the page to the local store while showFollowList binds it and advances
 * pageNumber. When a screen opened with request code 1 returns, the selected row is dropped if the
 * local store no longer holds it.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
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
import tj.proj.org.aprojectemployee.adapter.CompanyListAdapter;
import tj.proj.org.aprojectemployee.database.impl.IFollowImpl;
import tj.proj.org.aprojectemployee.model.LocationInfo;
import tj.proj.org.aprojectemployee.model.Supplier;
import tj.proj.org.aprojectemployee.model.User;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.broadcast.MessageListener;
import tj.proj.org.aprojectemployee.services.AutoLocationService;
import tj.proj.org.aprojectemployee.uis.EmptyView;
import tj.proj.org.aprojectemployee.uis.ListViewLoadMoreView;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.model.ArrayResponse;

/**
 * 我的关注:
 * <p>
 * 联网获取关注数据并加载到列表，更新下拉刷新时间，关注变更后刷新，本地存储与查询
 * </p>
 */
public class MyFollowActivity extends CommonActivity implements ResultListener, MessageListener {

    @ViewInject(R.id.title_bar)
    private View titleBar;
    @ViewInject(R.id.common_title)
    private TextView titleView;
    @ViewInject(R.id.activity_my_follow_listview)
    PullToRefreshListView followListView;

    EmptyView emptyView;
    ListViewLoadMoreView loadMoreView;
    CompanyListAdapter followAdapter;
    MyFollowRefreshListener refreshListener;
    
    /**
     * 1-based page to ask for next. showFollowList advances it only after a non-empty page, so
     * after a first page of rows it is 2 and reaching the list end asks for page 2. Checks of
     * pageNumber == 1 elsewhere mean the first page is being shown.
     */
    int pageNumber = 1;
    int pageStart = 1;

    private TaskLauncher requester;
    private IFollowImpl followDao;
    private FollowSaveTask saveTask;

    /**
     * Row read by onActivityResult for request code 1, so it must be set before that result
     * arrives.
     */
    Supplier selectedItem;

    /**
     * Stays null until a location message arrives, and requestFollowList sends nothing while it is
     * null.
     */
    private LocationInfo location;

    @OnClick({R.id.common_back_icon})
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_icon:
                finish();
                break;
        }
    }

    private void showFollowList(List<Supplier> result) {
        // Lets the load-more footer compare the page's row count with pageSize to judge whether
        // more pages may follow.
        loadMoreView.updateEndState(result.size(), pageSize);
        // Only a first-page load stamps the pull header with the current refresh time.
        if(pageNumber == 1) {
            String time = String.format(getString(R.string.last_refresh_time), DateUtil2.formatTime(System.currentTimeMillis()));
            followListView.getLoadingLayoutProxy().setLastUpdatedLabel(time);
        }
        // An empty first page clears the adapter, shows the empty view and deletes every locally
        // stored follow through deleteLocalFollows(), so rows cached earlier do not reappear on the next
        // start. An empty later page keeps the shown rows and only shows a message.
        if (result.size() == 0) {
            if(pageNumber == 1){
                followAdapter.setCompanies(new ArrayList<Supplier>());
                emptyView.showMessage(R.mipmap.ico_bq, R.string.no_data, "");
                deleteLocalFollows();
            } else {
                showMessage(R.string.no_more_data, titleBar.getBottom());
            }
        } else {
            if(pageNumber == 1) {
                followAdapter.setCompanies(result);
            } else {
                followAdapter.addCompanies(result);
            }
            // Advanced only when rows came back, so an empty page is asked for again on the next
            // load.
            pageNumber++;
        }
    }

    private List<Supplier> loadLocalFollows() {
        List<Supplier> follows = followDao.getAll();
        // A null from the store becomes an empty list, so the adapter is never built with null.
        return follows == null ? new ArrayList<Supplier>() : follows;
    }

    private boolean deleteLocalFollows() {
        return followDao.deleteAll();
    }

    private void initViews() {
        emptyView = new EmptyView(this);
        emptyView.setListener(new MyFollowEmptyListener(this));
        followListView.setEmptyView(emptyView.getView());
        loadMoreView = new ListViewLoadMoreView(this);
        loadMoreView.finishLoading();
        loadMoreView.attachTo(followListView.getRefreshableView());
        followListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // Local rows fill the adapter first, so the list has content before the delayed refresh
        // returns.
        followAdapter = new CompanyListAdapter(this, loadLocalFollows(), 70);
        followListView.setAdapter(followAdapter);

        followListView.setOnItemClickListener(new MyFollowItemClickListener(this));

        followListView.setOnRefreshListener(refreshListener = new MyFollowRefreshListener(this));
        followListView.setOnLastItemVisibleListener(new MyFollowLoadMoreListener(this));
    }

    final void startLocationService() {
        Intent service = new Intent(this, AutoLocationService.class);
        // Starts the location service for a one-shot fix, passing a caller code under the
        // RequestActivity key.
        service.putExtra("RequestActivity", 260);
        service.setAction("intent_action_start_once_location");
        startService(service);
    }

    final void requestFollowList() {
        // Without a location this does nothing, so a refresh before the first location message
        // sends no request.
        if(location != null) {
            User user = application.getCurrentUser();
            List<ParamEntry> params = new ArrayList<ParamEntry> ();
            params.add(new ParamEntry("Id", user.getId()));
            params.add(new ParamEntry("Longitude", String.valueOf(location.getLongitude())));
            params.add(new ParamEntry("Latitude", String.valueOf(location.getLatitude())));
            params.add(new ParamEntry("PageSize", String.valueOf(pageSize)));
            // PageNumber is the page that showFollowList will later bind and then advance past.
            params.add(new ParamEntry("PageNumber", String.valueOf(pageNumber)));
            requester.startUpload(ApiEndpoints.getMyFollows(), params);
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 0: //定位失败
                // Ends the spinner. On the first page the failure goes to the empty view; on later
                // pages it only gets a toast.
                this.followListView.onRefreshComplete();
                if(pageNumber == 1) {
                    emptyView.showMessage(R.mipmap.ico_bq, R.string.locate_failure);
                } else {
                    showToast(R.string.locate_failure);
                }
                break;
            case 1:
                // Copies the coordinates into a fresh LocationInfo, so later changes to the
                // session object do not move this activity's location. The adapter gets the copy,
                // then the current page is requested.
                LocationInfo baseLocation = (LocationInfo) application.getSessionData("location_data");
                location = new LocationInfo();
                location.setLongitude(baseLocation.getLongitude());
                location.setLatitude(baseLocation.getLatitude());
                followAdapter.setUserLocation(location);
                requestFollowList();
                break;
        }
    }

    @Override
    public void onResult(TaskState state, String message, int requestCode) {
        Log.i(className, message);
        // Every result, good or bad, first ends the refresh spinner, hides the empty view and
        // resets the load-more footer.
        followListView.onRefreshComplete();
        emptyView.hide();
        loadMoreView.finishLoading();

        if (!handleState(state, message, true)) {
            // On failure this method adds the message only when nothing is on screen yet. With
            // rows shown, it adds nothing.
            if(pageNumber == 1 && followAdapter.getCount() == 0) {
                emptyView.showMessage(R.mipmap.ico_bq, message, "");
            }
        } else {
            ArrayResponse<Supplier> result = JSONUtil.fromJson(message, new MyFollowListType(this));
            // A null here means the body could not be parsed into an ArrayResponse.
            if(result == null) {
                if(pageNumber == 1 && followAdapter.getCount() == 0) {
                    emptyView.showMessage(R.mipmap.ico_bq, R.string.network_exception, "");
                } else {
                    showMessage(R.string.network_exception, titleBar.getBottom());
                }
            } else {
                switch (result.getStat()) {
                    // Stat 0 carries a server message. It goes to the empty view when the first
                    // page has no rows, and otherwise to a banner under the title bar.
                    case 0:
                        if(pageNumber == 1 && followAdapter.getCount() == 0) {
                            emptyView.showMessage(R.mipmap.ico_bq, result.getMsg(), "");
                        } else {
                            showMessage(result.getMsg(), titleBar.getBottom());
                        }
                        break;
                    case 1:
                        List<Supplier> follows = DateUtil2.toList(result.getData());
                        // A save still marked running is asked to stop before the new page is
                        // saved, so two saves are not left writing at once.
                        if(saveTask != null && saveTask.isRunning()) {
                            saveTask.cancel(true);
                        }
                        saveTask = new FollowSaveTask();
                        saveTask.execute(follows);
                        // The save starts before the list is bound, and both use the same follows
                        // list.
                        showFollowList(follows);
                        break;
                }
            }
        }
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns from a screen that may change the follow. A findId result of -1
        // means the local store no longer holds selectedItem, so its row is removed, and if it was
        // the last row the empty view says so.
        if (requestCode == 1
                && followDao.findId(String.valueOf(selectedItem.getId()), null) == -1) {
            followAdapter.removeCompany(selectedItem);
            if(followAdapter.getCount() == 0) {
                emptyView.showMessage(R.mipmap.ico_bq, R.string.myFollow_no_attention, "");
            }
        }
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow);
        // Views are injected before initViews and the title use them. The registration with
        // the broadcast manager is undone in onDestroy.
        ViewUtils.inject(this);
        application.getBroadcastManager().addListener(this);
        titleView.setText(R.string.mine_my_attentions);
        requester = new TaskLauncher(this, this);
        followDao = new IFollowImpl(this);
        initViews();
        // After 300 ms the header is put into refreshing state and the refresh listener is called
        // directly, the same path a manual pull takes.
        followListView.postDelayed(() -> { followListView.setRefreshing(); refreshListener.onPullDownToRefresh(followListView); }, 300L);
    }

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.getBroadcastManager().removeListener(this);
    }

    /**
     * 在后台把关注列表存入本地数据库
     */
    private class FollowSaveTask extends AsyncTask<List<Supplier>, Void, Boolean> {
        /**
         * Set true in doInBackground and false in onPostExecute; onResult reads it to decide
         * whether to cancel.
         */
        private boolean running = false;

        @Override
        protected Boolean doInBackground(List<Supplier>... follows) {
            running = true;
            // Only the first list argument is saved; execute is called here with one list.
            followDao.saveAll(follows[0]);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            running = false;
            super.onPostExecute(aBoolean);
        }

        public boolean isRunning() {
            return running;
        }
    }
}
