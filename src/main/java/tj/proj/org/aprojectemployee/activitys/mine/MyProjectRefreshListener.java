/*
 * Drives MyProjectActivity's pull-to-refresh. Both directions call requestProjects directly, and
 * pull-down first resets paging to page 1.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import tj.proj.org.aprojectemployee.R;

class MyProjectRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
    final MyProjectActivity activity;

    MyProjectRefreshListener(MyProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        activity.loadMoreView.reset();
        activity.pageNumber = 1;

        // The loading message appears only for an empty list, so a reload keeps existing rows on
        // screen.
        if (activity.projectAdapter.getCount() == 0) {
            activity.emptyView.showMessage(R.string.loading_data);
        }

        activity.requestProjects();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        activity.requestProjects();
    }
}
