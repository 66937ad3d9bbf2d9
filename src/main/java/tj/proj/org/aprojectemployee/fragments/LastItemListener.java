/*
 * Loads the next page of messages when the list is scrolled to its last item.
 */
package tj.proj.org.aprojectemployee.fragments;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class LastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {
    final MessageFragment f;

    LastItemListener(MessageFragment f) {
        this.f = f;
    }

    @Override
    public void onLastItemVisible() {
        // Both checks stop duplicate requests: none while one is in flight, and none once the last
        // page is reached.
        if (f.loadMoreView.hasMorePages() && !f.loadMoreView.isLoading()) {
            // Loading is marked before the request so later scroll events are skipped;
            // MessageFragment.onResult clears it with finishLoading.
            f.loadMoreView.startLoading();
            f.requestPage();
        }
    }
}
