/*
 * Loads the next page of the order list when its last row scrolls into view. It starts a request
 * only when the load-more view reports more pages and no load in progress.
 */
package tj.proj.org.aprojectemployee.activitys.distribution;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * <p/>
 * Description:列表滑到底部时加载更多数据的监听器.
 */
class RefreshListener implements PullToRefreshBase.OnLastItemVisibleListener {
    final DistributionsOfOrderActivity activity;

    RefreshListener(DistributionsOfOrderActivity distributionsOfOrderActivity) {
        activity = distributionsOfOrderActivity;
    }

    @Override
    public void onLastItemVisible() {
        if (activity.loadMoreView.hasMorePages() && !activity.loadMoreView.isLoading()) {
            activity.loadMoreView.startLoading();
            activity.requestOrders();
        }
    }
}
