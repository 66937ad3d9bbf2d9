// Stand-in for the Baidu map SDK's MKOfflineMap (a closed vendor SDK, not on Maven Central; the real one
// downloads map data from Baidu's servers): a small city list of its own. No data is fetched: a started
// download advances on the main looper, 10% a step every 500 ms, while its status is 1 (pause stops it,
// start goes on, remove ends it) up to ratio 100 and status 4. Each change is told on the main thread to
// the listener of every initialised MKOfflineMap (type 0, city id).
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;

public class MKOfflineMap {

    private static final int MB = 1024 * 1024;
    private static final long STEP_MILLIS = 500;

    /** The initialised instances, each told of every change. */
    private static final ArrayList<MKOfflineMap> maps = new ArrayList<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    /** The started downloads, shared by all instances of the process. */
    private static final ArrayList<MKOLUpdateElement> updates = new ArrayList<>();

    private MKOfflineMapListener listener;

    public void init(MKOfflineMapListener listener) {
        this.listener = listener;
        synchronized (maps) {
            if (!maps.contains(this)) {
                maps.add(this);
            }
        }
    }

    public void destroy() {
        listener = null;
        synchronized (maps) {
            maps.remove(this);
        }
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        ArrayList<MKOLSearchRecord> list = new ArrayList<>();
        // Fixed cities and sizes; the real SDK reads its city list from its own data.
        list.add(new MKOLSearchRecord(1, "北京市", 60 * MB, 2));
        list.add(new MKOLSearchRecord(2, "天津市", 40 * MB, 2));
        list.add(new MKOLSearchRecord(3, "河北省", 35 * MB, 1,
                new MKOLSearchRecord(4, "石家庄市", 20 * MB, 2),
                new MKOLSearchRecord(5, "唐山市", 15 * MB, 2)));
        return list;
    }

    public ArrayList<MKOLSearchRecord> getHotCityList() {
        ArrayList<MKOLSearchRecord> list = getOfflineCityList();
        list.remove(2);
        return list;
    }

    /** Cities whose name contains the text. */
    public ArrayList<MKOLSearchRecord> searchCity(String name) {
        ArrayList<MKOLSearchRecord> found = new ArrayList<>();
        for (MKOLSearchRecord record : allRecords()) {
            if (name != null && !name.isEmpty() && record.cityName.contains(name)) {
                found.add(record);
            }
        }
        return found;
    }

    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        synchronized (updates) {
            return new ArrayList<>(updates);
        }
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        synchronized (updates) {
            for (MKOLUpdateElement element : updates) {
                if (element.cityID == cityID) {
                    return element;
                }
            }
        }
        return null;
    }

    /** There is no offline data to import here. */
    public int importOfflineData() {
        return 0;
    }

    public void start(int cityID) {
        MKOLUpdateElement element = getUpdateInfo(cityID);
        if (element == null) {
            for (MKOLSearchRecord record : allRecords()) {
                if (record.cityID == cityID) {
                    element = new MKOLUpdateElement();
                    element.cityID = cityID;
                    element.cityName = record.cityName;
                    synchronized (updates) {
                        updates.add(element);
                    }
                }
            }
        }
        if (element != null) {
            element.status = 1;
            notifyChanged(cityID);
            scheduleStep(element);
        }
    }

    public void pause(int cityID) {
        MKOLUpdateElement element = getUpdateInfo(cityID);
        if (element != null && element.status == 1) {
            element.status = 3;
            notifyChanged(cityID);
        }
    }

    public void remove(int cityID) {
        MKOLUpdateElement element = getUpdateInfo(cityID);
        if (element != null) {
            synchronized (updates) {
                updates.remove(element);
            }
            main.removeCallbacksAndMessages(element);
            notifyChanged(cityID);
        }
    }

    private ArrayList<MKOLSearchRecord> allRecords() {
        ArrayList<MKOLSearchRecord> all = new ArrayList<>();
        for (MKOLSearchRecord record : getOfflineCityList()) {
            all.add(record);
            all.addAll(record.childCities);
        }
        return all;
    }

    /** The next step of a download; one at a time per city. */
    private static void scheduleStep(final MKOLUpdateElement element) {
        main.removeCallbacksAndMessages(element);
        main.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (element.status != 1) {
                    return;
                }
                element.ratio = Math.min(100, element.ratio + 10);
                if (element.ratio == 100) {
                    element.status = 4;
                } else {
                    scheduleStep(element);
                }
                notifyChanged(element.cityID);
            }
        }, element, SystemClock.uptimeMillis() + STEP_MILLIS);
    }

    private static void notifyChanged(final int cityID) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<MKOfflineMap> targets;
                synchronized (maps) {
                    targets = new ArrayList<>(maps);
                }
                for (MKOfflineMap map : targets) {
                    if (map.listener != null) {
                        map.listener.onGetOfflineMapState(0, cityID);
                    }
                }
            }
        });
    }
}
