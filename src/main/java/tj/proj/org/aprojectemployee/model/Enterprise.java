/*
 * Serializable company profile with contact details, address, image and map position. Only the
 * contract person and phone getters turn null into ""; the other string getters return null as is.
 * Distance is private and has a getter but no setter, so subclasses cannot set it either.
 */
package tj.proj.org.aprojectemployee.model;

import java.io.Serializable;

public class Enterprise implements Serializable {

    protected int Id;
    protected String Name;
    protected String Introduction;
    protected String ImgUrl;
    protected String Phone;
    protected String Telephone;
    protected String Address;
    protected String ContractPerson;
    private double Distance;
    /**
     * Latitude and Longitude can be set, unlike Distance, and nothing here derives Distance from
     * them.
     */
    protected double Latitude;
    protected double Longitude;

    public int getId() {
        return Id;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setIntroduction(String introduction) {
        Introduction = introduction;
    }

    /**
     * Returns "" instead of null, for example for a profile whose ContractPerson was never filled.
     */
    public String getContractPerson() {
        return ContractPerson == null ? "" : ContractPerson;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getPhone() {
        return Phone == null ? "" : Phone;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getIntroduction() {
        return Introduction;
    }

    public double getDistance() {
        return Distance;
    }

    public String getAddress() {
        return Address;
    }

    public String getName() {
        return Name;
    }

    public double getLatitude() {
        return Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public String getTelephone() {
        return Telephone;
    }
}
