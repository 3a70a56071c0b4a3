/*
 * Detects whether the device location comes from a mock provider by combining Android's last-known
 * locations with the latest fix delivered by the AMap or Tencent SDK. setMapLocation and
 * setTencentLocation cache the SDK fix and store its coordinates in the "mock" preferences as the
 * current position. isMock saves or zeroes the mock-provider coordinates under the same
 * preferences, then decides according to locationtype. getMockLocationDetail clears the shared
 * report map, runs isMock, which adds diagnostic entries to that map, then adds stored strings and
 * the real-to-mock distance. setLocationtype should be called first, since a null type ends in the
 * catch block with false.
 */
package com.ixrenix.apaas.servicese.flyeye.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.tencent.map.geolocation.TencentLocation;
import com.ixrenix.apaas.lbs.LocationUtil;
import com.ixrenix.apaas.lbs.QuaroraLBSType;
import com.ixrenix.apaas.lbs.location.LocationValue;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

public class MockLocationUtil {
    private static String TAG = MockLocationUtil.class.getSimpleName();

    private static AMapLocation mapLocation;
    private static TencentLocation tencentLocation;
    private static QuaroraLBSType locationtype;
    private static LocationValue locationValue;
    /**
     * isMock and getMockLocationDetail share this report map, and the latter returns this same
     * instance, so a later call clears and refills a map an earlier caller may still hold.
     */
    private static volatile Map<String, Object> mocklocations = new HashMap<>();

    public MockLocationUtil() {

    }


    /**
     * Only feeds the "viewlocation" report entry; if still null when the report is built, its
     * toString throws and the report gets an "error" entry instead of the remaining fields.
     */
    public static void setLocationValue(LocationValue locationValue) {
        MockLocationUtil.locationValue = locationValue;
    }


    public static void setLocationtype(QuaroraLBSType locationtype) {
        MockLocationUtil.locationtype = locationtype;
    }

    /**
     * Caches the Tencent fix for isMock's Tencent branch and records its coordinates as the
     * current position used by the distance checks.
     */
    public static void setTencentLocation(TencentLocation tencentLocation1) {
        tencentLocation = tencentLocation1;
        saveCurLocation(tencentLocation);

    }

    /**
     * AMapLocation resolves to the Location overload of saveCurLocation, so both SDK setters write
     * the same preference keys.
     */
    public static void setMapLocation(AMapLocation mapLocation1) {
        mapLocation = mapLocation1;
        saveCurLocation(mapLocation);
    }

    /**
     * 用来获取一些模拟定位数据
     */
    public static Map<String, Object> getMockLocationDetail() {
        // Clearing first and then calling isMock keeps the entries isMock adds (logcat, provider,
        // location, mockprovider) in the returned map while dropping those left by earlier calls.
        try {
            mocklocations.clear();
            mocklocations.put("ismocktest", isMock(ApplicationContext.context));
            String realocation = SPUtils.getString(ApplicationContext.context, "mock", "mocLocation", "");
            String viewlocation = SPUtils.getString(ApplicationContext.context, "mock", "aMaplocation", "");
            // The "mocklocation" key receives the stored mocLocation string and the "realocation"
            // key the stored aMaplocation string.
            mocklocations.put("mocklocation", realocation);
            mocklocations.put("realocation", viewlocation);
            mocklocations.put("viewlocation", locationValue.toString());
            mocklocations.put("locationtype", locationtype.name());
            String realdis = "";
            // Distance is skipped only when mocLocation was never written; resetMocLocation stores
            // "0", which is not empty, so after a reset the distance is still computed and comes
            // out "0".
            if (!realocation.equals("")) {
                realdis = getDisToRealLocation();
            }
            mocklocations.put("realdis", realdis);
        } catch (Exception exception) {
            // Entries put before the failing step stay in the map, for example everything before
            // "viewlocation" when locationValue is null.
            mocklocations.put("error", exception.getMessage());
        }
        return mocklocations;
    }

    /**
     * 获取真实定位与模拟定位的距离
     */
    private static String getDisToRealLocation() {

        // A stored mock coordinate of 0, which is both the default and the reset value, is
        // replaced by the matching current coordinate, so with no mock fix saved the distance is
        // 0; e.g. current 30.0/120.0 with mock "0"/"0" yields "0".
        try {
            String curLatitude_sp = SPUtils.getString(ApplicationContext.context, "mock", "curLatitude", "0");
            String curLongitude_sp = SPUtils.getString(ApplicationContext.context, "mock", "curLongitude", "0");
            String mocLatitude_sp = SPUtils.getString(ApplicationContext.context, "mock", "mocLatitude", "0");
            String mocLongitude_sp = SPUtils.getString(ApplicationContext.context, "mock", "mocLongitude", "0");

            // A non-numeric stored value throws NumberFormatException here, and the method then
            // returns the exception message instead of a number.
            float curLatitude = Float.valueOf(curLatitude_sp);
            float curLongitude = Float.valueOf(curLongitude_sp);
            float mockLatitude = Float.valueOf(mocLatitude_sp) == 0 ? Float.valueOf(curLatitude_sp) : Float.valueOf(mocLatitude_sp);
            float mockLongitude = Float.valueOf(mocLongitude_sp) == 0 ? Float.valueOf(curLongitude_sp) : Float.valueOf(mocLongitude_sp);
            Log.d(TAG, "  getDisToRealLocation.curLatitude:" + curLatitude + " curLongitude:" + curLongitude);
            Log.d(TAG, "  getDisToRealLocation.mocLatitude:" + Float.valueOf(mocLatitude_sp) + " mocLatitude:" + Float.valueOf(mocLongitude_sp));
            int realdis = LocationUtil.getDistanceBetweenTwoPoints(curLatitude, curLongitude, mockLatitude, mockLongitude);
            return "" + realdis;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * 判断是否是模拟定位
     */
    public static Boolean isMock(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Both fine and coarse location must be granted; lacking either ends the check with
            // false before any location is read.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The request can only be made from an Activity; for any other context it is
                // skipped.
                if (context instanceof Activity) {
                    // The user's answer arrives later through the Activity; this call still
                    // returns false.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 0X20);
                }
                mocklocations.put("logcat", "未开启定位服务");
                Log.d("isFromMock", "未开启定位服务");
                return false;
            } else {

                Location locationgps = null;
                Location locationtask = null;
                // The GPS last-known fix is read first and takes priority; the best-provider fix
                // is examined only when the GPS fix is null.
                locationgps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                Criteria criteria = new Criteria();
                // With an empty Criteria and enabledOnly false, any provider may be chosen,
                // including a disabled one; if none exists, the stored mock coordinates are zeroed
                // and false is returned.
                String bestProvider = locationManager.getBestProvider(criteria, false);
                if (bestProvider == null || bestProvider.length() == 0) {
                    resetMocLocation();
                    return false;
                } else {
                    locationtask = locationManager.getLastKnownLocation(bestProvider);
                    // A mock-flagged fix has its coordinates saved as the mock position, while a
                    // non-mock fix or no fix at all resets them to "0", so the stored mock
                    // position is set from this call.
                    if (locationgps != null) {
                        if (locationgps.isFromMockProvider()) {
                            mocklocations.put("mockprovider", "GPS");
                            Log.d(TAG, "gpsLocation:" + locationgps.isFromMockProvider());
                            saveMocLocation(locationgps);
                        } else {
                            resetMocLocation();
                        }
                    } else if (locationtask != null) {
                        if (locationtask.isFromMockProvider()) {
                            mocklocations.put("mockprovider", "bestprovider_" + locationtask.getProvider());
                            Log.d(TAG, "bestLocation:" + locationtask.isFromMockProvider());
                            saveMocLocation(locationtask);
                        } else {
                            resetMocLocation();
                        }
                    } else {
                        resetMocLocation();
                    }
                }
                // Read after the save or reset above, so this call's mock fix is paired with the
                // current position last written by an SDK setter.
                String curLatitude_sp = SPUtils.getString(context, "mock", "curLatitude", "0");
                String curLongitude_sp = SPUtils.getString(context, "mock", "curLongitude", "0");
                String mocLatitude_sp = SPUtils.getString(context, "mock", "mocLatitude", "0");
                String mocLongitude_sp = SPUtils.getString(context, "mock", "mocLongitude", "0");
                String viewLocation_sp = SPUtils.getString(context, "mock", "aMaplocation", "0");

                Log.d(TAG, "maplocation:" + viewLocation_sp);
                // A null locationtype throws here and lands in the catch block, giving false with
                // the exception message stored as "logcat".
                Log.d(TAG, "locationtype:" + locationtype.name());
                if (locationtype == QuaroraLBSType.AMAP || locationtype == QuaroraLBSType.AMAP_BD_MIX) {
                    Log.d(TAG, "mapLocation:" + mapLocation);
                    // Falls back to the best-provider fix so the checks below still run when GPS
                    // has no last-known fix.
                    if (locationgps == null) {
                        if (locationtask != null) {
                            locationgps = locationtask;
                        }
                    }
                    if (locationgps != null) {
                        mocklocations.put("provider", locationgps.getProvider());
                        mocklocations.put("location", locationgps.toString());
                    }
                    if (mapLocation != null) {
                        // Either AMap flag alone reports a mock location without the distance
                        // check.
                        if (mapLocation.isFromMockProvider() || mapLocation.isMock()) {
                            mocklocations.put("logcat", "高德真实定位被修改成功，判断为模拟定位");
                            Log.d(TAG, "mapLocation.isFromMockProvider:" + mapLocation.isFromMockProvider());
                            return true;
                        } else {
                            //判断真实定位和模拟定位的距离,如果不在2000米以内且有地址,则定位未被修改成功
                            float curLatitude = Float.valueOf(curLatitude_sp);
                            float curLongitude = Float.valueOf(curLongitude_sp);
                            float mockLatitude = Float.valueOf(mocLatitude_sp) == 0 ? Float.valueOf(curLatitude) : Float.valueOf(mocLatitude_sp);
                            float mockLongitude = Float.valueOf(mocLongitude_sp) == 0 ? Float.valueOf(curLongitude) : Float.valueOf(mocLongitude_sp);
                            int realdis = LocationUtil.getDistanceBetweenTwoPoints(curLatitude, curLongitude, mockLatitude, mockLongitude);
                            if (locationgps != null) {
                                Log.d(TAG, "realdis:" + realdis + "   location:" + locationgps.toString() + "  provider:" + locationgps.getProvider());
                                if (locationgps.isFromMockProvider()) {
                                    // Worked case: with a non-empty address, an SDK fix 5000 m
                                    // from the mock fix gives false; at 1500 m, or with an empty
                                    // address, it gives true.
                                    if (!mapLocation.getAddress().equals("") && realdis >= 2000) {
                                        mocklocations.put("logcat", "isFromMockProvider返回true，但是没有修改成功");
                                        return false;
                                    } else {
                                        mocklocations.put("logcat", "isFromMockProvider返回true，成功修改定位");
                                        return true;
                                    }
                                } else {
                                    mocklocations.put("logcat", "，isFromMockProvider返回false");
                                    return false;
                                }
                            } else {
                                mocklocations.put("logcat", "provider获取location为null，没有开启模拟定位");
                                return false;
                            }
                        }
                    } else {
                        // No AMap fix has been delivered through setMapLocation, so there is
                        // nothing to compare.
                        mocklocations.put("logcat", "真实定位失败，为null");
                        return false;
                    }
                } else if (locationtype == QuaroraLBSType.TLBS || locationtype == QuaroraLBSType.TLBS_BD_MIX) {
                    Log.d(TAG, "tencentLocation:" + tencentLocation);
                    if (locationgps == null) {
                        if (locationtask != null) {
                            locationgps = locationtask;
                        }
                    }
                    if (locationgps != null) {
                        mocklocations.put("provider", locationgps.getProvider());
                        mocklocations.put("location", locationgps.toString());
                    }
                    if (tencentLocation != null) {
                        // Both conditions are required, mock flag 1 and source provider "fake";
                        // otherwise the distance check below decides.
                        if (tencentLocation.isMockGps() == 1 && tencentLocation.getSourceProvider().equals("fake")) {
                            mocklocations.put("logcat", "腾讯真实定位被修改成功，判断为模拟定位");
                            Log.d(TAG, "tencentLocation.isMockGps:" + tencentLocation.isMockGps());
                            return true;
                        } else {
                            //判断真实定位和模拟定位的距离,如果不在2000米以内且有地址,则定位未被修改成功
                            float curLatitude = Float.valueOf(curLatitude_sp);
                            float curLongitude = Float.valueOf(curLongitude_sp);
                            float mockLatitude = Float.valueOf(mocLatitude_sp) == 0 ? Float.valueOf(curLatitude) : Float.valueOf(mocLatitude_sp);
                            float mockLongitude = Float.valueOf(mocLongitude_sp) == 0 ? Float.valueOf(curLongitude) : Float.valueOf(mocLongitude_sp);
                            int realdis = LocationUtil.getDistanceBetweenTwoPoints(curLatitude, curLongitude, mockLatitude, mockLongitude);
                            if (locationgps != null) {
                                Log.d(TAG, "realdis:" + realdis + "   location:" + locationgps.toString() + "  provider:" + locationgps.getProvider());
                                if (locationgps.isFromMockProvider()) {
                                    // Same rule as the AMap branch: a non-empty address and at
                                    // least 2000 m between the Tencent fix and the mock fix means
                                    // the mock did not take effect.
                                    if (!tencentLocation.getAddress().equals("") && realdis >= 2000) {
                                        mocklocations.put("logcat", "isFromMockProvider返回true，但是没有修改成功");
                                        return false;
                                    } else {
                                        mocklocations.put("logcat", "isFromMockProvider返回true，成功修改定位");
                                        return true;
                                    }
                                } else {
                                    mocklocations.put("logcat", "，isFromMockProvider返回false");
                                    return false;
                                }
                            } else {
                                mocklocations.put("logcat", "provider获取location为null，模拟定位未开启");
                                Log.d(TAG, "location等于null");
                                return false;
                            }
                        }
                    } else {
                        mocklocations.put("logcat", "真实点定位失败，为null");
                        return false;
                    }
                }

            }

        } catch (Exception exception) {
            mocklocations.put("logcat", exception.getMessage());
            Log.d(TAG, "ismock抛出异常了!");
            return false;
        }
        // Reached for any other locationtype, after the mock coordinates were saved or reset but
        // without a decision, so the result is false.
        return false;
    }


    /**
     * Coordinates are stored as decimal strings via concatenation, and a Tencent fix also goes
     * under "aMaplocation". Exceptions are swallowed, so a null fix changes nothing because the
     * first getter throws before any write.
     */
    public static void saveCurLocation(TencentLocation mapLocation) {
        try {
            SPUtils.putString(ApplicationContext.context, "mock", "curLatitude", mapLocation.getLatitude() + "");
            SPUtils.putString(ApplicationContext.context, "mock", "curLongitude", mapLocation.getLongitude() + "");
            SPUtils.putString(ApplicationContext.context, "mock", "aMaplocation", mapLocation.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Writes the same keys as the Tencent overload, so isMock and getDisToRealLocation see
     * whichever SDK fix was set last.
     */
    public static void saveCurLocation(Location mapLocation) {
        try {
            SPUtils.putString(ApplicationContext.context, "mock", "curLatitude", mapLocation.getLatitude() + "");
            SPUtils.putString(ApplicationContext.context, "mock", "curLongitude", mapLocation.getLongitude() + "");
            SPUtils.putString(ApplicationContext.context, "mock", "aMaplocation", mapLocation.toString());
        } catch (Exception e) {

        }
    }

    /**
     * The mock fix uses keys separate from the current position; errors are ignored, which leaves
     * the previous mock values in place.
     */
    public static void saveMocLocation(Location aMapLocation) {
        try {
            SPUtils.putString(ApplicationContext.context, "mock", "mocLatitude", aMapLocation.getLatitude() + "");
            SPUtils.putString(ApplicationContext.context, "mock", "mocLongitude", aMapLocation.getLongitude() + "");
            SPUtils.putString(ApplicationContext.context, "mock", "mocLocation", aMapLocation.toString());
        } catch (Exception e) {

        }
    }

    /**
     * The distance code treats "0" as no mock fix and substitutes the current coordinates; unlike
     * the save methods, these writes are not wrapped in a try.
     */
    public static void resetMocLocation() {
        SPUtils.putString(ApplicationContext.context, "mock", "mocLatitude", "0");
        SPUtils.putString(ApplicationContext.context, "mock", "mocLongitude", "0");
        SPUtils.putString(ApplicationContext.context, "mock", "mocLocation", "0");
    }

}
