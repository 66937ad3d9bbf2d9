/*
 * Footer for a ListView that shows either a progress indicator or a tap-to-load message, and
 * tracks paging state. attachTo adds the footer. The caller calls startLoading before a fetch,
 * finishLoading after it, and updateEndState with the fetched count and page size, so that
 * isLoading and hasMorePages can decide whether to ask for the next page. Tapping the message area
 * shows the progress layout and calls OnLoadMoreListener.onLoadMore, at most once per second.
 */
package tj.proj.org.aprojectemployee.uis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import tj.proj.org.aprojectemployee.R;

/**
 * 自定View：为ListView提供加载更多功能。<br/>
 */
public class ListViewLoadMoreView implements View.OnClickListener {
	private View footerView;
	private ListView listView;
	private LinearLayout progressLayout, messageLayout;
	private TextView loadMoreText, loadingText;
	private OnLoadMoreListener loadMoreListener;

	private int itemCount = 0;
	private long lastClickTime = 0;
	private boolean loading = false;
	private boolean morePages = false;

	public ListViewLoadMoreView(Context context) {
		footerView = LayoutInflater.from(context)
				.inflate(R.layout.loadmore_footerview_layout, null);

		progressLayout = ((LinearLayout) footerView
				.findViewById(R.id.loadmore_footview_ly_progressbar));
		messageLayout = ((LinearLayout) footerView
				.findViewById(R.id.loadmore_footview_ly_message));

		loadMoreText = ((TextView) footerView
				.findViewById(R.id.tv_loadmore));
		loadingText = ((TextView) footerView
				.findViewById(R.id.tv_loading));

		messageLayout.setOnClickListener(this);
	}

	/**
	 * With false, only the progress layout is made visible; the message layout keeps whatever
	 * visibility it had.
	 */
	private void showMessageLayout(boolean showMessage) {
		if (showMessage) {
			progressLayout.setVisibility(View.GONE);
			messageLayout.setVisibility(View.VISIBLE);
		} else {
			progressLayout.setVisibility(View.VISIBLE);
		}
	}

	private void hideProgress() {
		progressLayout.setVisibility(View.GONE);
	}

	/**
	 * Clears the loading flag and the more-pages flag, so hasMorePages stays false until
	 * updateEndState runs again.
	 */
	public void reset() {
		finishLoading();
		this.morePages = false;
	}

	/**
	 * 在提供数据后，更新是否有到底部的标志。
	 * 
	 * @param itemCountSize
	 * @param pageSize
	 */
	public void updateEndState(int itemCountSize, int pageSize) {
		// A short page marks the end: 8 items with pageSize 10 gives no more pages, while exactly
		// 10 assumes another page may follow.
		if (itemCountSize < pageSize) {
			this.morePages = false;
		} else {
			this.morePages = true;
		}
	}

	public void attachTo(ListView listView) {
		this.listView = listView;
		this.listView.addFooterView(footerView);
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public final void finishLoading() {
		this.loading = false;
		hideProgress();
	}

	public void startLoading() {
		this.showMessageLayout(false);
		this.loading = true;
	}

	public boolean isLoading() {
		return this.loading;
	}

	public boolean hasMorePages() {
		return this.morePages;
	}

	/**
	 * Clicks within one second of the previous one are ignored.
	 */
	@Override
	public void onClick(View v) {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastClickTime < 1000) {
			return;
		}
		// Example: a tap 400 ms after the last accepted one is dropped; one 1200 ms after proceeds
		// and becomes the new reference time.
		lastClickTime = currentTime;

		// Unlike startLoading, this does not set the loading flag; the listener is expected to
		// manage it.
		showMessageLayout(false);
		if (loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}
	}
}
