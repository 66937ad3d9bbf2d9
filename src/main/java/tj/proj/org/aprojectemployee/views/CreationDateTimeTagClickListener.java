/*
 * Makes the clicked date chip the only selected child of the picker's dateGroup. It stores the
 * chip's String tag as selectedDate and passes it to listViewCallback.onDateSelected when that
 * callback is set.
 */
package tj.proj.org.aprojectemployee.views;

import android.view.View;

class CreationDateTimeTagClickListener implements View.OnClickListener{
    final CreationDateTimePicker owner;
    CreationDateTimeTagClickListener(CreationDateTimePicker creationDateTimePicker) {
        owner = creationDateTimePicker;
    }
    @Override
    public void onClick(View view) {

        // Resetting every child first leaves exactly one chip selected, and disabling the clicked
        // one blocks a repeat tap on it.
        int count = owner.dateGroup.getChildCount();
        for(int i = 0; i < count; ++i){
            View child = owner.dateGroup.getChildAt(i);
            child.setEnabled(true);
            child.setSelected(false);
        }
        view.setEnabled(false);
        view.setSelected(true);

        String tag = (String) view.getTag();
        owner.selectedDate = tag;
        if(owner.listViewCallback != null){
            owner.listViewCallback.onDateSelected(owner.selectedDate);
        }
    }
}
