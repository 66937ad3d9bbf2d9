/*
 * Lists whole hours as rows from hourOffset up to 23, marking one selected hour and one disabled
 * hour. setHourOffset shifts the first row and redraws. setSelectedHour only stores the value, so
 * the caller must redraw for it to show. getView turns a row position into an hour by adding the
 * offset, and sets the selected and enabled states on each call because rows are recycled.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tj.proj.org.aprojectemployee.R;

public class CreationTimeIndicatorAdapter extends BaseAdapter {

	private int selectedHour;
	/**
	 * -1 matches no hour from 0 to 23, so by default no row is disabled.
	 */
	private int disabledHour = -1;
	private int hourOffset;

	private Context context;

	public CreationTimeIndicatorAdapter(Context context) {
		this.context = context;
		selectedHour = 8;
	}

	public int getSelectedHour() {
		return selectedHour;
	}

	public void setHourOffset(int offset) {
		hourOffset = offset;
		notifyDataSetChanged();
	}

	public void setSelectedHour(int selectedHour) {
		this.selectedHour = selectedHour;
	}

	@Override
	public int getCount() {
		// With an offset of 9 there are 15 rows, for hours 9 through 23.
		return 24 - hourOffset;
	}

	@Override
	public Object getItem(int arg0) {
		return Integer.valueOf(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position 0 with offset 9 gives hour 9, shown as "09:00"; hour 14 shows as "14:00".
		int hour = position + hourOffset;

		TextView timeTextView = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.creation_time_indicator_item, null);

			timeTextView = (TextView) convertView
					.findViewById(R.id.time_picker_itme_time);
			convertView.setTag(timeTextView);
		} else {
			timeTextView = (TextView) convertView.getTag();
		}
		// The hour is kept as the TextView's tag so code holding the view can read it back.
		timeTextView.setTag(hour);
		timeTextView.setText(hour < 10 ? ("0" + hour) + ":00" : hour + ":00");
		if (selectedHour == hour) {
			timeTextView.setSelected(true);
		} else if (timeTextView.isSelected()) {
			timeTextView.setSelected(false);
		}

		if (disabledHour == hour) {
			timeTextView.setEnabled(false);
		} else if (!timeTextView.isEnabled()) {
			timeTextView.setEnabled(true);
		}

		return convertView;
	}

}
