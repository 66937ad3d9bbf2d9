/*
 * Set as the dismiss listener of the waiting dialog in ClearCacheAsyncTask. Its handler does
 * nothing, so dismissing the dialog neither cancels the task nor notifies anyone.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import android.content.DialogInterface;

class ClearCacheDismissListener implements DialogInterface.OnDismissListener {
    final ClearCacheAsyncTask task;

    ClearCacheDismissListener(ClearCacheAsyncTask task) {
        super();
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
