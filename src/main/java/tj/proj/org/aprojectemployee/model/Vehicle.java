/*
 * Vehicle with driver name, capacity, and an integer code, car number and card id; Id has no
 * getter.
 */
package tj.proj.org.aprojectemployee.model;

public class Vehicle {

    private int Id ;
    private int VehicleCode;
    private String DriverName;
    private int CarNumber;
    private double Capacity;
    private int CardId;

    public String getDriverName() {
        return DriverName;
    }

    public int getCarNumber() {
        return CarNumber;
    }

    public double getCapacity() {
        return Capacity;
    }

    public int getVehicleCode() {
        return VehicleCode;
    }

    public int getCardId() {
        return CardId;
    }
}
