/*
 * Shows a DateTimePicker inside an alert dialog whose title is the date, weekday and time being
 * picked. Picker changes go to a DateTimeDialogChangeListener built with this dialog. The confirm
 * button's onClick formats the shared calendar field as "yyyy-MM-dd HH:mm" and hands the string to
 * the listener, if one is set.
 */
package tj.proj.org.aprojectemployee.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Calendar;

public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private DateTimePicker picker;
	private OnDateTimeSetListener listener;
	Calendar      calendar = Calendar.getInstance();

	public DateTimePickerDialog(Context context) {
		super(context);

		picker = new DateTimePicker(context);
		setView(picker);

		picker.setOnDateTimeChangedListener(new DateTimeDialogChangeListener(this));

		setButton("设置", this);
		setButton2("取消", (OnClickListener) null);

		// The calendar starts at the current moment and is moved forward one day. For example,
		// 10:30 today becomes 10:30 tomorrow, which is both the first title and the value reported
		// if nothing else moves the calendar.
		calendar.add(Calendar.DATE, 1);
		updateTitle(calendar.getTimeInMillis());
	}

	final void updateTitle(long date) {
		int flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR
				| DateUtils.FORMAT_SHOW_WEEKDAY;
		setTitle(DateUtils.formatDateTime(getContext(), date, flag));
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the confirm button is registered with this listener (the cancel button gets null),
		// so which is not checked. HH gives a 24-hour hour.
		if (listener != null) {
			String s = (String) DateFormat.format("yyyy-MM-dd HH:mm", calendar);
			listener.onDateTimeSet(s);
		}
	}

	public interface OnDateTimeSetListener {
		void onDateTimeSet(String s);
	}
}
