/*
 * Confirm callback for removing one contact row in ProjectDetailActivity. A positive answer takes
 * that row out of the contact group, and a negative answer keeps it.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import android.view.View;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class RemoveContactConfirmListener implements ConfirmDialog.ConfirmCallback {
    final ProjectDetailActivity activity;
    final View view;

    RemoveContactConfirmListener(ProjectDetailActivity activity, View view) {
        super();
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onConfirm(boolean confirm) {
        if (confirm) {
            activity.contactGroup.removeView(view);
        }
    }
}
