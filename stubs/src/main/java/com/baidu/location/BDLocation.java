// Stand-in for the Baidu location SDK's BDLocation (a closed vendor SDK, not on Maven Central):
// a position with its address fields and the kind of fix that gave it.
package com.baidu.location;

/**
 * Holds a fix's type code, coordinates and address strings; only the coordinates have public
 * setters, so the type and address fields are set only through package access, such as the copy
 * constructor, which copies all eleven fields.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    int locType;
    private double latitude;
    private double longitude;
    String addrStr;
    String locationDescribe;
    String province;
    String city;
    String cityCode;
    String district;
    String street;
    String streetNumber;

    public BDLocation() {
    }

    BDLocation(BDLocation other) {
        locType = other.locType;
        latitude = other.latitude;
        longitude = other.longitude;
        addrStr = other.addrStr;
        locationDescribe = other.locationDescribe;
        province = other.province;
        city = other.city;
        cityCode = other.cityCode;
        district = other.district;
        street = other.street;
        streetNumber = other.streetNumber;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }
}
