/*
 * Shows the outcome of a cache-clear task started from ConfirmActionListener as a toast on the
 * owning MineFragment.
 */
package tj.proj.org.aprojectemployee.fragments;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.mine.ClearCacheAsyncTask;

class CacheClearListener implements ClearCacheAsyncTask.ClearCacheListener {
    final ConfirmActionListener parent;

    CacheClearListener(ConfirmActionListener parent) {
        this.parent = parent;
    }

    @Override
    public void onCacheCleared(boolean ret) {
        // true shows the cleared message and false shows the canceled message; the fragment is
        // reached through the parent listener.
        if (ret) {
            parent.fragment.showToast(R.string.mine_cache_cleared);
        } else {
            parent.fragment.showToast(R.string.mine_cache_clear_canceled);
        }
    }
}
