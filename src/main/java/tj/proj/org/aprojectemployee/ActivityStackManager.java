/*
 * Keeps the app's open activities in push order so they can be finished together. pushActivity
 * appends an activity and records it as current, and getTopActivity reads the most recently pushed
 * one. popActivity finishes an activity and removes it wherever it sits in the stack.
 * popAllActivities repeats that from the top until the stack is empty.
 */
package tj.proj.org.aprojectemployee;

import android.app.Activity;
import android.util.Log;

import java.util.Stack;

public class ActivityStackManager {
    private Activity currentActivity;
    private Stack<Activity> activityStack = new Stack<>();
    private Stack<Activity> tempStack = new Stack<>();

    public void popAllActivities() {
        Activity activity = null;
        // Each pass removes the top entry, so the loop ends once the stack is empty, with the
        // newest activities finished first.
        while ((activity = getTopActivity()) != null) {

            Log.e("ActivityStackManager", "popActivity-->" + activity.getClass().getSimpleName());
            popActivity(activity);
        }
    }

    public void popActivity(Activity activity) {

        if (activity != null) {
            Log.i("ActivityStackManager", "popActivity-->" + activity.getClass().toString());
            // finish() is called only when the activity is not already finishing; removal from the
            // stack happens in both cases.
            if (!activity.isFinishing()) {
                activity.finish();
            }
            activityStack.remove(activity);
        }
    }

    public Activity getTopActivity() {
        if (!activityStack.isEmpty()) {
            return activityStack.lastElement();
        }
        return null;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void pushActivity(Activity activity) {

        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        Log.i("ActivityStackManager", "pushActivity>>>" + activity.getClass().getSimpleName());
        activityStack.add(activity);

        setCurrentActivity(activity);
    }
}
