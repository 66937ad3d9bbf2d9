/*
 * Handles a tap on a choice cell. It clears the selected state of the view tagged with the
 * dialog's current selectedTag and marks the tapped cell. It then posts the commit 100 ms later,
 * so the new selection is drawn before the dialog closes.
 */
package tj.proj.org.aprojectemployee.uis.dialogs;

import android.view.View;

class ItemClickListener implements View.OnClickListener
{
    final SingleChoiceDialog dialog;

    ItemClickListener(SingleChoiceDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        View last = dialog.checkBoxGroup.findViewWithTag(dialog.selectedTag);
        if (last != null)
        {
            last.setSelected(false);
        }

        view.setSelected(true);
        dialog.handler.postDelayed(new ChoiceCommitRunnable(this, view), 100L);
    }
}
