/*
 * Lets the empty view's refresh action reload MessageFragment's first page through the same
 * pull-down path used by the list.
 */
package tj.proj.org.aprojectemployee.fragments;

import tj.proj.org.aprojectemployee.uis.EmptyView;

class EmptyViewListener implements EmptyView.OnRefreshListener {
    final MessageFragment f;

    EmptyViewListener(MessageFragment f) {
        this.f = f;
    }

    @Override
    public void onRefresh(int type) {
        // Only type 1537 starts a refresh; every other type is ignored.
        if (type == 1537) {
            // setRefreshing shows the spinner, and the direct call runs the first-page request
            // that a real pull would start.
            f.pullListView.postDelayed(() -> { f.pullListView.setRefreshing(); f.refreshListener.onPullDownToRefresh(f.pullListView); }, 0L);
        }
    }
}
