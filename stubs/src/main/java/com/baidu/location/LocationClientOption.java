// Stand-in for the Baidu location SDK's LocationClientOption (a closed vendor SDK, not on Maven Central):
// the options do not change what the stand-in LocationClient delivers.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /**
         * The real enum also has Battery_Saving and Device_Sensors; only this value exists here.
         */
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void setScanSpan(int scanSpan) {
    }
}
