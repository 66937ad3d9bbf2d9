/*
 * Read-only snapshot of one delivery: the supplier, vehicle and driver, the product and its
 * volumes, the arrival, unloading and signing stages with their times and position, and the
 * remarks. Every field is private and none has a setter, so values can be set only by means
 * outside this class. Times are plain strings, and this class does not parse them.
 */
package tj.proj.org.aprojectemployee.model;

public class DeliveryDetail {

    private String BSupplierCompany ;
    private double Volume ;
    private String VehicleCode ;
    private String CarNumber ;
    private String DriverName ; // 司机
    private String DriverTel ; // 司机电话
    private String ProductName ;
    private String CreationTime ;
    private boolean IsArrival ;
    private String ArrivalTime ;
    private String ArrivalPosition ;
    /**
     * Arrival coordinates default to 0.0 when they are never filled, so a zero pair cannot be told
     * apart from a real reading at that point.
     */
    private double ArrivalLatitude ;
    private double ArrivalLongitude ;
    private String UnloadTime ;
    private String FinishUnloadTime ;
    /**
     * Volume, FactVolume and RemainVolume are stored independently; nothing here computes one of
     * them from the others.
     */
    private double FactVolume ;
    private double RemainVolume ;
    private String Remark ;
    private String SignImg ;
    private String SignRemark ;

    /**
     * The fields from here to OpeningDate, including the unload and sign flags, have no getters.
     */
    private int ProductId ;
    private int DriverId ;
    private String CardId ;
    private String VehicleCapacity ;
    private boolean IsUnload ;
    private boolean IsFinishUnload ;
    private boolean IsSign ;
    private String OpeningDate ;

    public String getBSupplierCompany() {
        return BSupplierCompany;
    }

    public double getVolume() {
        return Volume;
    }

    public String getVehicleCode() {
        return VehicleCode;
    }

    public String getCarNumber() {
        return CarNumber;
    }

    public String getDriverName() {
        return DriverName;
    }

    public String getDriverTel() {
        return DriverTel;
    }

    public String getProductName() {
        return ProductName;
    }

    public String getCreationTime() {
        return CreationTime;
    }

    public boolean isArrival() {
        return IsArrival;
    }

    public String getArrivalTime() {
        return ArrivalTime;
    }

    public String getArrivalPosition() {
        return ArrivalPosition;
    }

    public double getArrivalLatitude() {
        return ArrivalLatitude;
    }

    public double getArrivalLongitude() {
        return ArrivalLongitude;
    }

    public String getUnloadTime() {
        return UnloadTime;
    }

    public String getFinishUnloadTime() {
        return FinishUnloadTime;
    }

    public double getFactVolume() {
        return FactVolume;
    }

    public double getRemainVolume() {
        return RemainVolume;
    }

    public String getRemark() {
        return Remark;
    }

    public String getSignRemark() {
        return SignRemark;
    }


    public String getSignImg() {
        return SignImg;
    }
}
