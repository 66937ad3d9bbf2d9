/*
 * When the search box is cleared, resets the search to page 1 with an empty keyword and reloads
 * the list through the pull-down refresh path.
 */
package tj.proj.org.aprojectemployee.activitys.company;

import tj.proj.org.aprojectemployee.views.EditTextWithTextWatcher;

class SearchClearListener implements EditTextWithTextWatcher.OnClearListener {
    final CompanySearchActivity activity;

    SearchClearListener(CompanySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClear() {
        activity.pageNumber = 1;
        activity.keyword = "";
        // Runs after onClear returns, so the page and keyword reset above are already in place
        // when the refresh reads them.
        activity.listView.postDelayed(() -> { activity.listView.setRefreshing(); activity.refreshListener.onPullDownToRefresh(activity.listView); }, 0L);
    }
}
