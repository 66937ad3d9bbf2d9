// Stand-in for the Baidu map SDK's MKOLSearchRecord (a closed vendor SDK, not on Maven Central):
// one city (or a province with childCities) offered for download.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOLSearchRecord {

    public int cityID;
    public String cityName;
    /** bytes */
    public int size;
    /** 1: a province (its cities are childCities); 2: a city. */
    public int cityType;
    public ArrayList<MKOLSearchRecord> childCities;

    MKOLSearchRecord(int cityID, String cityName, int size, int cityType, MKOLSearchRecord... children) {
        this.cityID = cityID;
        this.cityName = cityName;
        this.size = size;
        this.cityType = cityType;
        this.childCities = new ArrayList<>();
        for (MKOLSearchRecord child : children) {
            this.childCities.add(child);
        }
    }
}
