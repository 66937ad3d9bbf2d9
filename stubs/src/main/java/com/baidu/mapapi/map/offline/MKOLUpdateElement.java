// Stand-in for the Baidu map SDK's MKOLUpdateElement (a closed vendor SDK, not on Maven Central):
// one offline city map that was started. status as the app reads it: 1 downloading, 3 paused, 4 done.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {

    public int cityID;
    public String cityName;
    /** percent */
    public int ratio;
    public int status;
    public boolean update;
}
