package tj.proj.org.aprojectemployee.activitys.trendst;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class RaidersLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
    final RaidersActivity activity;

    RaidersLoadMoreListener(RaidersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        // Requests only when hasMorePages() is true and nothing is loading. Calling startLoading
        // first makes repeat callbacks skip until onResult finishes loading.
        if (activity.loadMoreView.hasMorePages() && !activity.loadMoreView.isLoading()) {
            activity.loadMoreView.startLoading();
            activity.requestPage();
        }
    }
}
