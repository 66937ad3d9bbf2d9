// Stand-in for the Baidu navigation SDK's BNRoutePlanNode (a closed vendor SDK, not on Maven Central):
// a route point. The app converts its points to GCJ-02 before it builds nodes.
package com.baidu.navisdk.adapter;

import java.io.Serializable;

public class BNRoutePlanNode implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum CoordinateType {
        GCJ02
    }

    private final double longitude;
    private final double latitude;
    private final String name;
    private final String description;

    public BNRoutePlanNode(double longitude, double latitude, String name, String description) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
        this.description = description;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Always GCJ02 here; the real node returns the coordinate type it was built with.
     */
    public CoordinateType getCoordinateType() {
        return CoordinateType.GCJ02;
    }
}
