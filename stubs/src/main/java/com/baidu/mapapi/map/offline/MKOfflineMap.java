// Stand-in for the Baidu map SDK's MKOfflineMap (a closed vendor SDK, not on Maven Central; the real one
// downloads map data from Baidu's servers): a small city list of its own; start/pause/remove only change
// the entry's status (no data is fetched) and tell the listener on the main thread (type 0, city id).
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class MKOfflineMap {

    private static final int MB = 1024 * 1024;

    /** The started downloads, shared by all instances of the process. */
    private static final ArrayList<MKOLUpdateElement> updates = new ArrayList<>();

    private MKOfflineMapListener listener;

    public void init(MKOfflineMapListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        ArrayList<MKOLSearchRecord> list = new ArrayList<>();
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

    private void notifyChanged(final int cityID) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetOfflineMapState(0, cityID);
                }
            }
        });
    }
}
