// Stand-in for the Baidu map SDK's offline-map listener (a closed vendor SDK, not on Maven Central).
// type 0: a download changed; state is then the city id.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
