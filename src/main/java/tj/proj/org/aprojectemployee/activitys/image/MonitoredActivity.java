/*
 * Relays its create, start, stop and destroy callbacks to registered listeners, in registration
 * order. Each relay runs after the superclass handling. LifecycleAdapter gives no-op defaults so a
 * listener can override only the events it needs.
 */
package tj.proj.org.aprojectemployee.activitys.image;

import android.os.Bundle;

import java.util.ArrayList;

import tj.proj.org.aprojectemployee.activitys.CommonActivity;

/**
 * An activity that notifies its registered listeners of its lifecycle events.
 */
public class MonitoredActivity extends CommonActivity {

    private final ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    public interface LifecycleListener {
        public void onActivityCreated(MonitoredActivity activity);

        public void onActivityDestroyed(MonitoredActivity activity);

        public void onActivityStarted(MonitoredActivity activity);

        public void onActivityStopped(MonitoredActivity activity);
    }

    public static class LifecycleAdapter implements LifecycleListener {

        @Override
        public void onActivityCreated(MonitoredActivity activity) {
            // empty
        }

        @Override
        public void onActivityDestroyed(MonitoredActivity activity) {
            // empty
        }

        @Override
        public void onActivityStarted(MonitoredActivity activity) {
            // empty
        }

        @Override
        public void onActivityStopped(MonitoredActivity activity) {
            // empty
        }

    }

    /**
     * Listeners equal to one already present are ignored, so each gets one call per event.
     */
    public void addLifecycleListener(LifecycleListener mListener) {
        if (!listeners.contains(mListener))
            listeners.add(mListener);
    }

    public void removeLifecycleListener(LifecycleListener mListener) {
        listeners.remove(mListener);
    }

    /**
     * Dispatch happens inside this call, so a listener that a subclass adds after super.onCreate
     * never sees onActivityCreated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A callback must not add or remove listeners; changing the list during this for-each loop
        // throws ConcurrentModificationException.
        for (LifecycleListener listener : listeners) {
            listener.onActivityCreated(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifecycleListener listener : listeners) {
            listener.onActivityDestroyed(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleListener listener : listeners) {
            listener.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleListener listener : listeners) {
            listener.onActivityStopped(this);
        }
    }

}
