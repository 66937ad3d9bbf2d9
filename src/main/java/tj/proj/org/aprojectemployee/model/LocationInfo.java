/*
 * Mutable holder for a position: longitude, latitude, an address string and an int city code.
 * Coordinates and city code stay 0 and the address null until set, and nothing is validated.
 */
package tj.proj.org.aprojectemployee.model;

public class LocationInfo {
	private double longitude;
	private double latitude;
	private String address;
	private int cityCode;
	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}
	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getAddress() {
		return address;
	}

	public int getCityCode() {
		return cityCode;
	}
}
