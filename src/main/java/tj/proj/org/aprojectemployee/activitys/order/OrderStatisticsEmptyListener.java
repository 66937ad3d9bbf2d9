package tj.proj.org.aprojectemployee.activitys.order;

import tj.proj.org.aprojectemployee.uis.EmptyView;

/**
 * Reacts only to refresh id 1537 and reloads from page 0. Other ids are ignored.
 */
class OrderStatisticsEmptyListener implements EmptyView.OnRefreshListener{

    OrderStatisticsEmptyListener(OrderStatisticsActivity activity){
        this.activity = activity;
    }

    @Override
    public void onRefresh(int which) {
        if (which == 1537) {
            activity.listView.loadPage(0L);
        }
    }

    final OrderStatisticsActivity activity;
}
