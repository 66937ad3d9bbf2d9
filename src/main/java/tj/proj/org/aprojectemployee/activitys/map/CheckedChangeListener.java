/*
 * Switches DownLoadMapActivity between its two lists from a radio group: radio1 calls
 * showOfflineList(false) and radio2 calls showOfflineList(true).
 */
package tj.proj.org.aprojectemployee.activitys.map;

import android.widget.RadioGroup;

import tj.proj.org.aprojectemployee.R;

class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

    final DownLoadMapActivity activity;

    CheckedChangeListener(DownLoadMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id falls through the switch and leaves the current list as it is.
        switch (checkedId) {
            case R.id.radio1:
                activity.showOfflineList(false);
                break;
            case R.id.radio2:
                activity.showOfflineList(true);
                break;
        }
    }

}
