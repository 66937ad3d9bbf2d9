/*
 * Handles MenuChoiceDialog's buttons. Confirm passes true and the result of getCheckedItems to the
 * callback, and cancel passes false and null. Every click dismisses the dialog.
 */
package tj.proj.org.aprojectemployee.uis.dialogs;

import android.view.View;

class MenuChoiceClickListener  implements View.OnClickListener
{
  final MenuChoiceDialog dialog;

  MenuChoiceClickListener(MenuChoiceDialog paramMenuChoiceDialog)
  {
    dialog = paramMenuChoiceDialog;
  }

  @Override
  public void onClick(View paramView)
  {
    if (paramView == dialog.confirmButton) {
      if (dialog.callback != null) {
    	  dialog.callback.onResult(true, dialog.getCheckedItems());
      }
    } else if ((paramView == dialog.cancelButton) && (dialog.callback != null)) {
      dialog.callback.onResult(false, null);
    }
    dialog.dismiss();
  }
}
