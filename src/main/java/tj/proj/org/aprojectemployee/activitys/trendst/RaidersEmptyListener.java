/*
 * Lets the empty view's refresh action reload the article list: for whatOp 1537 it shows the
 * refresh header and runs the pull-down handler, which requests page 1. Every other code is
 * ignored.
 */
package tj.proj.org.aprojectemployee.activitys.trendst;

import tj.proj.org.aprojectemployee.uis.EmptyView;

class RaidersEmptyListener implements EmptyView.OnRefreshListener {
    final RaidersActivity activity;

    RaidersEmptyListener(RaidersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(int whatOp) {
        switch (whatOp) {
            case 1537:
                // Posting, even with no delay, runs the refresh on the list's message queue after
                // the current callback has returned.
                activity.listView.postDelayed(() -> { activity.listView.setRefreshing(); activity.refreshListener.onPullDownToRefresh(activity.listView); }, 0L);
                break;
            default:
                break;
        }
    }
}
