/*
 * Pull-to-refresh handler for MessageFragment. Pull-down reloads from page 1, and pull-up fetches
 * the page that pageNumber points to. EmptyViewListener and AdapterCallback also call it to start
 * a first-page reload.
 */
package tj.proj.org.aprojectemployee.fragments;

import android.os.Message;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import tj.proj.org.aprojectemployee.R;

class RefreshListener2 implements PullToRefreshBase.OnRefreshListener2 {
    final MessageFragment f;

    RefreshListener2(MessageFragment f) {
        this.f = f;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Load-more state and pageNumber are reset before requestPage, which reads pageNumber when
        // it builds the request.
        f.loadMoreView.reset();
        f.pageNumber = 1;
        f.requestPage();
        // The loading text appears only when the list is empty; otherwise the spinner alone shows
        // progress.
        if (f.adapter.getCount() == 0) {
            f.emptyView.showMessage(R.string.loading_data);
        }

        if (f.callback != null) {
            Message msg = Message.obtain();
            msg.what = 2;
            // Tells the host activity with what = 2, arg1 = -1; read-all later sends arg1 = 0.
            msg.arg1 = -1;
            f.callback.handleUiMessage(msg);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // No reset here: pageNumber already points past the last page received.
        f.requestPage();
    }
}
