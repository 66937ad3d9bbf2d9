/*
 * Completes DeleteMapListener's delete prompt: on confirm it removes that element's city map
 * through the adapter's outer DownLoadMapActivity, and a decline does nothing.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class DeleteConfirmCallback implements ConfirmDialog.ConfirmCallback {

    final DeleteMapListener listener;

    DeleteConfirmCallback(DeleteMapListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirm(boolean confirmed) {
        if (confirmed) {
            listener.wrapper.outer.remove(listener.element.cityID);
        }
    }

}
