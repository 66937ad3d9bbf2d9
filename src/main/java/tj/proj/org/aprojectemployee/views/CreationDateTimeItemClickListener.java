/*
 * Moves the hour highlight in a CreationDateTimePicker when a row of its indicator list is tapped,
 * then scrolls the time list to that hour. Rows are found by their tag, the hour number, so only
 * rows currently built change their selected state; the adapter's selected hour is stored
 * regardless.
 */
package tj.proj.org.aprojectemployee.views;

import android.view.View;
import android.widget.AdapterView;

class CreationDateTimeItemClickListener implements AdapterView.OnItemClickListener{
    final CreationDateTimePicker owner;
    CreationDateTimeItemClickListener(CreationDateTimePicker creationDateTimePicker) {
        owner = creationDateTimePicker;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        int oldIndexView = owner.indicatorAdapter.getSelectedHour();

        View oldView = owner.indicatorListView.findViewWithTag(oldIndexView);
        if(oldView != null) {
            oldView.setSelected(false);
        }
        // The hour is the tapped position plus hourOffset and scrollOffset; with offsets 8 and 2,
        // position 3 gives hour 13.
        View newView = owner.indicatorListView.findViewWithTag(owner.hourOffset + pos + owner.scrollOffset);
        if(newView != null){
            newView.setSelected(true);
        }
        owner.indicatorAdapter.setSelectedHour(owner.hourOffset + pos + owner.scrollOffset);

        // timeToPosition maps the hour and minute 0 to a time list row.
        int offsetPos = owner.timeToPosition(owner.hourOffset + pos + owner.scrollOffset,0);
        owner.timeListView.setSelection(offsetPos);
    }
}
