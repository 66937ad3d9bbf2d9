/*
 * Pull-to-refresh handler for OrderFragment's list. Pulling down resets the load-more footer, goes
 * back to page 1 and, if the list is empty, shows a loading message before requesting orders.
 * Pulling up requests orders with the page number unchanged.
 */
package tj.proj.org.aprojectemployee.fragments;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import tj.proj.org.aprojectemployee.R;

class RefreshListener implements PullToRefreshBase.OnRefreshListener2 {
	final OrderFragment fragment;
	RefreshListener(OrderFragment orderFragment) {
		this.fragment = orderFragment;
	}
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		this.fragment.loadMoreView.reset();
		this.fragment.pageNumber = 1;
		if (this.fragment.orderAdapter.getCount() == 0) {
			this.fragment.emptyView.showMessage(R.string.loading_data);
		}
		this.fragment.requestOrders();
	}

	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		this.fragment.requestOrders();
	}
}
