/*
 * Offers a date, hour and minute chooser built from three NumberPickers, starting one day after
 * the moment the view is created. The date picker shows seven labelled days centred on the
 * calendar field. The hour and minute fields and the calendar are package-visible, and
 * notifyListener reports their current values to the registered listener.
 */
package tj.proj.org.aprojectemployee.views;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

import tj.proj.org.aprojectemployee.R;

public class DateTimePicker extends FrameLayout {
	
	private final NumberPicker datePicker;
	final NumberPicker hourPicker;
	final NumberPicker minutePicker;
	Calendar calendar = Calendar.getInstance();
	private String[] displayedDates = new String[7];
	private NumberPicker.OnValueChangeListener dateChangeListener = new DateTimeDayChangeListener(this);
	private NumberPicker.OnValueChangeListener hourChangeListener = new DateTimeFirstValueListener(this);
	private NumberPicker.OnValueChangeListener minuteChangeListener = new DateTimeSecondValueListener(this);
	private OnDateTimeChangedListener listener;
	int hour;
	int minute;
	

	public DateTimePicker(Context context) {
		super(context);
		// Hour and minute are read from this moment moved one day ahead, so the hour and minute
		// pickers open at the current time of day.
		calendar.add(Calendar.DATE, 1);// 日期取明天
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		
		View root = LayoutInflater.from(context).inflate(R.layout.common_datetime, this);
		
		datePicker = (NumberPicker)root.findViewById(R.id.np_date);
		
		// Seven rows, indexes 0 to 6, one for each entry of displayedDates.
		datePicker.setMinValue(0);
		datePicker.setMaxValue(6);
		populateDates();
		datePicker.setOnValueChangedListener(dateChangeListener);
		datePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		hourPicker = (NumberPicker)root.findViewById(R.id.np_hour);
		hourPicker.setMaxValue(23);
		hourPicker.setMinValue(0);
		hourPicker.setValue(hour);
		hourPicker.setOnValueChangedListener(hourChangeListener);
		hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		minutePicker = (NumberPicker)root.findViewById(R.id.np_minute);
		minutePicker.setMaxValue(59);
		minutePicker.setMinValue(0);
		minutePicker.setValue(minute);
		minutePicker.setOnValueChangedListener(minuteChangeListener);
		minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
	}
	
	/**
	 * Fills seven labels from three days before the calendar's date to three days after it.
	 * Starting four days back and adding one before each label puts the calendar's own date at
	 * index 3, which is then selected.
	 */
	final void populateDates() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(calendar.getTimeInMillis());

		c.add(Calendar.DAY_OF_YEAR, -4);
		// Clears the old labels before the new array is set, so the picker does not keep stale
		// strings during the update.
		datePicker.setDisplayedValues(null);
		for(int i=0; i<7;i++) {
			c.add(Calendar.DAY_OF_YEAR, 1);
			displayedDates[i] = (String) DateFormat.format("yyyy-MM-dd EEEE", c);
		}
		datePicker.setDisplayedValues(displayedDates);
		datePicker.setValue(3);
		datePicker.invalidate();
	}
	
	final void notifyListener() {
		if (listener != null) {
			// month is Calendar's zero-based value, so March is passed as 2.
			listener.onDateTimeChanged(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), hour, minute);
		}
	}
	
	

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener l) {
		this.listener = l;
	}

	public interface OnDateTimeChangedListener {
		void onDateTimeChanged(DateTimePicker view, int year, int month, int day, int hours, int minutes);
	}

	
}
