/*
 * Maps pull gestures on the statistics list to page requests. Pull-down sets the activity's
 * pageNumber to 1 before requesting, so the first page reloads. Pull-up asks for whatever page
 * number is current.
 */
package tj.proj.org.aprojectemployee.activitys.distribution;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class StatisticsRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final DistributionStatisticsActivity activity;

    StatisticsRefreshListener(DistributionStatisticsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.pageNumber = 1;
        activity.requestPage();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.requestPage();
    }
}
