/*
 * Computes great-circle distances in metres from degree coordinates and formats a metre value for
 * display, in km above 1000.
 */
package tj.proj.org.aprojectemployee.utils;

import java.text.DecimalFormat;

public class GeoUtil {

    /**
     * Radius in kilometres; calculateDistance multiplies by 1000 to return metres.
     */
    static final double EARTH_RADIUS = 6378.137f;

    public static double toRadians(double value) {
        return Math.PI * value / 180;
    }

    /**
     * 地球上两个点之间的距离，通过经度和纬度，进行计算
     *
     * returns 距离，单位是：米
     */
    public static double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double radLng1 = toRadians(lng1);
        double radLng2 = toRadians(lng2);

        // 纬度
        double a = radLat1 - radLat2;
        // 经度
        double b = radLng1 - radLng2;

        // Haversine central angle in radians. a and b are the latitude and longitude differences,
        // and the cos terms scale the longitude part by latitude.
        double result = 2*Math.asin(
                Math.sqrt(Math.pow(Math.sin(a/2), 2) + Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2), 2))
        ) ;

        return result * EARTH_RADIUS * 1000;
    }


    public static String formatDistance (double distance) {
        // Exactly 1000 stays in metres. 1234.5 becomes "1.23km"; smaller values are truncated, so
        // 999.9 gives "999m".
        if (distance > 1000) {
            distance = distance / 1000;
            DecimalFormat df = new DecimalFormat("0.00");
            return df.format(distance) + "km";
        }
        return String.valueOf((int)distance) + "m";
    }

}
