/*
 * Confirm-dialog callback for MessageValidActivity. On confirmation it sets RESULT_CANCELED and
 * finishes the activity; on decline the screen stays open.
 */
package tj.proj.org.aprojectemployee.activitys.login;

import android.app.Activity;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class MessageValidCancelListener implements ConfirmDialog.ConfirmCallback {

    final MessageValidActivity activity;

    MessageValidCancelListener(MessageValidActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean confirm) {
        if (confirm) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }
}
