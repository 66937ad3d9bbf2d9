/*
 * Load-more callback for the statistics list. onLoadMore has an empty body, so reaching the footer
 * requests nothing here.
 */
package tj.proj.org.aprojectemployee.activitys.distribution;

import tj.proj.org.aprojectemployee.uis.ListViewLoadMoreView;

class StatisticsLoadMoreListener implements ListViewLoadMoreView.OnLoadMoreListener {
    final DistributionStatisticsActivity activity;

    StatisticsLoadMoreListener(DistributionStatisticsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
    }
}
