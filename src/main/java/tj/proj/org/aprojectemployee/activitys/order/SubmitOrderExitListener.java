/*
 * Exit-confirmation callback for SubmitOrderActivity. On OK it sets RESULT_CANCELED and finishes
 * the page, so the caller sees a cancelled result. A No answer keeps the form open.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import android.app.Activity;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class SubmitOrderExitListener implements ConfirmDialog.ConfirmCallback {
    SubmitOrderExitListener(SubmitOrderActivity activity) {
        this.activity = activity;
    }

    final SubmitOrderActivity activity;

    @Override
    public void onConfirm(boolean isOk) {
        if (isOk) {
            this.activity.setResult(Activity.RESULT_CANCELED);
            this.activity.finish();
        }
    }
}
