/*
 * Drives reloads of the statistics order list. A pull-down resets the load-more footer, sets
 * pageNumber back to 1, shows a loading message if the adapter is empty, then requests orders. A
 * pull-up requests with pageNumber unchanged.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import tj.proj.org.aprojectemployee.R;

class OrderStatisticsRefreshListener implements PullToRefreshBase.OnRefreshListener2
{
    OrderStatisticsRefreshListener(OrderStatisticsActivity activity){
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        this.activity.loadMoreView.reset();

        this.activity.pageNumber = 1;
        // Only an empty list gets the loading message; rows already shown stay visible while the
        // refresh runs.
        if (this.activity.adapter.getCount() == 0) {
            this.activity.emptyView.showMessage(R.string.loading_data);
        }

        activity.requestOrders();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        activity.requestOrders();
    }

    final OrderStatisticsActivity activity;
}
