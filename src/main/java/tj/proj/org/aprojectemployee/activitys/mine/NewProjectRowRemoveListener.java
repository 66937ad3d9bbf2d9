/*
 * Removes one contact row from NewProjectActivity's contactGroup once the user confirms in the
 * dialog.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import android.view.View;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class NewProjectRowRemoveListener implements ConfirmDialog.ConfirmCallback {
    final NewProjectActivity activity;
    /**
     * The row chosen when the dialog opened, so the callback removes that exact row.
     */
    final View rowView;

    NewProjectRowRemoveListener(NewProjectActivity activity, View rowView) {
        this.activity = activity;
        this.rowView = rowView;
    }

    @Override
    public void onConfirm(boolean result) {
        if (result) {
            activity.contactGroup.removeView(rowView);
        }
    }
}
