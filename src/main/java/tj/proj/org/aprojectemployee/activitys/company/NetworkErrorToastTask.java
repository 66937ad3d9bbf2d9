/*
 * Offline counterpart for pull-up paging. It only stops the refresh indicator and shows a toast,
 * leaving the list contents in place.
 */
package tj.proj.org.aprojectemployee.activitys.company;

class NetworkErrorToastTask implements Runnable {
    final SearchRefreshListener listener;

    NetworkErrorToastTask(SearchRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.listView.onRefreshComplete();
        listener.activity.showToast("网络不可用!");
    }
}
