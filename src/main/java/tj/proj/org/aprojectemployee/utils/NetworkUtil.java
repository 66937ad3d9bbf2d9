/*
 * Answers connectivity questions from the system's active network.
 */
package tj.proj.org.aprojectemployee.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the device's network connection.
 */
public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        return getNetworkType(context) != -1;
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context gives false here; the other methods need a non-null one.
        return context != null && isNetworkConnected(context);
    }

    /**
     * -1 when there is no connection, 1 on Wi-Fi, 0 on another (mobile) network.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as none.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Every type other than Wi-Fi gives 0, not only mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }
}
