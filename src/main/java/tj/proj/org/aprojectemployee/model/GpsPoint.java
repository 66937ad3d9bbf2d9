/*
 * Location sample with an id, coordinates, time and device name, plus hand-built serialization
 * into a bracketed text array of brace objects.
 */
package tj.proj.org.aprojectemployee.model;

import java.util.List;

/**
 * 位置点
 * 
 * 
 */
public class GpsPoint {
	/**
	 * A null or empty list gives an empty string, and so does a single null element; in longer
	 * lists null elements are skipped, so a list of two nulls gives []. Two points give
	 * [{...},{...}].
	 */
	public static String toJsonArray(List<GpsPoint> ps) {
		if (ps == null || ps.size() == 0)
			return "";

		final StringBuffer array = new StringBuffer();
		array.append("[");
		int size = ps.size();
		if (size == 1) {
			GpsPoint p = ps.get(0);
			if (p == null)
				return "";
			array.append(p.toJson());
		} else {
			for (int i = 0; i < size; i++) {
				GpsPoint p = ps.get(i);
				if (p != null) {
					if (i == size - 1)
						array.append(p.toJson());
					else {
						array.append(p.toJson());
						array.append(",");
					}
				}
			}
		}
		return array.append("]").toString();
	}

	// ID
	int Id;
	// 经度
	double Longitude;
	// 纬度
	double Latitude;
	// GPS时间
	String GpsTime;
	// 设备名称
	String DeviceName;

	public int getId() {
		return Id;
	}
	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public void setId(int id) {
		Id = id;
	}

	public void setGpsTime(String gpsTime) {
		GpsTime = gpsTime;
	}
	public double getLongitude() {
		return Longitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public double getLatitude() {
		return Latitude;
	}

	public String getGpsTime() {
		return GpsTime;
	}

	public void setDeviceName(String deviceName) {
		DeviceName = deviceName;
	}
	public String getDeviceName() {
		return DeviceName;
	}

	/**
	 * Keys are written without quotes and every value, numbers included, inside double quotes,
	 * e.g. {Id:"3",Longitude:"117.2",...}; a null GpsTime or DeviceName appears as null inside the
	 * quotes, and string values are copied unchanged.
	 */
	public String toJson() {
		StringBuffer jb = new StringBuffer();
		jb.append("{").append("Id:\"" + Id + "\",")
				.append("Longitude:\"" + Longitude + "\",")
				.append("Latitude:\"" + Latitude + "\",")
				.append("GpsTime:\"" + GpsTime + "\",")
				.append("DeviceName:\"" + DeviceName + "\"");
		jb.append("}");
		return jb.toString();
	}
}
