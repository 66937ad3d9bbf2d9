/*
 * Confirm callback for a dialog in AboutUsActivity. A positive answer starts the activity's
 * download service directly, and a negative answer leaves everything unchanged.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class AboutUsConfirmListener implements ConfirmDialog.ConfirmCallback {
    final AboutUsActivity activity;

    AboutUsConfirmListener(AboutUsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean confirm) {
        if (confirm) {
            activity.startDownloadService();
        }
    }
}
