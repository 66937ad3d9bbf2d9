/*
 * Confirm callback for a dialog in FeedbackActivity. It finishes the activity only when the answer
 * is negative; a positive answer keeps the page open.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;

class FeedbackConfirmListener implements ConfirmDialog.ConfirmCallback {
    final FeedbackActivity activity;

    FeedbackConfirmListener(FeedbackActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onConfirm(boolean confirm) {
        if (!confirm) {
            activity.finish();
        }
    }
}
