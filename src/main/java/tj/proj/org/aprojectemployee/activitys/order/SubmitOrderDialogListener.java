/*
 * Applies a pick from a single-choice dialog to the field whose id is in
 * SubmitOrderActivity.currentViewId. The item's label goes into the TextView, its value into the
 * matching OptionChoice, and both go to applyChoice. Unchecking an item does nothing.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import android.widget.TextView;

import tj.proj.org.aprojectemployee.uis.dialogs.SingleChoiceDialog;

class SubmitOrderDialogListener
        implements SingleChoiceDialog.OnItemCheckedListener
{
    final SubmitOrderActivity activity;

    SubmitOrderDialogListener(SubmitOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemChecked(SingleChoiceDialog.ChoiceItem item, boolean isChecked) {
        if (isChecked) {
            TextView view = ((TextView)activity.findViewById(activity.currentViewId));
            if (view != null) {
                view.setText(item.getLabel());
                // The label is shown even when no OptionChoice is registered for the view; in that
                // case the value is neither stored nor applied.
                SubmitOrderActivity.OptionChoice opt = activity.optionsByViewId.get(activity.currentViewId);
                if (opt != null) {
                    opt.selectedValue = item.getValue();
                    activity.applyChoice(activity.currentViewId, item.getValue(), item.getLabel());
                }
            }
        }
    }

}
