/*
 * Delivery progress flags, bill state and position; only the coordinates have getters, and the
 * rest can be reached only from subclasses and the same package.
 */
package tj.proj.org.aprojectemployee.model;

public class Delivery {

    protected boolean IsArrival;

    protected boolean IsUnload;

    protected boolean IsFinishUnload;
    protected boolean IsSign;

    protected double Longitude; // 经度
    protected double Latitude; // 纬度

    protected int BillSate;

    public double getLongitude() {
        return Longitude;
    }

    public double getLatitude() {
        return Latitude;
    }
}
