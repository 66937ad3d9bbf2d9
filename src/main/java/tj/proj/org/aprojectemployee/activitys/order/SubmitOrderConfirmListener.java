/*
 * On confirm from the multi-select checkbox dialog, copies the labels and keys picked in
 * SubmitOrderActivity's picker dialog into the TextView whose id is in currentViewId. It then
 * stores the keys in the matching OptionSelection and passes them to applyChoice. A cancel changes
 * nothing.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import android.widget.TextView;

import java.util.Arrays;

import tj.proj.org.aprojectemployee.uis.dialogs.CheckBoxDialog;

class SubmitOrderConfirmListener
        implements CheckBoxDialog.CheckBoxDialogCallback
{
    final SubmitOrderActivity activity;

    SubmitOrderConfirmListener(SubmitOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean isConfirm) {
        if (isConfirm) {
            StringBuffer labels = new StringBuffer();
            StringBuffer keys = new StringBuffer();
            activity.pickerDialog.collectSelection(labels, keys);
            // currentViewId must name a TextView in the layout; if none is found, nothing is shown
            // or stored.
            TextView view = ((TextView)activity.findViewById(activity.currentViewId));
            if (view != null) {
                view.setText(labels.length() > 0 ? labels : "无");
                SubmitOrderActivity.OptionSelection choice = activity.selectionsByViewId.get(activity.currentViewId);
                if (choice != null) {
                    // keys is comma-separated, so "3,7" becomes selectedValues [3, 7]; an empty
                    // key string gives a one-element list holding an empty string.
                    choice.selectedValues = Arrays.asList(keys.toString().split(","));
                    choice.selectedIds = keys.toString();
                    activity.applyChoice(activity.currentViewId, choice.selectedIds, labels.toString());
                }
            }
        }
    }
}
