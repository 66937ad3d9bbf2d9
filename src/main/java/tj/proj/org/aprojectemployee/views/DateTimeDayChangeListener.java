/*
 * Moves the DateTimePicker's calendar by the change on the day picker, then has the picker rebuild
 * its dates and report the new value.
 */
package tj.proj.org.aprojectemployee.views;

import android.widget.NumberPicker;

import java.util.Calendar;

class DateTimeDayChangeListener implements NumberPicker.OnValueChangeListener{
    final DateTimePicker owner;
    DateTimeDayChangeListener(DateTimePicker dateTimePicker) {
        owner = dateTimePicker;
    }
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        /* picker is day */
        owner.calendar.add(Calendar.DATE, newVal - oldVal);
        // The shift is newVal minus oldVal, so a move from 3 to 5 adds two days, carried across
        // month ends by Calendar.add.
        owner.populateDates();
        owner.notifyListener();
    }
}
