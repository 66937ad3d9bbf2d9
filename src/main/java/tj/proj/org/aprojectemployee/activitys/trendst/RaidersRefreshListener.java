/*
 * Starts a reload from page 1 when the list is pulled down and requests the current page when it
 * is pulled up; replies arrive in RaidersActivity.onResult.
 */
package tj.proj.org.aprojectemployee.activitys.trendst;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import tj.proj.org.aprojectemployee.R;

class RaidersRefreshListener extends Object implements PullToRefreshBase.OnRefreshListener2 {
    final RaidersActivity activity;

    RaidersRefreshListener(RaidersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The footer and pageNumber are reset before requestPage so the request asks for page 1;
        // the loading message appears only while the list is still empty.
        activity.loadMoreView.reset();
        activity.pageNumber = 1;
        if (activity.adapter.getCount() == 0)
            activity.emptyView.showMessage(R.string.loading_data);
        activity.requestPage();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The list's PULL_FROM_START mode disables pull-up, so this runs only if that mode
        // changes; it requests pageNumber as it currently stands.
        activity.requestPage();
    }
}
