/*
 * Stores the minute picker's current value in the owner DateTimePicker's minute field and then
 * notifies its listener.
 */
package tj.proj.org.aprojectemployee.views;

import android.widget.NumberPicker;

class DateTimeSecondValueListener implements NumberPicker.OnValueChangeListener{
    final DateTimePicker owner;
    DateTimeSecondValueListener(DateTimePicker dateTimePicker) {
        owner = dateTimePicker;
    }
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        /* picker is minute */
        owner.minute = owner.minutePicker.getValue();
        // Runs after the field update, so anything it reads from minute is already current.
        owner.notifyListener();
    }
}
