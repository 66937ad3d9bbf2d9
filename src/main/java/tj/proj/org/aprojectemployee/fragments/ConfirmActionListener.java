/*
 * Carries out the action chosen in a MineFragment confirm dialog once the user accepts. Action 0
 * logs out, rebuilds the menu and tells MainActivity by broadcast; action 1 starts an asynchronous
 * cache clear whose result goes to CacheClearListener.
 */
package tj.proj.org.aprojectemployee.fragments;

import android.os.Message;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.MainActivity;
import tj.proj.org.aprojectemployee.activitys.mine.ClearCacheAsyncTask;
import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class ConfirmActionListener implements ConfirmDialog.ConfirmCallback {

    final MineFragment fragment;
    /**
     * 0 logs out and 1 clears the cache; any other value is ignored.
     */
    final int action;

    ConfirmActionListener(MineFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onConfirm(boolean ret) {
        // A declined dialog (ret false) does nothing.
        if (ret) {
            switch (action) {
                case 0: // logout
                    fragment.logout();
                    // The menu is rebuilt after logout so it shows the logged-out header and drops
                    // the footer and the logged-in items.
                    fragment.refreshMenu();

                    Message msg = Message.obtain();
                    msg.what = 18;
                    // The message is addressed by MainActivity's class name with what = 18.
                    fragment.app.getBroadcastManager().dispatchMessage(MainActivity.class.getName(), msg);
                    break;
                case 1: // cache clear
                    // The true flag and the "clearing" text go to the task together with a
                    // callback that reports success or cancel.
                    new ClearCacheAsyncTask(fragment.getActivity(), true, fragment.getString(
                            R.string.mine_cache_clearing), new CacheClearListener(this)).execute();
                    break;
            }
        }
    }
}
