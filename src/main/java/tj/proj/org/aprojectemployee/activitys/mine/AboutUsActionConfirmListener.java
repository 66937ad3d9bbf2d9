/*
 * Confirm callback for a dialog in AboutUsActivity. A positive answer calls the activity's
 * tryDownload, and a negative answer does nothing, so the user simply stays on the page.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class AboutUsActionConfirmListener implements ConfirmDialog.ConfirmCallback {
    final AboutUsActivity activity;

    AboutUsActionConfirmListener(AboutUsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean confirm) {
        if (confirm) {
            activity.tryDownload();
        }
    }
}
