/*
 * Stores the hour picker's current value in the owner DateTimePicker's hour field and then
 * notifies its listener.
 */
package tj.proj.org.aprojectemployee.views;

import android.widget.NumberPicker;

class DateTimeFirstValueListener implements NumberPicker.OnValueChangeListener{
    final DateTimePicker owner;
    DateTimeFirstValueListener(DateTimePicker dateTimePicker) {
        owner = dateTimePicker;
    }
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        /* picker is hour */
        owner.hour = owner.hourPicker.getValue();
        // Runs after the field update, so anything it reads from hour is already current.
        owner.notifyListener();
    }
}
