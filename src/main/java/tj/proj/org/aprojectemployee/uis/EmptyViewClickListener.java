/*
 * Handles clicks for EmptyView: a click on its refresh button hides the button and passes 1537 to
 * the OnRefreshListener, any other view passes 0, and nothing is called when no listener is set.
 */
package tj.proj.org.aprojectemployee.uis;

import android.view.View;

class EmptyViewClickListener implements View.OnClickListener {
    @SuppressWarnings("synthetic-access")
    EmptyViewClickListener(final EmptyView emptyView) {
    	this.emptyView=emptyView;
    }
    private final EmptyView emptyView;

    @Override
    public void onClick(final View v) {
    	int msgType = 0;
        if (v == emptyView.refreshButton) {
            msgType = 1537;
            emptyView.refreshButton.setVisibility(View.INVISIBLE);
        }
        if (emptyView.listener != null)
        	emptyView.listener.onRefresh(msgType);
    }
}
