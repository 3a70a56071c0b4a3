/*
 * Computes the distance in meters between two latitude/longitude points with the haversine formula
 * on a sphere of the equatorial radius.
 */
package net.quarora.apaas.lbs;

/**
 * Des:地址工具
 * 对于经纬度的一些操作
 */
@Deprecated
public class LocationCalUtil {

    private static final double EARTH_RADIUS = 6378137.0;//赤道半径(单位m)

    /**
     * 转化为弧度(rad)
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 保留四位小数
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);

        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);

        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Four decimals are kept, so two points one degree of latitude apart give 111319.4908 m.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }
}
