/*
 * Posted with a delay when a pull-down refresh finds no network. It stops the refresh indicator,
 * shows a no-network message in the empty view and shows a toast.
 */
package tj.proj.org.aprojectemployee.activitys.company;

import tj.proj.org.aprojectemployee.R;

class NetworkErrorTask implements Runnable {
    final SearchRefreshListener listener;

    NetworkErrorTask(SearchRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.listView.onRefreshComplete();
        listener.activity.emptyView.showMessage(R.mipmap.ico_bq, "网络不可用！", "");
        listener.activity.showToast("网络不可用!");
    }
}
