package tj.proj.org.aprojectemployee.uis.dialogs;

import android.widget.CompoundButton;

/**
 * Keeps the item's checked flag and the dialog's selectedItems in step with the checkbox or radio button.
 */
class MenuChoiceCheckListener implements CompoundButton.OnCheckedChangeListener {
    final MenuChoiceDialog<?>.MenuChoiceAdapter adapter;
    final int position;
    final MenuChoiceItem item;

    MenuChoiceCheckListener(MenuChoiceDialog<?>.MenuChoiceAdapter paramAdapter, int paramInt, MenuChoiceItem paramMenuChoiceItem) {
        adapter = paramAdapter;
        position = paramInt;
        item = paramMenuChoiceItem;
    }

    @Override
    public void onCheckedChanged(CompoundButton paramCompoundButton, boolean isChecked) {
    	// getCheckedItems reads this flag. In single mode, checking a row unchecks the one checked before.
    	if (isChecked && adapter.dialog.selectionMode == 1) {
    	    if (adapter.dialog.selectionIndex >= 0) adapter.getItemAt(adapter.dialog.selectionIndex).setChecked(false);
    	    adapter.dialog.selectionIndex = this.position;
    	    adapter.notifyDataSetChanged();
    	}
    	adapter.getItemAt(this.position).setChecked(isChecked);
        if (isChecked) {
            adapter.dialog.selectedItems.add(item);
        } else {
            // List.remove drops only the first occurrence, so a duplicate added by getView stays.
            adapter.dialog.selectedItems.remove(item);
        }
    }
}
