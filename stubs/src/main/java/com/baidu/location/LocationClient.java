// Stand-in for the Baidu location SDK's LocationClient (a closed vendor SDK, not on Maven Central; the real
// one reads GPS/network): after start() it delivers one BDLocation, on the main thread, to each listener.
// The position is a setting: system properties location.latitude / location.longitude (default
// 39.0851, 117.1994), location.address (default "lat,lng" text), location.describe, location.province,
// location.city, location.cityCode, location.district, location.street, location.streetNumber (default "").
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * The option is ignored here, so a scan span never brings repeated fixes as it does in the
     * real client.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        final BDLocation location = configuredLocation();
        // Each start() call posts exactly one delivery, whereas the real client, given a scan span
        // of 1000 ms or more, keeps delivering until stop().
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                List<BDLocationListener> targets;
                synchronized (listeners) {
                    targets = new ArrayList<>(listeners);
                }
                for (BDLocationListener listener : targets) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** No conversion between coordinate systems here: returns an equal copy. */
    public static BDLocation getBDLocationInCoorType(BDLocation location, String coorType) {
        return new BDLocation(location);
    }

    private static BDLocation configuredLocation() {
        BDLocation location = new BDLocation();
        location.locType = BDLocation.TypeGpsLocation;
        location.setLatitude(Double.parseDouble(System.getProperty("location.latitude", "39.0851")));
        location.setLongitude(Double.parseDouble(System.getProperty("location.longitude", "117.1994")));
        location.addrStr = System.getProperty("location.address", String.format(Locale.US, "%.6f,%.6f",
                location.getLatitude(), location.getLongitude()));
        location.locationDescribe = System.getProperty("location.describe", "");
        location.province = System.getProperty("location.province", "");
        location.city = System.getProperty("location.city", "");
        location.cityCode = System.getProperty("location.cityCode", "");
        location.district = System.getProperty("location.district", "");
        location.street = System.getProperty("location.street", "");
        location.streetNumber = System.getProperty("location.streetNumber", "");
        return location;
    }
}
