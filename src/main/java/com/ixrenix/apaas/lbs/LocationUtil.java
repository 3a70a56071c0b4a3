/*
 * Static location helpers for an Android app. They cover POI filter settings, kept in static
 * fields and persisted through SPUtils, and checks of AMap and Baidu fixes against per-type
 * accuracy limits. They also open the GPS settings screen, measure the distance between points and
 * cache the last accepted fix. POI types come from the DiData JSON when it is set, else from the
 * address_config.json asset; getPoiTypeSelected marks the selected ones and records their keys in
 * selectPoiTypeCode. Cached location values are stored as strings in one private preference file,
 * so missing entries read back as empty strings.
 */
package com.ixrenix.apaas.lbs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.ixrenix.apaas.lbs.PoiTypeBean.PoiItem;
import com.ixrenix.apaas.lbs.PoiTypeBean.PoiTypeBeanItem;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.SPUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * 定位工具类
 */
public class LocationUtil {
    /**
     * Keys in the location_cal_util_params file; getDistanceWithCachePoint reads the LAT and LON
     * pair written by saveLocationToSharePre.
     */
    private static final String CURRENT_LOCATION_ACCURACY = "apaas_sdk_current_location_accuracy";
    private static final String CURRENT_LOCATION_ADDRESS = "apaas_sdk_current_location_address";
    private static final String CURRENT_LOCATION_ADDRESS_FROM = "apaas_sdk_current_location_address_from";
    private static final String CURRENT_LOCATION_CACHE = "current_location_cache";
    private static final String CURRENT_LOCATION_LAT = "apaas_sdk_current_location_lat";
    private static final String CURRENT_LOCATION_LON = "apaas_sdk_current_location_lon";
    private static final String LOCATION_CAL_UTIL = "location_cal_util_params";
    private static final String OVER_LIMIT_TIME = "over_limit_time";
    /*================ 定位相关 =================*/
    public static final int ILLEGAL_DISTANCE = -1;
    public static String key= "";
    public static String secretKey = "";
    public static Boolean OVER_LIMIT=false;
    public static String GDDefaultKey ="";
    public static String BDDefaultKey ="";
    public static String TXDefaultKey ="";
    public static String TXDefaultSecretKey ="";
    public static Boolean VIEW_POI_NAME =false;
    /**
     * Loaded from and saved to address_poi_radius; 500 when nothing is stored.
     */
    public static int SEARCH_RADIUS =500;
    /**
     * Cached POI type tree; getPoiType returns it only once it holds at least one option.
     */
    public static PoiTypeBean POI_TYPE_DATA=new PoiTypeBean();
    /**
     * Pipe-separated POI type names; null or "无" makes getPoiTypeSelected use the default list.
     */
    public static String selectPoiType =null;
    /**
     * Output of getPoiTypeSelected: the matching item keys, each followed by a pipe.
     */
    public static String selectPoiTypeCode="";
    /**
     * Pipe-separated names used when no selection is stored and DiData is empty.
     */
    public static String defaultPoiType ="丧葬设施|中介机构|事务所|人才市场|信息咨询中心|共享设备|售票处|婴儿服务场所|彩票彩券销售点|搬家公司|摄影冲印店|旅行社|洗浴推拿场所|洗衣店|物流速递|生活服务场所|电力营业厅|电动自动车充电站|电讯营业厅|维修站点|美容美发店|自来水营业厅|邮局|专卖店|个人用品/化妆品店|体育用品店|便民商店/便利店|商场|家居建材市场|家电电子卖场|文化用品店|服装鞋帽皮具店|特殊买卖场所|特色商业街|综合市场|花鸟鱼虫市场|购物相关场所|超级市场|中餐厅|休闲餐饮场所|冷饮店|咖啡厅|外国餐厅|快餐厅|甜品店|糕饼店|茶艺馆|餐饮相关场所";
    /**
     * JSON placed as the value of an options key; when non-empty it replaces both the default
     * names and the bundled asset.
     */
    public  static String DiData ="";
    /**
     * Writes the three POI settings to the default preferences; ApplicationContext.context must be
     * set first.
     */
    public static void savePoiConfig(){
        SPUtils.putInt(ApplicationContext.context,"default","address_poi_radius",LocationUtil.SEARCH_RADIUS);
        SPUtils.putBoolean(ApplicationContext.context,"default","address_poi_show_name",LocationUtil.VIEW_POI_NAME);
        SPUtils.putString(ApplicationContext.context,"default","address_poi_types",LocationUtil.selectPoiType);
    }
    /**
     * Reloads the POI settings into the static fields, using 500, false and "无" as defaults.
     */
    public static void getPoiConfig(){
        LocationUtil.SEARCH_RADIUS=SPUtils.getInt(ApplicationContext.context,"default","address_poi_radius",500);
        LocationUtil.VIEW_POI_NAME =SPUtils.getBoolean(ApplicationContext.context,"default","address_poi_show_name",false);
        LocationUtil.selectPoiType =SPUtils.getString(ApplicationContext.context,"default","address_poi_types","无");
        if(LocationUtil.selectPoiType !=null&& "无".equals(LocationUtil.selectPoiType)){

        }
    }
    /**
     * Resolves the name list, then walks every option group and checks each item whose text equals
     * one of the names, collecting its key. Example: poiType "超级市场|咖啡厅" with items keyed k1 and k2
     * for those texts gives selectPoiTypeCode "k1|k2|". Items are only set to checked, never
     * cleared.
     */
    public static PoiTypeBean getPoiTypeSelected(Context context){
        String poiType =LocationUtil.selectPoiType;

        if(poiType ==null|| "无".equals(poiType)){
            poiType = LocationUtil.defaultPoiType;
            if(!TextUtils.isEmpty(DiData)){
                // With DiData set, the default becomes every item text it contains, so all types
                // are selected; the trailing pipe leaves an empty last name, which split drops.
                String data = "{ \"options\":"+DiData+"}";
                StringBuilder defaultTypes= new StringBuilder();
                Gson gson = new Gson();
                List<PoiTypeBean.PoiTypeBeanItem> items = (gson.fromJson(data, PoiTypeBean.class)).getOptions();
                for (PoiTypeBean.PoiTypeBeanItem item : items) {
                    for (PoiItem poiItem : item.getItems()) {
                        defaultTypes.append(poiItem.getText()).append("|");
                    }
                }
                poiType = defaultTypes.toString();
            }
        }
        StringBuilder selectPoiTypeCodeBulidr=new StringBuilder();
        // When POI_TYPE_DATA is filled this is the shared instance, so the checked flags persist
        // across calls.
        PoiTypeBean poiTypeBean=getPoiType(context);
        for(int i=0;i<poiTypeBean.getOptions().size();i++){
            PoiTypeBeanItem poiTypeBeanItem = poiTypeBean.getOptions().get(i);
            List<PoiItem> items = poiTypeBeanItem.getItems();
            String[] poiTypes=poiType.split("\\|");
            for(PoiItem poiItem:items){
                // Matching is exact text equality; a name absent from the tree is ignored.
                if(Arrays.asList(poiTypes).contains(poiItem.getText())){
                    poiItem.setChecked(true);
                    selectPoiTypeCodeBulidr.append(poiItem.getKey()).append("|");
                }
            }
        }
        selectPoiTypeCode =selectPoiTypeCodeBulidr.toString();
        return poiTypeBean;
    }
    /**
     * Returns POI_TYPE_DATA when it has options. Otherwise it parses DiData or the
     * address_config.json asset into a new bean without storing it, so each call parses again
     * while the cache is empty.
     */
    public static PoiTypeBean getPoiType(Context context){
        if(LocationUtil.POI_TYPE_DATA.getOptions()==null||LocationUtil.POI_TYPE_DATA.getOptions().isEmpty()){
            PoiTypeBean poiTypeBean=new PoiTypeBean();
            if(TextUtils.isEmpty(DiData)) {
                try {
                    InputStream is = context.getAssets().open("address_config.json");

                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    is.close();
                    String json = new String(buffer, StandardCharsets.UTF_8);
                    Gson gson = new Gson();
                    poiTypeBean = gson.fromJson(json, PoiTypeBean.class);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LocationUtil.POI_TYPE_DATA = new PoiTypeBean();
                }
            }else{
                String data = "{ \"options\":"+DiData+"}";
                Gson gson = new Gson();
                poiTypeBean = gson.fromJson(data, PoiTypeBean.class);
            }
            return poiTypeBean;
        }
        return LocationUtil.POI_TYPE_DATA;
    }

    /**
     * Reads an application meta-data entry. It yields "" when the package lookup fails or there is
     * no meta-data bundle, and Bundle.getString gives null for an absent key.
     */
    public static String getMetaDataValue(Context context, String key) {
        String value = "";
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(appInfo.metaData !=null){
                value = appInfo.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
    /**
     * 校验location对象是否合法
     *
     * @param location 定位位置
     *                 <ol>
     *                 <li>GPS定位：误差范围100米以内</li>
     *                 <li>WIFI定位：误差范围200米以内</li>
     *                 <li>基站定位：误差范围1000米以内</li>
     *                 </ol>
     * @return 是否符合预期的误差范围
     */
    public static boolean isGDLocationValid(AMapLocation location) {
        // Only fixes with error code 0 are checked. Fixes with both coordinates at most 1, such as
        // (0,0), are rejected. Type 1 passes up to 100 m, type 5 up to 200 m and type 6 up to 1000
        // m. For example, type 5 at 150 m passes, type 1 at 150 m fails, and any other type fails.
        if (location != null && location.getErrorCode() == 0) {
            if (location.getLongitude() <= 1 && location.getLatitude() <= 1) {
                return false;
            }
            int locationType = location.getLocationType();
            float locationAccuracy = location.getAccuracy();
            if (locationType == 1 && locationAccuracy <= 100) {
                return true;
            } else if (locationType == 5 && locationAccuracy <= 200) {
                return true;
            } else return locationType == 6 && locationAccuracy <= 1000;
        }
        return false;
    }


    /**
     * 校验百度location对象是否合法
     *
     * @param location 定位位置
     *                 <ol>
     *                 <li>GPS定位：误差范围100米以内</li>
     *                 <li>WIFI定位：误差范围200米以内</li>
     *                 <li>基站定位：误差范围1000米以内</li>
     *                 </ol>
     * @return 是否符合预期的误差范围
     */
    public static boolean isBDLocationValid(BDLocation location) {
        // Only loc types 61 and 161 are checked, with the same near-zero coordinate rejection.
        // Type 61 passes up to 100 m. Type 161 passes up to 200 m, or up to 1000 m when the
        // network location type is "ll". For example, 161 at 500 m passes only with "ll", and 61
        // at 150 m fails.
        if (location != null && (location.getLocType() == 61 || location.getLocType() == 161)) {
            if (location.getLongitude() <= 1 && location.getLatitude() <= 1) {
                return false;
            }
            int locationType = location.getLocType();
            float locationAccuracy = location.getRadius();
            if (locationType == 61 && locationAccuracy <= 100) {
                return true;
            } else if (locationType == 161 && locationAccuracy <= 200) {
                return true;
            } else return locationType == 161 && Objects.equals(location.getNetworkLocationType(), "ll") && locationAccuracy <= 1000;
        }
        return false;
    }

    /**
     * 检测是否开启GPS定位
     *
     * @param context 上下文
     * @return 是否开启GPS定位
     */
    public static boolean isGPSOpen(Context context) {
        // Reports only the GPS provider; network location is not considered.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean providerEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return providerEnabled;
    }

    /**
     * 打开GPS定位
     *
     * @param activity  页面上下文
     * @param requestCode 请求码
     */
    public static void openGPS(Activity activity, int requestCode) {
        // Tries the location source settings screen first and falls back to the general settings
        // screen if none exists; a second failure is only printed. The result arrives in
        // onActivityResult with requestCode.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 打开GPS定位
     *
     * @param context 上下文
     */
    public static void openGPS(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK is set because a non-Activity context may be starting this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * GPS和Wi-Fi定位暂停条件
     * 总开关是否已经开启
     *
     * @param context 上下文
     * @return 总开关是否已经开启
     */
    public static boolean isGPSAndWiFiClosed(Context context) {
        // Returns true when GPS or the network provider is enabled, and false only when both are
        // off.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gpsEnabled || networkEnabled;
    }

    /**
     * 获取两点间的距离
     *
     * @param lat       纬度
     * @param lng       经度
     * @param cacheLat  缓存的纬度
     * @param cacheLng  缓存的经度
     * @return 距离的米数
     */
    public static int getDistanceBetweenTwoPoints(double lat, double lng, double cacheLat, double cacheLng) {
        LatLng latLng1 = new LatLng(lat, lng);
        LatLng latLng2 = new LatLng(cacheLat, cacheLng);
        // The cast truncates the meters toward zero, e.g. 123.9 becomes 123.
        double distance = AMapUtils.calculateLineDistance(latLng1, latLng2);
        return (int) distance;
    }

    /**
     * 获取验证成功后当前的位置信息详细地址数据
     *
     * @param context 上下文
     * @return 详细的位置信息地址
     */
    public static String getCurrentLocationAddress(Context context) {
        return getValueByKey(context, CURRENT_LOCATION_ADDRESS);
    }

    /**
     * 获取验证成功后当前的位置缓存信息
     *
     * @param context 上下文
     * @return 位置缓存信息
     */
    public static String getCurrentLocationCache(Context context) {
        return getValueByKey(context, CURRENT_LOCATION_CACHE);
    }

    /**
     * 获取验证成功后当前的位置信息详细地址来源
     *
     * @param context 上下文
     * @return 详细的位置信息地址来源
     */
    public static String getCurrentLocationAddressFrom(Context context) {
        return getValueByKey(context, CURRENT_LOCATION_ADDRESS_FROM);
    }

    /**
     * 获取限制时间
     * @param context
     */
    public static String getLocationOverLimitTime(Context context){
        return getValueByKey(context, OVER_LIMIT_TIME);
    }

    /**
     * 获取当前点与上一个缓存点的距离
     *
     * @param context 上下文
     * @param lat     纬度
     * @param lon     经度
     * @return 当前点与上一个缓存点的距离
     */
    public static int getDistanceWithCachePoint(Context context, double lat, double lon) {
        // Both cached values must be present; saveLocationToSharePre writes them with
        // String.valueOf(double), which parseDouble reads back.
        String cacheLat = getValueByKey(context, CURRENT_LOCATION_LAT);
        String cacheLon = getValueByKey(context, CURRENT_LOCATION_LON);

        if (!cacheLat.equals("") && !cacheLon.equals("")) {
            return (int) getDistanceBetweenTwoPoints(lat, lon, Double.parseDouble(cacheLat), Double.parseDouble(cacheLon));
        } else {
            return ILLEGAL_DISTANCE;
        }
    }


    /**
     * 缓存获取到的超限到的时间
     */
    public static void saveLocationOverTImeSharePre(Context context, String currentTime){
        // Stores the time string as given; getLocationOverLimitTime returns it unchanged.
        saveToSharePreference(context, OVER_LIMIT_TIME, currentTime);
    }


    /**
     * 缓存获取到的上一次缓存的缓存
     * @param context
     * @param locationTime
     */
    public static void saveLocationCacheToSharePre(Context context, String locationTime){
        saveToSharePreference(context, CURRENT_LOCATION_CACHE, locationTime);
    }

    /**
     * 缓存上一个校验成功后的位置信息
     *
     * @param context  上下文
     * @param lat      纬度
     * @param lon      经度
     * @param accuracy 精度
     * @param address  地址
     * @param from     位置地址来源
     */
    public static void saveLocationToSharePre(Context context, double lat, double lon, float accuracy, String address, String from) {
        // Each value uses its own editor and an asynchronous apply. Lat and lon are saved first,
        // and getDistanceWithCachePoint needs both.
        saveToSharePreference(context, CURRENT_LOCATION_LAT, String.valueOf(lat));
        saveToSharePreference(context, CURRENT_LOCATION_LON, String.valueOf(lon));
        saveToSharePreference(context, CURRENT_LOCATION_ACCURACY, String.valueOf(accuracy));
        saveToSharePreference(context, CURRENT_LOCATION_ADDRESS, address);
        saveToSharePreference(context, CURRENT_LOCATION_ADDRESS_FROM, from);
    }

    /**
     * 缓存验证失败后的返回信息，用于调用者获取提示信息
     *
     * @param context 上下文
     * @param type    地图类型
     * @param result  信息数据
     */
    public static void saveToErrorResultSP(Context context, String type, String result) {
        // Uses a separate ADDR_FAILED_RESULT file keyed by map type, so each type keeps only its
        // latest result.
        SharedPreferences sharedPreferences = context.getSharedPreferences("ADDR_FAILED_RESULT", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(type, result);
        edit.apply();
    }
    /**
     * 保存键值对到SP（SharedPreferences）中
     *
     * @param context 上下文
     * @param key 键
     * @param value 值
     */
    private static void saveToSharePreference(Context context, String key, String value) {
        // Shared by all cache writes; apply persists asynchronously while the in-memory value
        // updates at once.
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCATION_CAL_UTIL, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        edit.apply();
    }


    /**
     * 从SP中获取键对应的值
     *
     * @param context   上下文
     * @param key 键
     * @return 值
     */
    private static String getValueByKey(Context context, String key) {
        // Missing keys return "", which callers such as getDistanceWithCachePoint treat as no
        // cached value.
        SharedPreferences sharedPreferences = context.getSharedPreferences(LOCATION_CAL_UTIL, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }
}
