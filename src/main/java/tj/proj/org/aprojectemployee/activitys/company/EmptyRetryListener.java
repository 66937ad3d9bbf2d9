/*
 * Retries the company search when the empty view reports state 1537. It shows the list's refresh
 * indicator and runs the activity's pull-down refresh, which restarts at page 1.
 */
package tj.proj.org.aprojectemployee.activitys.company;

import tj.proj.org.aprojectemployee.uis.EmptyView;

class EmptyRetryListener implements EmptyView.OnRefreshListener {
    final CompanySearchActivity activity;

    EmptyRetryListener(CompanySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(int state) {
        // Any other state is ignored. A delay of 0 still defers the work to a later pass of the
        // main message queue.
        if (state == 1537)
            activity.listView.postDelayed(() -> { activity.listView.setRefreshing(); activity.refreshListener.onPullDownToRefresh(activity.listView); }, 0L);
    }
}
