/*
 * Lets the empty view retry loading. For type 1537 it shows the refresh header and runs the same
 * page-1 reload as a pull-down, and any other type is ignored.
 */
package tj.proj.org.aprojectemployee.activitys.distribution;

import tj.proj.org.aprojectemployee.uis.EmptyView;

class OrderEmptyViewListener implements EmptyView.OnRefreshListener {
    final DistributionsOfOrderActivity activity;

    OrderEmptyViewListener(DistributionsOfOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(int type) {
        if (type == 1537) {
            activity.refreshListView.setRefreshing();
            activity.refreshListener.onPullDownToRefresh(activity.refreshListView);
        }
    }
}
