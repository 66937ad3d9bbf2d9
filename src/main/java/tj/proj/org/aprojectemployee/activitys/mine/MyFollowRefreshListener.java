/*
 * Drives MyFollowActivity's pull-to-refresh. Pulling down restarts paging at page 1, and pulling
 * up asks for the next page.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import tj.proj.org.aprojectemployee.R;

class MyFollowRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
    final MyFollowActivity activity;

    MyFollowRefreshListener(MyFollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Paging state goes back to its start before any request is made, so the reload fetches
        // page 1.
        activity.loadMoreView.reset();
        activity.pageNumber = 1;

        // The loading message shows only when the list is empty, so existing rows stay visible
        // during a reload.
        if (activity.followAdapter.getCount() == 0) {
            activity.emptyView.showMessage(R.string.loading_data);
        }

        // Here the reload goes through startLocationService, while onPullUpToRefresh calls requestFollowList
        // directly.
        activity.startLocationService();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        activity.requestFollowList();
    }
}
