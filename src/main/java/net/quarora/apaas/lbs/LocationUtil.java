/*
 * Static location helpers built on the AMap SDK and Android's LocationManager. They judge whether
 * an AMapLocation fix is usable from its error code, its coordinates and an accuracy limit that
 * depends on the location type. They also query the enabled providers, open the system location
 * settings and compute distances in whole meters through AMapUtils. A last fix is cached as
 * strings in a private SharedPreferences file, and getDistanceWithCachePoint and
 * getCurrentLocationAddress read it back, so they only give real values after
 * saveLocationToSharePre has run.
 */
package net.quarora.apaas.lbs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.provider.Settings;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

/**
 * des:GPS定位工具类
 */

public class LocationUtil {
    /**
     * Returned by getDistanceWithCachePoint when no cached point has been saved yet.
     */
    public static final int ILLEGAL_DISTANCE = -1;
    /**
     * Name of the private preferences file that holds the cached fix; the four CURRENT_LOCATION_
     * keys below are stored in it as strings.
     */
    private static final String LOCATION_CAL_UTIL = "location_cal_util_params";
    private static final String CURRENT_LOCATION_ADDRESS = "apaas_sdk_current_location_address";
    private static final String CURRENT_LOCATION_ACCURACY = "apaas_sdk_current_location_accuracy";
    private static final String CURRENT_LOCATION_LAT = "apaas_sdk_current_location_lat";
    private static final String CURRENT_LOCATION_LON = "apaas_sdk_current_location_lon";

    /**
     * 校验高德定位结果
     */
    public static boolean isGDLocationValid(AMapLocation aMapLocation) {
        if (aMapLocation == null) {
            return false;
        }
        if (aMapLocation.getErrorCode() != 0) {
            return false;
        }
        // A fix is rejected only when both coordinates are at most 1, so a fix with lat 0.5 and
        // lng 100 still passes this check.
        if (aMapLocation.getLongitude() <= 1 && aMapLocation.getLatitude() <= 1) {
            return false;
        }
        int locationType = aMapLocation.getLocationType();
        float accuracy = aMapLocation.getAccuracy();
        // Each location type has its own accuracy limit in meters: a WiFi fix with accuracy 150
        // passes, a GPS fix with 150 fails, and any type not listed here returns false.
        if (locationType == AMapLocation.LOCATION_TYPE_GPS && accuracy <= 100) {//GPS
            return true;
        } else if (locationType == AMapLocation.LOCATION_TYPE_WIFI && accuracy <= 200) {//WIFI
            return true;
        } else if (locationType == 6 && accuracy <= 1000) {
            return true;
        }
        return false;
    }

    /**
     * 判断GPS是否开启
     *
     * @param context
     * @return true 表示开启
     */
    public static boolean isGPSOpen(Context context) {
        // Only the GPS provider is checked; network-based positioning being on does not count
        // here.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gps;
    }

    /**
     * 跳转GPS设置界面
     *
     * @param activity    要开启的activity
     * @param requestCode startForResult需要的码
     */
    public static void openGPS(Activity activity, int requestCode) {
        Intent GPSIntent = new Intent();
        // Tries the location source settings screen first and, if no activity handles it, falls
        // back to the general settings screen; a second failure is only printed.
        GPSIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        try {
            activity.startActivityForResult(GPSIntent, requestCode);
        } catch (ActivityNotFoundException ex) {
            GPSIntent.setAction(Settings.ACTION_SETTINGS);
            try {
                activity.startActivityForResult(GPSIntent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 跳转GPS设置界面
     */
    public static void openGPS(Context context) {
        Intent GPSIntent = new Intent();
        GPSIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Needed because the context may not be an Activity, and Android requires a new task to
        // start an activity from outside one.
        GPSIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(GPSIntent);
        } catch (ActivityNotFoundException ex) {
            GPSIntent.setAction(Settings.ACTION_SETTINGS);
            try {
                context.startActivity(GPSIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isGPSAndWiFiClosed(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // GPS定位
        boolean gpsGet = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // 基站定位
        boolean networkGet = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // True when either the GPS or the network provider is enabled, and false only when both
        // are off.
        return gpsGet || networkGet;

    }

    /**
     * 计算两个经纬度之间的距离,取整数米
     *
     * @param lat1 点a的纬度
     * @param lng1 点a的经度
     * @param lat2 点b的纬度
     * @param lng2 点b的经度
     * @return 两点之间的距离
     */
    public static int getDistanceBetweenTwoPoints(double lat1, double lng1, double lat2, double lng2) {
        double distance = AMapUtils.calculateLineDistance(new LatLng(lat1, lng1), new LatLng(lat2, lng2));
        // calculateLineDistance returns meters as a float, and the cast truncates it, so 123.9 m
        // becomes 123.
        return (int) (double) distance;
    }

    public static String getCurrentLocationAddress(Context context) {
        return getValueByKey(context, CURRENT_LOCATION_ADDRESS);
    }

    /**
     * 获取与保存在本地的点的距离
     *
     * @param context
     * @param lat
     * @param lng
     * @return 返回-1表示计算不了
     */
    public static int getDistanceWithCachePoint(Context context, double lat, double lng) {
        String curlat = getValueByKey(context, CURRENT_LOCATION_LAT);
        String curlon = getValueByKey(context, CURRENT_LOCATION_LON);
        // getValueByKey yields an empty string for a key that was never saved, so a missing cached
        // point gives ILLEGAL_DISTANCE instead of a parse error.
        if (curlat.equals("") || curlon.equals("")) {
            return ILLEGAL_DISTANCE;
        }
        // The strings are parsed back from String.valueOf output, which round-trips the saved
        // double values.
        double distance = getDistanceBetweenTwoPoints(lat, lng, Double.parseDouble(curlat),
                Double.parseDouble(curlon));
        return (int) distance;
    }

    /**
     * 保存获取到的坐标
     */
    public static void saveLocationToSharePre(Context context, double lat, double lon, float accuracy, String address) {
        // Each key is written with its own apply, which persists asynchronously; all four go to
        // the LOCATION_CAL_UTIL file that getValueByKey reads.
        saveToSharePreference(context, CURRENT_LOCATION_LAT, String.valueOf(lat));
        saveToSharePreference(context, CURRENT_LOCATION_LON, String.valueOf(lon));
        saveToSharePreference(context, CURRENT_LOCATION_ACCURACY, String.valueOf(accuracy));
        saveToSharePreference(context, CURRENT_LOCATION_ADDRESS, address);
    }

    /**
     * 保存定位结果到本地，用于定位失败时填充数据
     */
    public static void saveToErrorResultSP(Context context, String key, String value) {
        // Writes to a separate file, ADDR_FAILED_RESULT, which getValueByKey does not read.
        SharedPreferences sp = context.getSharedPreferences("ADDR_FAILED_RESULT", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.apply();
    }

    private static void saveToSharePreference(Context context, String key, String lat) {
        SharedPreferences sp = context.getSharedPreferences(LOCATION_CAL_UTIL, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, lat);
        edit.apply();
    }

    private static String getValueByKey(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(LOCATION_CAL_UTIL, Context.MODE_PRIVATE);
        // Absent keys give an empty string, which getCurrentLocationAddress returns as is and
        // getDistanceWithCachePoint checks for.
        return sp.getString(key, "");
    }
}
