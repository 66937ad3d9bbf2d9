/*
 * Builds a time-picking grid: each row is one step of slotMinutes from a start time toward
 * midnight, and each column is one Machine. Cells show "HH:MM" times spaced by that machine's
 * interval. Callers call setSlotMinutes and setSlots, then updateRange with the earliest allowed
 * time. updateRange computes the row offset and each machine's first free minute, which getView
 * uses. Every cell is tagged "machineIndex,HH:MM". TimeSlotClickListener reads that tag, writes
 * selectedIndex, selectedTime and hasSelection back into this adapter, and reports the choice to
 * OnTimeSelectedListener. Times listed per machine id in unavailableTimes show as disabled cells.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.model.Machine;

public class TimeSlotAdapter extends BaseAdapter {
    private Context context;
    private int dayMinutes = 24 * 60;
    /**
     * Must be set before updateRange and slotOffsetFor, which divide by it. While it is zero,
     * getCount reports no rows.
     */
    private int slotMinutes;
    private LinearLayout.LayoutParams slotLayoutParams;
    private int startHour;
    private int startMinute;
    /**
     * One entry per machine: the first minute, on that machine's interval grid, strictly after
     * startMinute within the start hour. It is only added to cells in the start hour's row.
     */
    private int[] disabledOffsets;
    /**
     * The index of the first row counted from midnight, in slotMinutes steps. Row positions are
     * added to it to get each row's hour.
     */
    private int slotOffset;
    /**
     * The selection fields are package-visible because TimeSlotClickListener reads and writes them
     * directly.
     */
    int selectedIndex;
    String selectedTime;
    private int rowsPerPage;
    private List<Machine> slots;
    private Map<Integer, List<String>> unavailableTimes;
    /**
     * Used by the click listener to find the previously selected cell by its tag.
     */
    ListView listView;
    /**
     * One listener object is shared by every cell in every row.
     */
    private View.OnClickListener slotClickListener = new TimeSlotClickListener(this);
    boolean hasSelection;
    OnTimeSelectedListener timeSelectedListener;

    public TimeSlotAdapter(Context context, LinearLayout.LayoutParams layoutParams, ListView listView) {
        this.context = context;
        this.slotLayoutParams = layoutParams;
        this.listView = listView;
        slots = new ArrayList<Machine>();
    }

    /**
     * The start hour times 60 is aligned to each machine's interval, then the start minute is
     * rounded up to the next interval step. For example, with start 08:20 and interval 15: 480 %
     * 15 = 0, so the offset is 0 and the disabled offset is (20/15 + 1) * 15 = 30. With
     * slotMinutes 60, slotOffset = 500/60 + 1 = 9 and the return value is 9 - 8 = 1, the number of
     * hours from the start hour to the first row's hour.
     */
    public int updateRange(int startHour, int startMinute) {
        this.startHour = startHour;
        this.startMinute = startMinute;
        rowsPerPage = startMinute / slotMinutes + 1;
        // With no machines set yet, disabledOffsets is left as it was.
        if (this.slots != null && this.slots.size() > 0) {
            disabledOffsets = new int[this.slots.size()];
            for (int index = 0; index < this.slots.size(); index++) {
                Machine machine = this.slots.get(index);
                int interval = machine.getTimeInterval();
                // A machine with a zero interval is skipped to avoid dividing by zero. Its entry
                // stays 0.
                if (interval == 0) {
                    continue;
                }
                int remainder = 0;
                remainder = startHour * 60 % interval;
                int offset = 0;
                if (remainder == 0) {
                    offset = 0;
                } else {
                    offset = interval - remainder;
                }
                disabledOffsets[index] = (((startMinute - offset) / interval) + 1) * interval;
            }
        }
        slotOffset = (startHour * 60 + startMinute) / slotMinutes + 1;
        return ((slotOffset * slotMinutes / 60) - startHour);
    }

    /**
     * Clears only the range state. The machines, the selection and unavailableTimes are kept. With
     * slotOffset at 0, getView counts rows from midnight again.
     */
    public void reset() {
        if (disabledOffsets != null) {
            for (int index = 0; index < disabledOffsets.length; index++) {
                disabledOffsets[index] = 0;
            }
        }
        slotOffset = 0;
        startMinute = startHour = rowsPerPage = 0;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setSelectedTime(String time) {
        this.selectedTime = time;
    }

    public void setSlots(List<Machine> slots) {
        this.slots = slots == null ? new ArrayList<Machine>() : slots;
    }

    public void setUnavailableTimes(Map<Integer, List<String>> times) {
        this.unavailableTimes = times;
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.timeSelectedListener = listener;
    }

    public void setHasSelection(boolean hasSelection) {
        this.hasSelection = hasSelection;
    }

    /**
     * Returns the row index for a time on the selected machine, clamped at 0. For example, with
     * slotMinutes 60, slotOffset 9 and interval 15, 11:30 gives 11 + 2 - 9 = 4. It returns 0 for
     * negative input or a selectedIndex outside the machine list. A zero interval would throw.
     */
    public int slotOffsetFor(int hour, int minute) {
        if (hour < 0 || minute < 0) {
            return 0;
        }
        if (selectedIndex < 0 || selectedIndex >= slots.size()) {
            return 0;
        }
        Machine machine = slots.get(selectedIndex);
        int interval = machine.getTimeInterval();
        int hourOffset = (hour * 60) / slotMinutes;
        int minuteOffset = minute / interval;
        int offset = hourOffset + minuteOffset - slotOffset;
        if (offset < 0) {
            offset = 0;
        }
        return offset;
    }

    /**
     * Only emptiness is checked, so selectedIndex must already be a valid index.
     */
    public Machine getSelectedSlot() {
        if (slots == null || slots.size() == 0) {
            return null;
        } else {
            return slots.get(selectedIndex);
        }
    }

    public void setSlotMinutes(int minutes) {
        this.slotMinutes = minutes;
    }

    public String getSelectedTime() {
        return selectedTime;
    }

    @Override
    public int getCount() {
        // The minutes left from the start time to midnight, divided into slots. For example, start
        // 08:30 with 60-minute slots gives (1440 - 510) / 60 = 15 rows.
        return slotMinutes == 0 ? 0 : (dayMinutes - startMinute - startHour * 60) / slotMinutes;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout = null;
        // Cells are created only for a new row, one per machine present at that moment. A reused
        // row keeps that many cells.
        if (convertView == null) {
            convertView = layout = new LinearLayout(context);
            for (int index = 0; index < slots.size(); index++) {
                TextView textView = (TextView) LayoutInflater.from(context).
                        inflate(R.layout.textview_creation_time, null);
                textView.setOnClickListener(slotClickListener);
                layout.addView(textView, slotLayoutParams);
            }
        } else {
            layout = (LinearLayout) convertView;
        }
        // For example, with slotMinutes 60 and slotOffset 9, position 0 is hour 9. minRight is
        // then 1, and with rowsPerPage 1 the start is 0, so every machine shows 09:00. Position 1
        // is hour 10 with a start of 1, and shows 10:00.
        int hour = (position + slotOffset) * slotMinutes / 60;
        int min = 0;
        int minRight = (hour - startHour) * 60 / slotMinutes;
        int start;
        if (minRight > 0) {
            start = minRight - rowsPerPage;
        } else {
            start = 0;
        }
        for (int index = 0; index < layout.getChildCount(); index++) {
            Machine machine = slots.get(index);
            int interval = machine.getTimeInterval();
            if (interval == 0) { // skip
                continue;
            }
            TextView textView = (TextView) layout.getChildAt(index);
            // Hour-zero rows step by interval from 0. In the other branches the minute is aligned
            // to the interval grid from the hour. Only the start-hour row also adds the machine's
            // disabled offset, so times before the start minute are skipped.
            if (hour < 1) {
                min = position * interval;
            } else if (slotOffset == 0) {
                int offset = 0;
                int b = hour * 60 % interval;
                if (b == 0) {
                    offset = 0;
                } else {
                    offset = interval - b;
                }
                min = offset + interval * (position - start);
            } else if (startHour != hour) {
                int offset = 0;
                int b = hour * 60 % interval;
                if (b == 0) {
                    offset = 0;
                } else {
                    offset = interval - b;
                }
                min = offset + interval * (position - start);
            } else {
                int offset = 0;
                int b = hour * 60 % interval;
                if (b == 0) {
                    offset = 0;
                } else {
                    offset = interval - b;
                }
                min = offset + interval * (position - start) + disabledOffsets[index];
            }
            String time = (hour < 10 ? "0" + hour : hour) + ":" +
                    (min < 10 ? "0" + min : min);
            // The tag is the key used both to find the selected cell and to decode a click.
            textView.setTag(index + "," + time);
            // A minute of 60 or more falls outside the row's hour, so that cell is blanked,
            // disabled and drawn as selected.
            if (min < 60) {
                textView.setEnabled(true);
                if (unavailableTimes != null) {
                    List<String> times = unavailableTimes.get(slots.get(index).getId());
                    if (times != null && times.contains(time)) {
                        textView.setEnabled(false);
                    }
                }
                // The cell is highlighted only after a choice was made and when both the machine
                // index and the time match the stored selection.
                textView.setSelected(hasSelection &&
                        (index + "," + time).equals(selectedIndex + "," + selectedTime));
                textView.setText(time);
            } else {
                textView.setText("");
                textView.setEnabled(false);
                textView.setSelected(true);
            }
        }
        return convertView;
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(int hour, int minute);
    }

}
