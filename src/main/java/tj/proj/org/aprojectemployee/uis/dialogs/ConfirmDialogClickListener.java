/*
 * Maps ConfirmDialog clicks to the callback. Confirm and OK both report true, cancel reports
 * false, and nothing is reported without a callback. Every click then dismisses the dialog,
 * including clicks on other views that carry this listener.
 */
package tj.proj.org.aprojectemployee.uis.dialogs;

import android.view.View;

class ConfirmDialogClickListener implements View.OnClickListener {
    final ConfirmDialog dialog;

    ConfirmDialogClickListener(ConfirmDialog paramConfirmDialog) {
        dialog = paramConfirmDialog;
    }

    @Override
    public void onClick(View paramView) {
        if (paramView == dialog.confirmButton) {
            if (dialog.callback != null) {
                dialog.callback.onConfirm(true);
            }
        } else if (paramView == dialog.cancelButton) {
            if (dialog.callback != null) {
                dialog.callback.onConfirm(false);
            }
        } else if ((paramView == dialog.okButton) && (dialog.callback != null)) {
            dialog.callback.onConfirm(true);
        }
        dialog.dismiss();
    }
}
