/*
 * Closes NewProjectActivity when the confirm dialog reports true. A false answer keeps the screen
 * open.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class NewProjectConfirmListener implements ConfirmDialog.ConfirmCallback {
    final NewProjectActivity activity;

    NewProjectConfirmListener(NewProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean result) {
        if (result) {
            activity.finish();
        }
    }
}
