/*
 * Copies each date-time change from a DateTimePicker into the dialog's calendar, field by field.
 * It then updates the dialog's title from the resulting time in milliseconds.
 */
package tj.proj.org.aprojectemployee.views;

import java.util.Calendar;

class DateTimeDialogChangeListener implements DateTimePicker.OnDateTimeChangedListener {
    final DateTimePickerDialog owner;

    DateTimeDialogChangeListener(DateTimePickerDialog dateTimePickerDialog) {
        owner = dateTimePickerDialog;
    }

    @Override
    public void onDateTimeChanged(DateTimePicker view, int year,
                           int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
        owner.calendar.set(Calendar.YEAR, year);
        // monthOfYear goes to Calendar.MONTH unchanged, so it must be zero-based as Calendar
        // expects.
        owner.calendar.set(Calendar.MONTH, monthOfYear);
        owner.calendar.set(Calendar.DATE, dayOfMonth);
        owner.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        owner.calendar.set(Calendar.MINUTE, minute);
        // Seconds are zeroed so the title shows whole minutes; milliseconds are not touched.
        owner.calendar.set(Calendar.SECOND, 0);
        owner.updateTitle(owner.calendar.getTimeInMillis());
    }
}
