/*
 * Cancel listener for the waiting dialog of ClearCacheAsyncTask. It cancels the task with
 * interruption and tells the task's listener that the clearing did not complete.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import android.content.DialogInterface;

class ClearCacheCancelListener implements DialogInterface.OnCancelListener {
    final ClearCacheAsyncTask task;

    ClearCacheCancelListener(ClearCacheAsyncTask task) {
        super();
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
        if (task.listener != null) {
            task.listener.onCacheCleared(false);
        }
    }
}
