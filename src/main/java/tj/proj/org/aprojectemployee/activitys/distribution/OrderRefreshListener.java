/*
 * Turns pull gestures into page requests for DistributionsOfOrderActivity. Pull-down restarts from
 * page 1, resets the footer and shows a loading message only while the list is empty. Pull-up
 * requests the current pageNumber, which showOrderList has already moved past the last loaded
 * page.
 */
package tj.proj.org.aprojectemployee.activitys.distribution;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import tj.proj.org.aprojectemployee.R;

class OrderRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final DistributionsOfOrderActivity activity;

    OrderRefreshListener(DistributionsOfOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.loadMoreView.reset();
        activity.pageNumber = 1;
        if (activity.adapter.getCount() == 0) {
            activity.emptyView.showMessage(R.string.loading_data);
        }
        activity.requestOrders();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.requestOrders();
    }
}
