// Stand-in for the Baidu search SDK's GeoCoder (a closed vendor SDK, not on Maven Central; the real one
// asks Baidu's servers). The address of a point is the setting location.address when the point is the
// configured position (location.latitude / location.longitude, see LocationClient), else "lat,lng" text.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** false when there is no point to look up; otherwise the result comes later on the main thread. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(addressOf(option.location));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static String addressOf(LatLng point) {
        String address = System.getProperty("location.address");
        double latitude = Double.parseDouble(System.getProperty("location.latitude", "39.0851"));
        double longitude = Double.parseDouble(System.getProperty("location.longitude", "117.1994"));
        if (address != null && Math.abs(point.latitude - latitude) < 1e-6
                && Math.abs(point.longitude - longitude) < 1e-6) {
            return address;
        }
        return String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude);
    }
}
