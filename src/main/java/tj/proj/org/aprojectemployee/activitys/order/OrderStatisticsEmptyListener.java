package tj.proj.org.aprojectemployee.activitys.order;

import tj.proj.org.aprojectemployee.uis.EmptyView;

/**
 * Reacts only to refresh id 1537 and reloads from page 1 as a pull-down does. Other ids are
 * ignored.
 */
class OrderStatisticsEmptyListener implements EmptyView.OnRefreshListener{

    OrderStatisticsEmptyListener(OrderStatisticsActivity activity){
        this.activity = activity;
    }

    @Override
    public void onRefresh(int which) {
        if (which == 1537) {
            activity.listView.setRefreshing();
            activity.refreshListener.onPullDownToRefresh(activity.listView);
        }
    }

    final OrderStatisticsActivity activity;
}
