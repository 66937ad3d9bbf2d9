/*
 * Shows the signed-in user's orders as a paged pull-to-refresh list, filtered by order state and a
 * day range chosen in a dropdown menu. requestOrders sends the current filter and page to the
 * server as task 32, and onResult feeds the parsed page to showOrders, which replaces the list on
 * page 1 and appends on later pages. The adapter has a view mode (256) and an edit mode (257); its
 * count callback drives applyMode to relabel the title-bar buttons. In edit mode, checked orders
 * are saved in selectedOrders, deleted through task 33, and then removed from the adapter
 * according to the server's reply.
 */
package tj.proj.org.aprojectemployee.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.common.logging.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.AProjectApplication;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.order.OrderDetailActivity;
import tj.proj.org.aprojectemployee.activitys.order.OrderStatisticsActivity;
import tj.proj.org.aprojectemployee.activitys.order.PumperOrderDetailActivity;
import tj.proj.org.aprojectemployee.adapter.OrderAdapter;
import tj.proj.org.aprojectemployee.model.ApiResponse;
import tj.proj.org.aprojectemployee.model.OrderItem;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.uis.EmptyView;
import tj.proj.org.aprojectemployee.uis.ListViewLoadMoreView;
import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.views.CompanyTypeSelectedDropdownList;
import tj.proj.org.aprojectemployee.views.OrderTypeSelectedDropdownList;

/**
 * 订单模块
 * */
public class OrderFragment extends BaseFragment implements
		ResultListener,
		CompanyTypeSelectedDropdownList.OnDropdownMenuListener {

	private View titleBar;
	TextView selectAllText;
	TextView actionText;
	TextView editText;
	OrderAdapter orderAdapter;
	private TaskLauncher taskLauncher;
	OrderTypeSelectedDropdownList dropdownMenu;
	PullToRefreshListView listView;
	/**
	 * Shared by the first load, filter changes, the empty view's retry and the post-submit
	 * refresh; each of these triggers it by hand through the same posted call.
	 */
	final RefreshListener refreshListener = new RefreshListener(this);
	EmptyView emptyView;
	ListViewLoadMoreView loadMoreView;

	/**
	 * 订单状态，默认0
	 * */
	private int orderState = 0;
	/**
	 * 查询的天数范围，默认-1
	 * */
	private int daysBefore = -1;

	/**
	 * Page to request next; it starts at 1, is reset to 1 by a filter change, and only advances
	 * when a non-empty page arrives.
	 */
	int pageNumber = 1;

	/**
	 *  每页的订单数量
	 * */
	private int pageSize = 15;

	/**
	 * Holds the orders checked when delete was pressed, so onResult can match the server's reply
	 * to them; set to null after a delete finishes or when edit mode is left.
	 */
	List<OrderItem> selectedOrders = new ArrayList<OrderItem>();

	public OrderFragment() {
	}

	@Override
	protected void onInvisible() {
		super.onInvisible();
		// Closes an open filter menu so it is not left expanded when the fragment is no longer
		// visible.
		if (dropdownMenu != null)
			dropdownMenu.collapse();
	}

	@Override
	protected void loadData() {
		Log.i(tag, "lazyLoad()");
		// Pulling is only allowed from the top; further pages come from the last-item listener,
		// not from pulling up.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The 300 ms delay lets the list lay out before the refreshing header is shown, and the
		// listener is then called directly to start loading.
		listView.postDelayed(() -> { listView.setRefreshing(); refreshListener.onPullDownToRefresh(listView); }, 300L);
	}

	@Override
	public void onTabClicked() {

	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden && dropdownMenu != null) {
			dropdownMenu.collapse();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// 16 is the request code used for both detail activities opened from a list click.
				case 16:
					if (data.getBooleanExtra("isCancel", false)) {
						// A cancelled order only changes counts, so the list is not reloaded.
						orderAdapter.refreshCounts();
					}
					if (data.getBooleanExtra("isSubmit", false)) {
						// A submitted order triggers a full reload from the top.
						listView.postDelayed(() -> { listView.setRefreshing(); refreshListener.onPullDownToRefresh(listView); }, 0L);
					}
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.i(tag, "onCreateView()");
		LinearLayout mRoot = (LinearLayout) inflater.inflate(R.layout.fragment_order, container,
				false);
		((TextView)mRoot.findViewById(R.id.common_title)).setText("订单");

		// The adapter and dropdown menu must exist before initViews, which attaches them to the
		// new list.
		orderAdapter = new OrderAdapter(getActivity());
		orderAdapter.setOnCountChangedListener(new OrderAdapter.OnCountChangedListener() {
			@Override
			public void onCountChanged(int mode, int count, boolean isAllChecked) {
				applyMode(mode, count, isAllChecked);
			}
		});

		titleBar = mRoot.findViewById(R.id.title_bar);
		selectAllText = (TextView) mRoot.findViewById(R.id.common_select_all);
		actionText = (TextView) mRoot.findViewById(R.id.common_sst_text);
		editText = (TextView) mRoot.findViewById(R.id.common_edit_text);

		selectAllText.setOnClickListener(clickListener);
		actionText.setOnClickListener(clickListener);
		editText.setOnClickListener(clickListener);

		dropdownMenu = (OrderTypeSelectedDropdownList)mRoot.findViewById(R.id.order_fragment_dropdown_menu);

		actionText.setVisibility(View.GONE);
		editText.setVisibility(View.GONE);
		selectAllText.setVisibility(View.GONE);

		initViews();

		// Created before ready is set, so any load started from then on has a launcher to send
		// through.
		taskLauncher = new TaskLauncher(getActivity(), this);

		ready = true;
		onVisible2();
		return mRoot;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * The mode comes from the adapter's count callback. In view mode the action button opens
	 * statistics and edit is only offered when there are orders. In edit mode pulling is disabled,
	 * the action button deletes, and select-all reads "取消全选" only when every item is checked.
	 */
	private void applyMode(int mode, int count, boolean isAllChecked) {
		switch (mode) {
			// view mode
			case 256:
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				editText.setText("编辑");
				actionText.setText("订单统计");
				actionText.setVisibility(View.VISIBLE);
				selectAllText.setVisibility(View.GONE);

				if (count > 0) editText.setVisibility(View.VISIBLE);
				else editText.setVisibility(View.GONE);
				break;
			// edit mode
			case 257:
				listView.setMode(PullToRefreshBase.Mode.DISABLED);
				editText.setText("完成");
				actionText.setText("删除");
				actionText.setVisibility(View.VISIBLE);
				selectAllText.setVisibility(View.VISIBLE);

				if (count > 0) {
					selectAllText.setVisibility(View.VISIBLE);
					if (isAllChecked) selectAllText.setText("取消全选");
					else selectAllText.setText("全选");
				} else selectAllText.setVisibility(View.GONE);
				break;
		}
	}

	private void showOrders(List<OrderItem> orders) {
		// The item count of this page is compared with pageSize; for example a page of 9 with a
		// page size of 15 is fewer than a full page.
		loadMoreView.updateEndState(orders.size(), pageSize);
		// The last-updated label is only refreshed on a first-page load.
		if (pageNumber == 1) {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后刷新时间: " + DateUtil2.formatTime(System.currentTimeMillis()));
		}
		if (orders.size() == 0) {
			// no more data
			if (pageNumber == 1) {
				orderAdapter.setItems(new ArrayList<OrderItem>());
				emptyView.showMessage(R.mipmap.ico_bq, "小开没有发现数据！", "");
			} else {
				showToast("没有更多数据了！", titleBar.getBottom());
			}
		} else {
			// Page 1 replaces the adapter's items, so a refresh drops any pages loaded earlier; a
			// later page is appended.
			if (pageNumber == 1) orderAdapter.setItems(orders);
			else orderAdapter.addItems(orders);
			pageNumber++;
		}
	}

	private void initViews() {

		listView = new PullToRefreshListView(getActivity());
		dropdownMenu.addListView(listView);
		dropdownMenu.setOnMenuClickListener(this);

		listView.setDividerDrawable(null);
		((ListView)listView.getRefreshableView()).setDividerHeight(0);

		emptyView = new EmptyView(getActivity());
		emptyView.setListener(new EmptyView.OnRefreshListener() {
			@Override
			public void onRefresh(int auth) {
				// Only a retry request carrying 1537 reloads the list.
				if (auth == 1537) {
					listView.postDelayed(() -> { listView.setRefreshing(); refreshListener.onPullDownToRefresh(listView); }, 0L);
				}
			}
		});
		listView.setEmptyView(emptyView.getView());

		loadMoreView = new ListViewLoadMoreView(getActivity());
		loadMoreView.finishLoading();
		// The load-more footer is attached to the inner ListView, not to the pull-to-refresh
		// wrapper.
		loadMoreView.attachTo((ListView)listView.getRefreshableView());

		listView.setMode( PullToRefreshBase.Mode.PULL_FROM_START );
		listView.setAdapter(orderAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long itemId) {
				Object obj = adapterView.getItemAtPosition(index);
				if (obj != null) {
					OrderItem item = (OrderItem) obj;
					// The adapter's mode decides the meaning of a tap: in view mode the order
					// opens its detail screen, in edit mode it is checked or unchecked.
					switch (orderAdapter.getViewMode()) {
						case 256:
							AProjectApplication application = (AProjectApplication) getActivity().getApplicationContext();
							// The tapped order goes to the application's temporary store under
							// "OrderData" instead of into the Intent; nothing is opened for order
							// types other than 1, 2 or 3.
							application.putTempData("OrderData", item);

							if (item.getOrderType() == 3) {
								Intent intent = new Intent(getActivity(), PumperOrderDetailActivity.class);
								startActivityForResult(intent, 16);
							} else if (item.getOrderType() == 1 || item.getOrderType() == 2) {
								Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
								startActivityForResult(intent, 16);
							}
							break;
						case 257:
							// The adapter index is one less than the clicked list position, so the
							// item is toggled at index - 1.
							orderAdapter.toggleChecked(index - 1);
							break;
					}
				}
			}
		});
		listView.setOnRefreshListener(refreshListener);
		listView.setOnLastItemVisibleListener(new LoadMoreListener(this));
	}

	/**
	 * Turns a time filter choice into the DaysBefore value: 0 gives -1, 1 and 2 give themselves, 3
	 * gives days since Monday and 4 gives days since the 1st of the month. Example for option 3:
	 * on Sunday DAY_OF_WEEK is 1, so 1 - 2 = -1, then -1 + 7 = 6; on Monday it is 2 - 2 = 0.
	 * Example for option 4: on the 15th it gives 14. Any other option keeps the current
	 * daysBefore.
	 */
	private int getDaysBefore(int option) {
		int days = daysBefore;
		switch (option) {
			case 0:
				days = -1;
				break;
			case 1:
				days = 1;
				break;
			case 2:
				days = 2;
				break;
			case 3:
				days = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 2;
				days = days < 0 ? days + 7 : days;
				break;
			case 4:
				days = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
				break;
		}
		return days;
	}

	/**
	 * Joins the selected order ids with commas and no trailing comma, so ids 5, 9 and 12 give
	 * "5,9,12". A null or empty selection gives an empty string, which the delete button treats as
	 * nothing selected.
	 */
	final String getSelectedIds() {
		String ids = "";
		if (selectedOrders != null && selectedOrders.size() != 0) {
			if (selectedOrders.size() == 1) {
				ids = String.valueOf(selectedOrders.get(0).getId());
			} else {
				for (int i = 0, len = selectedOrders.size(); i < len; i++) {
					if (i == len - 1) ids += selectedOrders.get(i).getId();
					else ids += selectedOrders.get(i).getId() + ",";
				}
			}
		}
		return ids;
	}

	/**
	 * Sends the current page and filters as task 32; the reply is handled in onResult.
	 */
	final void requestOrders() {
		List<ParamEntry> params = new ArrayList<ParamEntry>();
		// 每页条目数
		params.add(new ParamEntry("PageSize", String.valueOf(pageSize)));
		// 页码
		params.add(new ParamEntry("PageNumber", String.valueOf(pageNumber)));
		// 指定时间段的订单
		params.add(new ParamEntry("DaysBefore", String.valueOf(daysBefore)));
		// 指定状态
		params.add(new ParamEntry("State", String.valueOf(orderState)));
		// Calling API
		taskLauncher.startUpload(ApiEndpoints.getMyOrders(), params, 32);
	}

	/**
	 * Task 33 runs with a "请稍后..." progress message; its reply is handled in onResult.
	 */
	private void deleteOrders(String ids) {
		List<ParamEntry> params = new ArrayList<ParamEntry>();
		params.add(new ParamEntry("IdList", ids));
		// Calling API
		taskLauncher.startUpload(ApiEndpoints.deleteMyOrder(), params, true, "请稍后...", 33);
	}

	@Override
	public void onResult(TaskState state, String result, int taskId) {
		Log.i(tag, result);
		// For task 32, the refresh header and load-more footer are stopped before the result is
		// read, whatever the outcome.
		if (taskId == 32) {
			listView.onRefreshComplete();
			emptyView.hide();
			loadMoreView.finishLoading();

			if (!handleResult(state, result, true)) {
				// Failures on page 1 clear the list and show the message in the empty view; on
				// later pages handleResult's failure leaves the items that are already loaded.
				if (pageNumber == 1) {
					orderAdapter.setItems(new ArrayList<OrderItem>());
					emptyView.showMessage(R.mipmap.ico_bq, result, "");
				}
			} else {
				ApiResponse<OrderItem> response = JSONUtil.fromJson(result,
						new PagedListTypeToken(this));
				if (response == null) {
					if (pageNumber == 1) {
						orderAdapter.setItems(new ArrayList<OrderItem>());
						emptyView.showMessage(R.mipmap.ico_bq, R.string.loaded_failed, "");
					} else {
						showToastResId(R.string.loaded_failed, titleBar.getBottom());
					}
				} else {
					// Only stat 1 counts as data; any other stat shows the server message in the
					// empty view for page 1, or as a toast for later pages.
					switch (response.getStat()) {
						case 1:
							showOrders(response.getData());
							break;
						default:
							if (pageNumber == 1) {
								orderAdapter.setItems(new ArrayList<OrderItem>());
								emptyView.showMessage(R.mipmap.ico_bq, response.getMsg(), "");
							}
							else showToast(response.getMsg(), titleBar.getBottom());
							break;
					}
				}
			}

		} else if (taskId == 33) {
			if (handleResult(state, result, true)) {
				Response<String> response = JSONUtil.fromJson(result, new StringResponseTypeToken(this));
				if (response != null && response.getStat() == 1) {
					// OpCode 1 means every selected order was deleted, so the adapter leaves edit
					// mode without a callback and drops them.
					switch (response.getOpCode()) {
						case 1:
							orderAdapter.setViewModeSilently(256);
							orderAdapter.removeItemsNotIn(selectedOrders, null);
							selectedOrders = null;
							if (orderAdapter.getCount() == 0)
								emptyView.showMessage(R.mipmap.ico_bq, "小开没有发现数据！", "");
							break;
						case 2:
							// 有未删除成功的订单
							String[] s = ((String) response.getData()).split(",");
							if (s.length != selectedOrders.size()) {
								showToast("部分订单删除失败！");
								orderAdapter.setViewModeSilently(256);
								List<Integer> nonOrders = new ArrayList<Integer>();
								for (int i = 0; i < s.length; i++) {
									nonOrders.add(Integer.parseInt(s[i]));
								}
								orderAdapter.removeItemsNotIn(selectedOrders, nonOrders);
								selectedOrders = null;
							}
							break;
					}
				}
			}
		}
	}

	/**
	 * 菜单栏点击事件
	 * */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Any title-bar tap closes the filter menu first, and taps are ignored while the list
			// is empty.
			dropdownMenu.collapse();
			if (orderAdapter.getCount() == 0) return;

			if (view == editText) {
				int mode = 256;
				if (orderAdapter.getViewMode() == 256) {
					mode = 257;
				} else {
					// Leaving edit mode clears the saved selection.
					selectedOrders = null;
				}
				orderAdapter.setViewMode(mode);
			}

			if (view == selectAllText) {
				boolean allChecked = !orderAdapter.isAllChecked();
				orderAdapter.setAllChecked(allChecked);
				if (allChecked) selectAllText.setText("取消全选");
				else selectAllText.setText("全选");
			}

			if (view == actionText) {
				switch (orderAdapter.getViewMode()) {
					case 256:
						Intent intent = new Intent(getActivity(), OrderStatisticsActivity.class);
						startActivity(intent);
						break;
					case 257:
						// The checked items and their id string are captured before the dialog
						// opens, so the confirmed delete uses the selection as it was when the
						// button was pressed.
						selectedOrders = orderAdapter.getCheckedItems();
						final String ids = getSelectedIds();
						if (!TextUtils.isEmpty(ids)) {
							ConfirmDialog dialog = new ConfirmDialog(getActivity());
							dialog.showConfirm(String.format(getString(R.string.order_confirm_delete_message),
									selectedOrders == null ? 0 : selectedOrders.size())
									, getString(R.string.dialog_btn_sure),
									getString(R.string.dialog_btn_cancel), new ConfirmDialog.ConfirmCallback() {
										@Override
										public void onConfirm(boolean selected) {
											if (selected) {
												deleteOrders(ids);
											}
										}
									});
						} else {
							showToast(R.string.order_tip_select_none);
						}
						break;
				}
			}
		}
	};


	@Override
	public void onFilterSelected(int type, int firstPosition, int secondPosition, int dropDownIndex) {
		// Any filter change returns the list to view mode before reloading.
		orderAdapter.setViewMode(256);
		switch (type) {
			case 7:
				orderState = firstPosition;
				break;
			case 8:
				daysBefore = getDaysBefore(firstPosition);
				break;
		}
		// The page counter, end-of-list footer and last-updated label are reset so the reload
		// starts from page 1 with the new filters.
		pageNumber = 1;
		loadMoreView.reset();
		listView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		listView.postDelayed(() -> { listView.setRefreshing(); refreshListener.onPullDownToRefresh(listView); }, 0L);
	}
}
