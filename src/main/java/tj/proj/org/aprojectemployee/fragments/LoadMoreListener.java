/*
 * Loads the next page of orders when the last list item becomes visible. Nothing happens when the
 * adapter's view mode is 257, when no more pages remain or while a load is running; otherwise the
 * footer is set to loading before requestOrders is called.
 */
package tj.proj.org.aprojectemployee.fragments;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class LoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
	final OrderFragment fragment;
	LoadMoreListener(OrderFragment orderFragment) {
		this.fragment = orderFragment;
	}

	public void onLastItemVisible() {
		if(this.fragment.orderAdapter.getViewMode() == 257){
			return;
		}
		if ((this.fragment.loadMoreView.hasMorePages()) && (!this.fragment.loadMoreView.isLoading())){
			this.fragment.loadMoreView.startLoading();
			this.fragment.requestOrders();
		}
	}
}
