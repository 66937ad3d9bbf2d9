/*
 * A connectivity BroadcastReceiver that calls the listener with the new connected state only when
 * the network type changes. The first broadcast after registering only records the type. It drops
 * a repeat report of the same state within 3000 ms. register stores the context that onReceive
 * uses to check the state, and unregister removes the receiver only if it is registered.
 */
package tj.proj.org.aprojectemployee.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import tj.proj.org.aprojectemployee.utils.NetworkUtil;

public class NetChangeReceiver extends BroadcastReceiver {
    // -2 means no network type has been seen yet
    private int networkType = -2;
    private Context context;
    private NetChangeListener listener;
    private boolean registered = false;

    /**
     * Times of the last reported connect and disconnect; each kind has its own 3000 ms window.
     */
    private long lastConnectedTime = 0;
    private long lastDisconnectedTime = 0;

    public void unregister(Context context) {
        // The flag makes a repeated unregister do nothing instead of reaching unregisterReceiver a
        // second time.
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    public void register(Context context, NetChangeListener listener) {
        this.context = context;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, intentFilter);
        this.listener = listener;
        registered = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int newType = NetworkUtil.getNetworkType(context);
            // The first broadcast, with networkType still at -2, only records the type, so
            // registering alone never notifies.
            if (networkType != -2 && newType != networkType) {
                if (listener != null) {
                    if (NetworkUtil.isNetworkConnected(this.context)) {
                        // Returning here also skips the networkType update below. For example,
                        // type 1 is reported at t=0 and a switch to 0 at t=1s is dropped; a
                        // broadcast of type 0 at t=5s still differs from the stored 1 and is
                        // reported.
                        if (this.lastConnectedTime > 0 && System.currentTimeMillis() - this.lastConnectedTime < 3000) {
                            return;
                        }
                        listener.onNetworkChanged(true);
                        this.lastConnectedTime = System.currentTimeMillis();
                    } else {
                        if (this.lastDisconnectedTime > 0 && System.currentTimeMillis() - this.lastDisconnectedTime < 3000) {
                            return;
                        }
                        listener.onNetworkChanged(false);
                        this.lastDisconnectedTime = System.currentTimeMillis();
                    }
                }
            }
            // Updated only when neither throttle returned early, so the next broadcast is compared
            // with this type.
            networkType = newType;
        }
    }

    public interface NetChangeListener {
        void onNetworkChanged(boolean connected);
    }

}
