/*
 * When the list's last row becomes visible, the next page is requested only if loadMoreView
 * reports more pages and no load running. startLoading is called before requestOrders so that the
 * isLoading check can refuse a second trigger.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class OrderStatisticsLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener{

    OrderStatisticsLoadMoreListener(OrderStatisticsActivity activity){
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        if (this.activity.loadMoreView.hasMorePages() && !this.activity.loadMoreView.isLoading()) {
            this.activity.loadMoreView.startLoading();

            this.activity.requestOrders();
        }
    }

    final OrderStatisticsActivity activity;
}
