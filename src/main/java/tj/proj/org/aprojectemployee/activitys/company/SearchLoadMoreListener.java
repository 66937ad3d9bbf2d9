package tj.proj.org.aprojectemployee.activitys.company;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class SearchLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
    final CompanySearchActivity activity;

    SearchLoadMoreListener(CompanySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        // Requests more only when hasMorePages() is true and isLoading() is false. startLoading()
        // runs before the request is sent.
        if (activity.loadMoreView.hasMorePages() && !activity.loadMoreView.isLoading()) {
            activity.loadMoreView.startLoading();
            activity.requestCompanyList();
        }
    }
}
