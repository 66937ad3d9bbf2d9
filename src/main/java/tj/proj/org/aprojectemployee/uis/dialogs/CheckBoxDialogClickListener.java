/*
 * Routes clicks on CheckBoxDialog's buttons. Confirm reports true and cancel reports false to the
 * callback when one is set. Any click dismisses the dialog afterwards.
 */
package tj.proj.org.aprojectemployee.uis.dialogs;

import android.view.View;

class CheckBoxDialogClickListener implements View.OnClickListener {
    final CheckBoxDialog dialog;

    CheckBoxDialogClickListener(CheckBoxDialog paramItemCheckDialog) {
        dialog = paramItemCheckDialog;
    }

    @Override
    public void onClick(View paramView) {
        if (paramView == dialog.confirmButton) {
            if (dialog.callback != null) {
                dialog.callback.onResult(true);
            }
        } else if ((paramView == dialog.cancelButton) && (dialog.callback != null)) {
            dialog.callback.onResult(false);
        }
        dialog.dismiss();
    }
}
