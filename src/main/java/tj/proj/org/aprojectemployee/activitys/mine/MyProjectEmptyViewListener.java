/*
 * Lets MyProjectActivity's empty view trigger a reload. Only msgId 1537 sets the list refreshing
 * and runs the pull-down refresh.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import tj.proj.org.aprojectemployee.uis.EmptyView;

class MyProjectEmptyViewListener implements EmptyView.OnRefreshListener {
    final MyProjectActivity activity;

    MyProjectEmptyViewListener(MyProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(int msgId) {
        if (msgId == 1537) {
            // Posting with zero delay runs the refresh on a later pass of the view's message
            // queue, outside this callback.
            activity.projectListView.postDelayed(() -> { activity.projectListView.setRefreshing(); activity.refreshListener.onPullDownToRefresh(activity.projectListView); }, 0L);
        }
    }
}
