/*
 * Handles a tap on a time cell. It clears the previously selected cell, found in the list by its
 * "index,time" tag, stores the tapped cell's machine index and time on the adapter, and marks that
 * cell selected. It then passes the hour and minute to the adapter's OnTimeSelectedListener.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.view.View;

class TimeSlotClickListener implements View.OnClickListener {
    final TimeSlotAdapter owner;

    TimeSlotClickListener(TimeSlotAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void onClick(View v) {
        // The previously selected cell may have scrolled out of view, in which case no view is
        // found and nothing is cleared.
        View temp = owner.listView.findViewWithTag(owner.selectedIndex +
                "," + owner.selectedTime);
        if (null != temp) {
            temp.setEnabled(true);
            temp.setSelected(false);
        }
        String text = (String) v.getTag();
        String[] texts = text.split(",");
        // The selection is only updated for a tag with exactly two parts. The tapped cell is
        // marked selected either way.
        if (texts != null && texts.length == 2) {
            owner.selectedIndex = Integer.valueOf(texts[0]);
            owner.selectedTime = texts[1];
        }
        v.setEnabled(true);
        v.setSelected(true);
        owner.hasSelection = true;
        if (null != owner.timeSelectedListener) {
            // A time such as "09:30" is reported as hour 9 and minute 30.
            String[] times = owner.selectedTime.split(":");
            if (times != null && times.length == 2) {
                owner.timeSelectedListener.onTimeSelected(Integer
                        .valueOf(times[0]), Integer.valueOf(times[1]));
            }
        }
    }
}
