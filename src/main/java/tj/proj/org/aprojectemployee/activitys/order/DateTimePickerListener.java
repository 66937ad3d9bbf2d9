/*
 * Copies each date-time picker change into the activity's shared calendar, with seconds set to 0,
 * then passes the calendar's epoch milliseconds to updateTitle. monthOfYear goes straight into
 * Calendar.MONTH, so it must already be zero-based as Calendar expects, with January as 0.
 */
package tj.proj.org.aprojectemployee.activitys.order;

import java.util.Calendar;

import tj.proj.org.aprojectemployee.views.DateTimePicker;

class DateTimePickerListener implements DateTimePicker.OnDateTimeChangedListener {
    DateTimePickerListener(DateTimePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateTimeChanged(DateTimePicker view, int year, int monthOfYear, int dayOfMonth,
                                  int hourOfDay, int minute) {
        activity.calendar.set(Calendar.YEAR, year);
        activity.calendar.set(Calendar.MONTH, monthOfYear);
        activity.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        activity.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        activity.calendar.set(Calendar.MINUTE, minute);
        activity.calendar.set(Calendar.SECOND, 0);

        activity.updateTitle(activity.calendar.getTimeInMillis());
    }

    private final DateTimePickerActivity activity;
}
