/*
 * Shows the user's inbox messages in a pull-to-refresh list backed by a local message store. Pages
 * of 15 are requested with pageNumber, and each non-empty reply advances pageNumber. Pull-down
 * resets it to 1, while pull-up and reaching the last item fetch the next page. The title bar has
 * three modes: normal, editing (select and delete) and no data. Listener classes in the package
 * reach into the package-private fields (adapter, pullListView, loadMoreView, emptyView,
 * refreshListener, pageNumber, allSelected) to drive refresh, paging and selection.
 */
package tj.proj.org.aprojectemployee.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.adapter.MessageAdapter;
import tj.proj.org.aprojectemployee.database.impl.IMessageImpl;
import tj.proj.org.aprojectemployee.model.ArrayResponse;
import tj.proj.org.aprojectemployee.model.InboxMessage;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.uis.EmptyView;
import tj.proj.org.aprojectemployee.uis.ListViewLoadMoreView;
import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;
import tj.proj.org.aprojectemployee.utils.DateUtil;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.JSONUtil;

/**
 * A simple {@link Fragment} subclass.
 */
public class MessageFragment extends BaseFragment implements
        View.OnClickListener,
        ResultListener {

    private View titleBar;
    private TextView sstView;
    private TextView editView;
    TextView selectAllView;
    PullToRefreshListView pullListView;
    MessageAdapter adapter;
    /**
     * Sent as PageSize. It is also compared with each reply's item count to update the load-more
     * end state.
     */
    private final int pageSize = 15;
    EmptyView emptyView;
    ListViewLoadMoreView loadMoreView;
    // 0: normal, 1: editing, 2: no data (title buttons hidden)
    private int editMode = 0;
    private IMessageImpl messageDao;
    /**
     * The next page to request. It starts at 1, is reset to 1 by pull-down, and goes up by one
     * after each non-empty page.
     */
    int pageNumber = 1;
    private TaskLauncher netRequest;
    /**
     * Null unless the host activity implements MessageHandler, so every use is guarded.
     */
    FragmentFactory.MessageHandler callback;
    /**
     * Shared with EmptyViewListener and AdapterCallback, which call onPullDownToRefresh directly
     * to start a first-page reload.
     */
    final RefreshListener2 refreshListener = new RefreshListener2(this);
    /**
     * What the next select-all click does: true selects everything, false clears the selection.
     * Entering edit mode resets it to true.
     */
    boolean allSelected = true;

    public MessageFragment() {
    }

    private void initViews(View container) {
        titleBar = container.findViewById(R.id.title_bar);

        TextView title = (TextView) container.findViewById(R.id.common_title);
        title.setText(R.string.main_fragment_message);

        sstView = (TextView) container.findViewById(R.id.common_sst_text);
        sstView.setText(R.string.btn_read_all);
        sstView.setOnClickListener(this);

        selectAllView = (TextView) container.findViewById(R.id.common_select_all);
        selectAllView.setOnClickListener(this);

        editView = (TextView) container.findViewById(R.id.common_edit_text);
        editView.setOnClickListener(this);

        pullListView = (PullToRefreshListView) container.findViewById(
                R.id.pullToRefreshListView_msgs);
        // Starts with pull-down only; setEditMode(0) later allows both directions once data is
        // shown.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        emptyView = new EmptyView(getActivity());
        emptyView.setListener(new EmptyViewListener(this));
        pullListView.setEmptyView(emptyView.getView());

        loadMoreView = new ListViewLoadMoreView(getActivity());
        // Starts in the not-loading state so LastItemListener can request a page on the first
        // scroll to the end.
        loadMoreView.finishLoading();
        loadMoreView.attachTo((ListView) pullListView.getRefreshableView());

        // The adapter starts empty; loadData fills it from the local store or triggers a network
        // refresh.
        adapter = new MessageAdapter(getActivity(), new ArrayList<>());
        adapter.setSelectionListener(new AdapterCallback(this));
        pullListView.setAdapter(adapter);
        pullListView.setOnRefreshListener(refreshListener);
        pullListView.setOnLastItemVisibleListener(new LastItemListener(this));
    }

    /**
     * Handles a parsed page for the current pageNumber. The page is saved locally, then it
     * replaces the list on page 1 or is appended on later pages. For example, a first pull
     * returning 15 items sets the list and moves pageNumber to 2, so the next last-item request
     * sends PageNumber=2.
     */
    private void showResults(List<InboxMessage> messages) {
        // Runs before saveMessages, so the locally stored creation times are the already
        // reformatted strings.
        decorateItems(messages);
        loadMoreView.updateEndState(messages.size(), pageSize);
        // The last-refreshed label changes only for first-page loads, not for appended pages.
        if (pageNumber == 1) {
            String label = String.format(getString(R.string.last_refresh_time),
                    DateUtil2.formatTime(System.currentTimeMillis()));
            pullListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        }

        if (messages.size() == 0) {
            // An empty first page clears the list and shows the no-data view. An empty later page
            // only shows a toast under the title bar and leaves pageNumber unchanged.
            if (pageNumber == 1) {
                adapter.setMessages(new ArrayList<>());
                emptyView.showMessage(R.mipmap.ico_bq, R.string.no_data, "");
            } else {
                showToastResId(R.string.no_more_data, titleBar.getBottom());
            }
        } else {
            messageDao.saveMessages(messages);
            if (pageNumber == 1) {
                adapter.setMessages(messages);
            } else {
                adapter.addMessages(messages);
            }
            pageNumber++;
            // Edit mode survives a refresh; otherwise the title moves to normal mode, which also
            // leaves the no-data mode 2.
            if (editMode != 1) {
                setEditMode(0);
            }
        }
    }

    /**
     * Rewrites each message's creation time in place to minute precision with
     * DateUtil.formatDateMinute.
     */
    private void decorateItems(List<InboxMessage> messages) {
        for (InboxMessage m : messages) {
            m.setCreationTime(DateUtil.formatDateMinute(m.getCreationTime()));
        }
    }

    /**
     * Does nothing when the mode is unchanged, so repeated calls do not reset labels or selection.
     * Mode 2 hides all title buttons and allows pull-down only. Mode 0 shows edit and read-all and
     * allows both pull directions. Mode 1 disables pulling, puts the adapter in edit mode and
     * turns the read-all button into a delete button.
     */
    final void setEditMode(int mode) {
        if (editMode != mode) {
            editMode = mode;
            if (mode == 2) {
                editView.setVisibility(View.GONE);
                selectAllView.setVisibility(View.GONE);
                sstView.setVisibility(View.GONE);
                pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                // Coming out of mode 2 brings back the buttons it hid; select-all is then shown or
                // hidden by the branch below.
                if (editView.getVisibility() == View.GONE) {
                    editView.setVisibility(View.VISIBLE);
                }
                if (sstView.getVisibility() == View.GONE) {
                    sstView.setVisibility(View.VISIBLE);
                }

                if (mode == 0) {
                    pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                    adapter.setEditMode(false);
                    editView.setText(R.string.btn_edit);
                    selectAllView.setVisibility(View.GONE);
                    sstView.setText(R.string.btn_read_all);
                } else if (mode == 1) {
                    pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    adapter.setEditMode(true);
                    allSelected = true;
                    editView.setText(R.string.btn_cancel);
                    selectAllView.setVisibility(View.VISIBLE);
                    selectAllView.setText(R.string.btn_select_all);
                    sstView.setText(R.string.btn_delete);
                }
            }
        }
    }

    /**
     * Reads pageNumber at call time, so callers must set it before calling. The reply comes back
     * to onResult with request code 16.
     */
    final void requestPage() {
        List<ParamEntry> params = new ArrayList<>();
        params.add(new ParamEntry("PageSize", String.valueOf(pageSize)));
        params.add(new ParamEntry("PageNumber", String.valueOf(pageNumber)));
        netRequest.startUpload(ApiEndpoints.getMessages(), params, 16);
    }

    /**
     * Marks every loaded item as read and redraws the list. Used after the server confirms
     * read-all (request 17).
     */
    private void selectAllItems() {
        for (int i = 0; i < adapter.getCount(); i++) {
            InboxMessage msg = (InboxMessage) adapter.getItem(i);
            msg.setRead(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Inserts at the top of the list. It is skipped if the views are not built yet, because
     * adapter is null until onCreateView.
     */
    public void insertItem(InboxMessage message) {
        if (adapter != null) {
            adapter.insertMessage(message, 0);
            // A new message ends the no-data state so the title buttons come back.
            if (editMode == 2) {
                setEditMode(0);
            }
        }
    }

    @Override
    public void onResult(TaskState state, String result, int requestCode) {
        Log.i(tag, result);
        pullListView.onRefreshComplete();
        emptyView.hide();
        loadMoreView.finishLoading();

        // When handleResult rejects the reply, only a failed first-page load changes the list: it
        // is cleared and the raw result text is shown in the empty view.
        if (!handleResult(state, result, true)) {
            if (requestCode == 16) {
                if (pageNumber == 1) {
                    adapter.setMessages(new ArrayList<>());
                    emptyView.showMessage(R.mipmap.ico_bq, result, "");
                }
            }
            return;
        }

        switch (requestCode) {
            case 16:
                ArrayResponse<InboxMessage> ret = JSONUtil.fromJson(result, new ResultTypeToken(this));
                // A reply that cannot be parsed shows load_failed, in the empty view on page 1 or
                // as a toast on later pages.
                if (ret == null) {
                    if (pageNumber == 1) {
                        adapter.setMessages(new ArrayList<>());
                        emptyView.showMessage(R.mipmap.ico_bq, R.string.load_failed, "");
                    } else {
                        showToastResId(R.string.load_failed, titleBar.getBottom());
                    }
                    return;
                }

                // stat 0 shows the server's message the same way; stat 1 shows the data; any other
                // stat does nothing more.
                switch (ret.getStat()) {
                    case 0:
                        if (pageNumber == 1) {
                            adapter.setMessages(new ArrayList<>());
                            emptyView.showMessage(R.mipmap.ico_bq, ret.getMsg(), "");
                        } else {
                            showToast(ret.getMsg(), titleBar.getBottom());
                        }
                        return;
                    case 1:
                        showResults(DateUtil2.toList(ret.getData()));
                        break;
                }
                break;
            case 17:
                // The local store is marked read before the host is told with what = 2, arg1 = 0
                // and the visible items are updated.
                messageDao.markAllRead();
                if (callback != null) {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.arg1 = 0;
                    callback.handleUiMessage(msg);
                }
                selectAllItems();
                break;
        }
    }

    /**
     * Passes the id to the adapter's markRead; nothing happens before the adapter exists.
     */
    public void removeItem(int id) {
        if (adapter != null) {
            adapter.markRead(id);
        }
    }

    @Override
    protected void loadData() {
        Log.i(tag, "lazyLoad()");
        // The store is created on the first load, or again after clearMessages set it to null, and
        // the adapter gets the same instance.
        if (messageDao == null) {
            messageDao = new IMessageImpl(getActivity());
            adapter.setMessageDao(messageDao);
        }

        List<InboxMessage> data = messageDao.loadMessages();
        // Cached messages are shown without a network call. With none cached, the title goes to
        // no-data mode and a first-page refresh starts after 300 ms.
        if (data.size() > 0) {
            adapter.setMessages(data);
        } else {
            setEditMode(2);
            pullListView.postDelayed(() -> { pullListView.setRefreshing(); refreshListener.onPullDownToRefresh(pullListView); }, 300L);
        }
    }

    /**
     * Empties the list and drops the store. Setting firstLoad back to true lets loadData run again
     * and build a new store.
     */
    public void clearMessages() {
        adapter.setMessages(new ArrayList<>());
        messageDao = null;

        firstLoad = true;
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);

        // Created here because request results come back to this fragment through its
        // ResultListener implementation.
        netRequest = new TaskLauncher(getActivity(), this);
        if (act instanceof FragmentFactory.MessageHandler) {
            callback = (FragmentFactory.MessageHandler) act;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_edit_text:
                if (!adapter.isEditMode()) {
                    setEditMode(1);
                } else {
                    setEditMode(0);
                }
                break;
            case R.id.common_select_all:
                // The label and the adapter call both use allSelected before it is flipped. For
                // example, with allSelected true the label becomes "select none" and every item is
                // selected.
                selectAllView.setText(allSelected ? R.string.btn_select_none : R.string.btn_select_all);
                adapter.selectAll(allSelected, true);
                allSelected = !allSelected;
                break;
            case R.id.common_sst_text:
                // In normal mode this button marks all messages read on the server (request 17,
                // with a wait dialog). In edit mode it deletes the selection after confirmation.
                if (!adapter.isEditMode()) {
                    netRequest.startUpload(ApiEndpoints.setAllMessagesRead(), new ArrayList<>(),
                            true, getString(R.string.waite_a_moment), 17);
                } else {
                    int count = adapter.getSelectedCount();
                    // With nothing selected, a toast is shown and no dialog opens.
                    if (count <= 0) {
                        showToast(R.string.message_tip_select_none);
                        return;
                    }

                    new ConfirmDialog(getActivity()).showConfirm(String.format(
                            getString(R.string.message_confirm_delete_message), count),
                            getString(R.string.dialog_btn_sure), getString(R.string.dialog_btn_cancel),
                            new DeleteConfirmListener(this));
                }
                break;
            default:
                break;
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
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        initViews(view);

        // ready is set only after initViews, because the load that onVisible2 can start uses the
        // adapter, list and empty view.
        ready = true;
        onVisible2();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
