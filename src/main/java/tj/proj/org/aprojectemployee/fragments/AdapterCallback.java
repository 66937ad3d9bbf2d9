/*
 * Reacts to MessageAdapter changes by keeping MessageFragment's title buttons and refresh state in
 * step with the list. When the list empties, it starts a pull-down refresh and hides the edit
 * controls. It also keeps the select-all label and the fragment's allSelected flag in sync with
 * the adapter's selection.
 */
package tj.proj.org.aprojectemployee.fragments;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.adapter.MessageAdapter;

class AdapterCallback implements MessageAdapter.OnSelectionChangedListener {
    final MessageFragment f;

    AdapterCallback(MessageFragment f) {
        this.f = f;
    }

    @Override
    public void onDataChanged() {
        // An empty adapter switches to mode 2, which hides the edit, select-all and read-all
        // buttons. The posted task then reloads the first page. Posting with a 0 ms delay runs it
        // on the view's queue after the current callback returns, not inline.
        if (f.adapter.getCount() == 0) {
            f.pullListView.postDelayed(() -> { f.pullListView.setRefreshing(); f.refreshListener.onPullDownToRefresh(f.pullListView); }, 0L);
            f.setEditMode(2);
        } else {
            f.setEditMode(0);
        }
    }

    @Override
    public void onSelectAllChanged(boolean selectAll) {
        // allSelected means what the next select-all click will do, so it is set opposite to the
        // current state: with everything selected, the next click deselects.
        if (selectAll) {
            f.selectAllView.setText(R.string.btn_select_none);
            f.allSelected = false;
        } else {
            f.selectAllView.setText(R.string.btn_select_all);
            f.allSelected = true;
        }
    }
}
