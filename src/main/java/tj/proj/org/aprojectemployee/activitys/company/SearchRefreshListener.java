/*
 * Handles both pull gestures of the company search list and reaches into the owning activity's
 * shared state (page number, load-more view, adapter, handler). A pull-down restarts at page 1
 * and, when online, starts the location service. A pull-up requests the next page directly. When
 * offline, both post an error task to the activity's handler after 300 ms.
 */
package tj.proj.org.aprojectemployee.activitys.company;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import tj.proj.org.aprojectemployee.R;

class SearchRefreshListener implements PullToRefreshBase.OnRefreshListener2 {
    final CompanySearchActivity activity;

    SearchRefreshListener(CompanySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The load-more footer and the page number are reset before the online check, so a new
        // first page is expected even when offline.
        activity.loadMoreView.reset();
        activity.pageNumber = 1;
        if (activity.isOnline()) {
            if (activity.adapter.getCount() == 0) {
                // The loading message appears only when the list is empty, so an existing list
                // stays visible during the refresh.
                activity.emptyView.showMessage(R.string.loading_data);
            }
            activity.startLocationService();
        } else {
            activity.handler.postDelayed(new NetworkErrorTask(this), 300L);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (activity.isOnline()) {
            // Unlike pull-down, this does not reset the page number and does not go through the
            // location service.
            activity.requestCompanyList();
        } else {
            activity.handler.postDelayed(new NetworkErrorToastTask(this), 300L);
        }
    }
}
