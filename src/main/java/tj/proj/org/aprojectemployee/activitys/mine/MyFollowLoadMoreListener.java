/*
 * Fetches the next page of followed suppliers when the last list item becomes visible.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class MyFollowLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
    final MyFollowActivity activity;

    MyFollowLoadMoreListener(MyFollowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        // Both checks stop repeated last-item callbacks from starting a request while one is
        // loading or after the final page.
        if (activity.loadMoreView.hasMorePages() && !activity.loadMoreView.isLoading()) {
            activity.loadMoreView.startLoading();
            activity.requestFollowList();
        }
    }
}
