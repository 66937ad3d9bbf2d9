/*
 * Exit-confirmation callback made by SubmitPumperOrderActivity's confirmExit for both the back key
 * and the back icon. On OK it returns RESULT_CANCELED and finishes the form; a No answer changes
 * nothing.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import android.app.Activity;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class SubmitPumperExitListener implements ConfirmDialog.ConfirmCallback {
    SubmitPumperExitListener(SubmitPumperOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean isOk) {
        if (isOk) {
            this.activity.setResult(Activity.RESULT_CANCELED);
            this.activity.finish();
        }
    }

    final SubmitPumperOrderActivity activity;
}
