/*
 * Refresh handler for the empty view in MyFollowActivity. Only error type 1537 reacts: it shows
 * the follow list's refreshing state and runs the activity's pull-down refresh handler. Every
 * other type is ignored.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import tj.proj.org.aprojectemployee.uis.EmptyView;

class MyFollowEmptyListener implements EmptyView.OnRefreshListener {
    final MyFollowActivity activity;

    MyFollowEmptyListener(MyFollowActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onRefresh(int errorType) {
        if (errorType == 1537) {
            // Posting with a zero delay defers both calls until the list view's current UI work
            // has finished.
            activity.followListView.postDelayed(() -> { activity.followListView.setRefreshing(); activity.refreshListener.onPullDownToRefresh(activity.followListView); }, 0L);
        }
    }
}
