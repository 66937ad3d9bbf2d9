/*
 * Requests the next page of projects when the last list item becomes visible.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class MyProjectLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
    final MyProjectActivity activity;

    MyProjectLoadMoreListener(MyProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        // This skips the request when no pages remain or one is already loading, so repeated
        // callbacks send nothing extra.
        if (activity.loadMoreView.hasMorePages() && !activity.loadMoreView.isLoading()) {
            activity.loadMoreView.startLoading();
            activity.requestProjects();
        }
    }
}
