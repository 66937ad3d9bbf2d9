/*
 * Pull-to-refresh listener for the statistics detail list. Pulling down calls the activity's
 * requestDetail to reload. Pulling up has an empty handler and sends no request.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class OrderStatisticsDetailRefreshListener implements PullToRefreshBase.OnRefreshListener2{
    OrderStatisticsDetailRefreshListener(OrderStatisticsDetailActivity activity){
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        this.activity.requestDetail();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    final OrderStatisticsDetailActivity activity;
}
