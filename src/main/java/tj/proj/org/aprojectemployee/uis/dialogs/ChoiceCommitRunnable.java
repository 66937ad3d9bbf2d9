/*
 * Reports the ChoiceItem stored as the clicked cell's tag to the owning dialog's listener as
 * checked, then dismisses that dialog. ItemClickListener posts it after a delay.
 */
package tj.proj.org.aprojectemployee.uis.dialogs;

import android.view.View;

class ChoiceCommitRunnable implements Runnable {
    final View view;
    final ItemClickListener parent;

    ChoiceCommitRunnable(ItemClickListener parent, View view) {
        this.parent = parent;
        this.view = view;
    }

    @Override
    public void run() {
        parent.dialog.listener.onItemChecked((SingleChoiceDialog.ChoiceItem) view.getTag(), true);
        parent.dialog.dismiss();
    }
}
