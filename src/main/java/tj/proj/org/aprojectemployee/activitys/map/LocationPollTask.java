/*
 * Timer task that calls ShowLocationInMapActivity.requestLocation on each tick, running on the
 * Timer's own thread rather than the UI thread.
 */
package tj.proj.org.aprojectemployee.activitys.map;

import java.util.TimerTask;

class LocationPollTask extends TimerTask {

    final ShowLocationInMapActivity activity;

    LocationPollTask(ShowLocationInMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.requestLocation();
    }
}
