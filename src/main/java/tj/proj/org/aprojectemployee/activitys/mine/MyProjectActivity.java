/*
 * Lists projects page by page in a pull-to-refresh list, in one of two modes chosen by the
 * availableProject extra. In normal mode, local rows are shown first and each server page is saved
 * back to the local store. In choose mode, nothing is loaded from or saved to the local store, and
 * the request goes to the order endpoint with the caller's companyId. onResult parses each reply
 * and hands rows to showProjects, which binds them and advances pageNumber. Results from the
 * new-project screen, an opened project and a third child screen update the list or close this
 * one.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import tj.proj.org.aprojectemployee.adapter.ProjectListAdapter;
import tj.proj.org.aprojectemployee.database.impl.IProjectImpl;
import tj.proj.org.aprojectemployee.model.ProjectListItem;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.uis.EmptyView;
import tj.proj.org.aprojectemployee.uis.ListViewLoadMoreView;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.model.ArrayResponse;

/**
 * 我的项目 / 选择项目
 */
public class MyProjectActivity extends CommonActivity implements ResultListener {

    @ViewInject(R.id.title_bar)
    private View titleBar;
    @ViewInject(R.id.common_title)
    private TextView titleView;
    @ViewInject(R.id.activity_project_listview)
    PullToRefreshListView projectListView;

    EmptyView emptyView;
    ListViewLoadMoreView loadMoreView;
    /**
     * Row read by onActivityResult for request code 2, so it must be set before that result
     * arrives.
     */
    ProjectListItem project;
    ProjectListAdapter projectAdapter;
    MyProjectRefreshListener refreshListener;
    int pageNumber = 1; //当前页的页面编号

    private TaskLauncher requester;
    private IProjectImpl projectDao;

    /**
     * True when started to pick a project; fixed in onCreate before any view setup.
     */
    boolean isChooseMode;

    @OnClick({R.id.common_back_icon, R.id.activity_project_btn_new})
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_icon:
                finish();
                break;
            case R.id.activity_project_btn_new:
                Intent newProject = new Intent(this, NewProjectActivity.class);
                startActivityForResult(newProject, 1);
                break;
        }
    }

    /**
     * 作用于MyProjectActivity这个类的，把 List<ProjectListItem> result 信息
     * 添加到界面上的方法
     *
     * @param result
     */

    private void showProjects(List<ProjectListItem> result) {
        // Lets the load-more footer compare the page's row count with pageSize to judge whether
        // more pages may follow.
        loadMoreView.updateEndState(result.size(), pageSize);
        if (pageNumber == 1) {
            String time = String.format(getString(R.string.last_refresh_time), DateUtil2.formatTime(System.currentTimeMillis()));
            projectListView.getLoadingLayoutProxy().setLastUpdatedLabel(time);
        }
        if (result.size() == 0) {
            if (pageNumber == 1) {
                projectAdapter.setItems(new ArrayList<ProjectListItem>());
                emptyView.showMessage(R.mipmap.ico_bq, R.string.no_data, "");
                // An empty first page also clears the local project store, so stale rows do not
                // come back on the next start.
                deleteLocalProjects();
            } else {
                showMessage(R.string.no_more_data, titleBar.getBottom());
            }
        } else {
            if (pageNumber == 1) {
                projectAdapter.setItems(result);
            } else {
                projectAdapter.addItems(result);
            }

            pageNumber++; //更新页面编号。如果再次请求数据，就请求下一页面了
        }
    }
    
    private List<ProjectListItem> loadLocalProjects() {
        List<ProjectListItem> projects = null;
        if (!isChooseMode) { //只有是“我的项目”的时候，才需要从本地数据库查询
            projects = projectDao.loadProjects();
        }
        // A null from the store, or choose mode, gives an empty list, so the adapter is never
        // built with null.
        return projects == null ? new ArrayList<ProjectListItem>() : projects;
    }

    private boolean deleteLocalProjects() {
        return projectDao.deleteProjects();
    }

    private void initViews() {
        emptyView = new EmptyView(this);
        emptyView.setListener(new MyProjectEmptyViewListener(this));
        projectListView.setEmptyView(emptyView.getView());

        loadMoreView = new ListViewLoadMoreView(this);
        loadMoreView.finishLoading();
        loadMoreView.attachTo(projectListView.getRefreshableView());//加载到列表View

        projectListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // In normal mode the adapter starts with the local rows; in choose mode it starts empty.
        projectAdapter = new ProjectListAdapter(this, loadLocalProjects());

        projectListView.setAdapter(projectAdapter);
        projectListView.setOnItemClickListener(new MyProjectItemClickListener(this));
        projectListView.setOnRefreshListener(refreshListener = new MyProjectRefreshListener(this));
        projectListView.setOnLastItemVisibleListener(new MyProjectLoadMoreListener(this));
    }

    final void requestProjects() {
        Log.i(className, "run getDataFromServer(boolean isAuto), page=" + pageNumber);
        List<ParamEntry> params = new ArrayList<ParamEntry>();
        params.add(new ParamEntry("PageSize", String.valueOf(pageSize)));
        params.add(new ParamEntry("PageNumber", String.valueOf(pageNumber)));
        if (isChooseMode) { //如果是选择项目，必须传公司id
            String companyId = getIntent().getStringExtra("companyId");
            params.add(new ParamEntry("CompanyId", companyId));
            // Both modes send the same paging fields but call different endpoints.
            requester.startUpload(ApiEndpoints.getProjectsForOrder(), params);
        } else {
            requester.startUpload(ApiEndpoints.getMyProjects(), params);
        }
    }

    @Override
    public void onResult(TaskState state, String message, int postCode) {
        Log.i(className, message);

        projectListView.onRefreshComplete();
        emptyView.hide();
        loadMoreView.finishLoading();
        //判断网络是否异常
        if (!handleState(state, message, false)) {
            // A failure fills the empty view only when nothing is shown, but always adds a banner
            // under the title bar.
            if (pageNumber == 1 && projectAdapter.getCount() == 0) {
                emptyView.showMessage(R.mipmap.ico_bq, message, "");
            }
            showMessage(message, titleBar.getBottom());
        } else {

            //转成完整类
            ArrayResponse<ProjectListItem> result = JSONUtil.fromJson(message, new MyProjectListType(this));

            // A null here means the body could not be parsed into an ArrayResponse.
            if (result == null) {
                if (pageNumber == 1 && projectAdapter.getCount() == 0) {
                    emptyView.showMessage(R.mipmap.ico_bq, R.string.network_exception, "");
                } else {
                    showMessage(R.string.network_exception, titleBar.getBottom());
                }
            } else {
                switch (result.getStat()) {
                    case 0:
                        if (pageNumber == 1 && projectAdapter.getCount() == 0) {
                            emptyView.showMessage(R.mipmap.ico_bq, result.getMsg(), "");
                        } else {
                            showMessage(result.getMsg(), titleBar.getBottom());
                        }
                        break;
                    case 1:
                        //解析日期
                        List<ProjectListItem> projects = DateUtil2.toList(result.getData());

                        // Rows are bound first and then saved directly in this call, only in
                        // normal mode, so rows fetched for choosing never enter the local store.
                        showProjects(projects);
                        if (!isChooseMode) {
                            projectDao.saveProjects(projects);
                        }

                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every case needs RESULT_OK; a cancelled child screen changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Log.i(className, "收到了返回的数据");
                    // Case 1 is the new-project screen. It must return the created item under
                    // "project", and that item is added to the adapter.
                    ProjectListItem newProject = (ProjectListItem) data.getSerializableExtra("project");
                    projectAdapter.addItem(newProject);
                    break;
                case 2:
                    Log.i(className, project.toString());
                    // Case 2 returns from an opened project. With no data the list just redraws;
                    // operation 1 removes the row; any other operation value redraws in place.
                    if (data == null) {
                        projectAdapter.notifyDataSetChanged();
                    } else {
                        int operation = data.getIntExtra("operation", 0);
                        if (operation == 1) {
                            projectAdapter.removeItem(project);
                            if (projectAdapter.getCount() == 0) {
                                emptyView.showMessage(R.mipmap.ico_bq, R.string.myProject_no_project);
                            }
                        } else {
                            projectAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 3:
                    // Case 3 passes success up to this activity's caller and closes it.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_project);
        ViewUtils.inject(this);

        projectDao = new IProjectImpl(this);
        requester = new TaskLauncher(this, this);

        // Must be read before initViews, because loadLocalProjects checks it to decide whether to
        // load local rows.
        isChooseMode = getIntent().getBooleanExtra("availableProject", false);
        //判断是我的项目还是项目选择
        titleView.setText(isChooseMode ? R.string.myProject_choose_project : R.string.mine_my_projects);

        initViews();

        // The selected id is -1 when no projectId extra was passed.
        projectAdapter.setSelectedId(getIntent().getIntExtra("projectId", -1));
        // Rows are editable only in choose mode.
        projectAdapter.setEditable(isChooseMode);

        // After 300 ms the header enters refreshing state and the refresh listener is called
        // directly, loading the first page.
        projectListView.postDelayed(() -> { projectListView.setRefreshing(); refreshListener.onPullDownToRefresh(projectListView); }, 300L);//自动刷新
    }
}
