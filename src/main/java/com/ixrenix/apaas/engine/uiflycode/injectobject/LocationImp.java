/*
 * Exposes location features of a LocationOperation as script-callable functions under their
 * FlyCode annotation names. Three of them are asynchronous: the current fix, the cache-first fix
 * and reverse geocoding. Each one leaves the script thread with UIFlyCodeThread.escapeOperation()
 * before it starts the operation. When the result arrives, it re-enters through the returned
 * EscapeThread, so the script's success, fail and exception functions run inside a
 * UIFlyCodeThreadCallback. The distance helpers measure coordinates against the current or cached
 * location. sortStoreListAsc uses the cached-location distance to reorder a store list in place
 * and label each store.
 */
package com.ixrenix.apaas.engine.uiflycode.injectobject;

import android.text.TextUtils;

import com.ixrenix.apaas.FCValue;
import com.ixrenix.apaas.FlyCodeAnnotation;
import com.ixrenix.apaas.engine.uiflycode.EscapeThread;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeObjectCallback;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeOperation;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread;
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThreadCallback;
import com.ixrenix.apaas.engine.uiflycode.operation.LocationOperation;
import com.ixrenix.apaas.utils.SafeParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FlyCodeAnnotation(name = "LocationImp")
public class LocationImp extends UIFlyCodeObject<LocationOperation> {

    public LocationImp(UIFlyCodeObjectCallback callback) {
        super(callback);
    }

    @FlyCodeAnnotation(name = "currentLocation")
    public void currentLocation(FCValue success, FCValue fail, FCValue exception){
        // The handle is taken before the operation starts because the result callback below
        // re-enters the script thread through it. The script functions are therefore called from
        // UIFlyCodeThreadCallback.run rather than directly inside the operation's callback.
        EscapeThread occupation = UIFlyCodeThread.escapeOperation();
        getOperation().location((result, lat, lng, accuracy, address, errmsg, city, cityCode, province, district, resultMap) -> {
                occupation.reenterUIFlyCodeThread(new UIFlyCodeThreadCallback() {
                    @Override
                    public void run(UIFlyCodeOperation operation) {
                        try {
                            // A result code of 1 is the only success value. Any other code is
                            // passed to fail together with errmsg.
                            if (result == 1) {
                                if (success != null && success.isFunctionValue()) {
                                    // The success function receives 13 positional values in this
                                    // fixed order. The last five are read from resultMap by key
                                    // and come through as null when a key is absent.
                                    List<Object> args = new ArrayList<>();
                                    args.add(lat);
                                    args.add(lng);
                                    args.add(address);
                                    args.add(accuracy);
                                    args.add(city);
                                    args.add(cityCode);
                                    args.add(province);
                                    args.add(district);
                                    args.add(resultMap.get("regionid"));
                                    args.add(resultMap.get("country"));
                                    args.add(resultMap.get("street"));
                                    args.add(resultMap.get("number"));
                                    args.add(resultMap.get("detailaddr"));
                                    success.callFunction(args.toArray());
                                }
                            } else {
                                if (fail != null && fail.isFunctionValue()) {
                                    fail.callFunction(new Object[]{result, errmsg});
                                }
                            }
                            // exception is called after success or fail whenever it is a function.
                            // It receives the code, a map that is null on failure, and errmsg.
                            if (exception != null && exception.isFunctionValue()) {
                                Map<String,String> resultData = null;
                                if(result == 1){
                                    // Numbers are stored as strings. resultMap is merged last, so
                                    // any of its keys that repeat these, such as a "city" entry,
                                    // replace the values put above.
                                    resultData = new HashMap<>();
                                    resultData.put("lat",String.valueOf(lat));
                                    resultData.put("lng",String.valueOf(lng));
                                    resultData.put("address",address);
                                    resultData.put("accuracy",String.valueOf(accuracy));
                                    resultData.put("city",city);
                                    resultData.put("cityCode",cityCode);
                                    resultData.put("province",province);
                                    resultData.put("district",district);
                                    resultData.putAll(resultMap);
                                }
                                exception.callFunction(new Object[]{result, resultData, errmsg});
                            }
                        } catch (Exception e) {
                            // An exception from any script function is printed and swallowed. If
                            // success throws, the exception function for that result is skipped
                            // because it comes later in the same try block.
                            e.printStackTrace();
                        }
                    }
                });
        });
    }

    @FlyCodeAnnotation(name = "currentLocationCacheFirst")
    public void currentLocationCacheFirst(String seconds, FCValue success, FCValue fail, FCValue exception){
        EscapeThread occupation = UIFlyCodeThread.escapeOperation();

        // The parsed value is passed to locationCache as its time argument. A parsed 0 falls back
        // to 60, so "0" and "60" make the same request.
        int locationTime = SafeParser.safeToInt(seconds);
        if(locationTime==0){
            locationTime = 60;
        }

        getOperation().locationCache(locationTime, (result, lat, lng, accuracy, address, errmsg, city, cityCode, province, district, resultMap) -> {
                occupation.reenterUIFlyCodeThread(new UIFlyCodeThreadCallback() {
                    @Override
                    public void run(UIFlyCodeOperation operation) {
                        try {
                            if (result == 1) {
                                if (success != null && success.isFunctionValue()) {
                                    List<Object> args = new ArrayList<>();
                                    args.add(lat);
                                    args.add(lng);
                                    args.add(address);
                                    args.add(accuracy);
                                    args.add(city);
                                    args.add(cityCode);
                                    args.add(province);
                                    args.add(district);
                                    args.add(resultMap.get("regionid"));
                                    args.add(resultMap.get("country"));
                                    args.add(resultMap.get("street"));
                                    args.add(resultMap.get("number"));
                                    args.add(resultMap.get("detailaddr"));
                                    // Unlike currentLocation, a fourteenth argument carries
                                    // resultMap's "time" entry.
                                    args.add(resultMap.get("time"));
                                    success.callFunction(args.toArray());
                                }
                            } else {
                                if (fail != null && fail.isFunctionValue()) {
                                    fail.callFunction(new Object[]{result, errmsg});
                                }
                            }
                            if (exception != null && exception.isFunctionValue()) {
                                Map<String,String> resultData = null;
                                if(result == 1){
                                    resultData = new HashMap<>();
                                    resultData.put("lat",String.valueOf(lat));
                                    resultData.put("lng",String.valueOf(lng));
                                    resultData.put("address",address);
                                    resultData.put("accuracy",String.valueOf(accuracy));
                                    resultData.put("city",city);
                                    resultData.put("cityCode",cityCode);
                                    resultData.put("province",province);
                                    resultData.put("district",district);
                                    resultData.putAll(resultMap);
                                }
                                exception.callFunction(new Object[]{result, resultData, errmsg});
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        });
    }

    @FlyCodeAnnotation(name = "metersCurrentBetweenMapPoints")
    public long[] metersCurrentBetweenMapPoints(Object data){
        // Anything other than an Object[] yields an empty array rather than an error.
        if(!(data instanceof Object[])){
            return new long[0];
        }
        Object[] array = (Object[]) data;
        long[] array2 = new long[array.length];
        for (int index = 0; index < array.length; index++){
            // Each element is read as a map with Double values under "lat" and "lng". A null
            // element or a missing key counts as 0.
            Map<String,Double> element = (Map<String,Double>) array[index];
            Double latValue = element == null ? null : element.get("lat");
            Double lonValue = element == null ? null : element.get("lng");
            double lat = latValue == null ? 0 : latValue;
            double lon = lonValue == null ? 0 : lonValue;
            // Only points whose coordinates are both strictly positive are measured. For example,
            // {lat: 31.2, lng: -0.5} yields 0 without calling the operation. Distances are
            // truncated toward zero, so 152.9 becomes 152.
            if(lat > 0 && lon > 0){
                double distance = getOperation().getDistanceWithCurrentLocation(lat,lon);
                array2[index] = (long)distance;
            }else {
                array2[index] = 0;
            }
        }
        return array2;
    }

    @FlyCodeAnnotation(name = "metersDistanceBetweenMapPoints")
    public List metersDistanceBetweenMapPoints(Object data){
        List<double[]> filterList = new ArrayList<>();
        if(!(data instanceof Object[])){
            // A non-array input still goes through the operation, with an empty point list.
            return getOperation().getPointsDistanceWithCurrentLocation(filterList);
        }
        Object[] array = (Object[]) data;
        for (Object element : array){
            Map<String,Double> map = (Map<String,Double>) element;
            double lat = 0;
            double lng = 0;
            // Null or NaN coordinates become 0. If the map itself is null, the lookup throws, the
            // exception is printed, and the point is kept as {0, 0}, so each input element still
            // adds exactly one entry to filterList.
            try {
                lat = map.get("lat") == null || Double.isNaN(map.get("lat")) ? 0 : map.get("lat");
                lng = map.get("lng") == null || Double.isNaN(map.get("lng")) ? 0 : map.get("lng");
            }catch (Exception e){
                e.printStackTrace();
            }
            double[] value = new double[]{lat,lng};
            filterList.add(value);
        }
        return getOperation().getPointsDistanceWithCurrentLocation(filterList);
    }

    @FlyCodeAnnotation(name = "navigationToMap")
    public void navigationToMap(Object point){
        // The point is cast to a HashMap. Concatenating with "" turns a missing entry into the
        // text "null" and a number such as 31.2 into "31.2".
        HashMap<String,Object> pointMap = (HashMap<String,Object>)point;
        String latitude = "" + pointMap.get("latitude");
        String longitude = "" + pointMap.get("longitude");
        String address = "" + pointMap.get("address");
        getOperation().navigationToMap(latitude, longitude, address);
    }

    @FlyCodeAnnotation(name = "getAddressFromCoordinate")
    public void getAddressFromCoordinate(Object point, FCValue success, FCValue fail, FCValue exception){
        HashMap<String,Object> pointMap = (HashMap<String,Object>)point;
        String latitude = "" + pointMap.get("latitude");
        String longitude = "" + pointMap.get("longitude");

        // The coordinates are stringified as in navigationToMap before the reverse lookup starts.
        // The lookup's result is dispatched to success, fail and exception the same way as in
        // currentLocation, with 13 success values.
        EscapeThread occupation = UIFlyCodeThread.escapeOperation();

        getOperation().getAddressFromCoordinate(latitude, longitude, (result, lat, lng, accuracy, address, errmsg, city, cityCode, province, district, resultMap) -> {
                occupation.reenterUIFlyCodeThread(new UIFlyCodeThreadCallback() {
                    @Override
                    public void run(UIFlyCodeOperation operation) {
                        try {
                            if (result == 1) {
                                if (success != null && success.isFunctionValue()) {
                                    List<Object> args = new ArrayList<>();
                                    args.add(lat);
                                    args.add(lng);
                                    args.add(address);
                                    args.add(accuracy);
                                    args.add(city);
                                    args.add(cityCode);
                                    args.add(province);
                                    args.add(district);
                                    args.add(resultMap.get("regionid"));
                                    args.add(resultMap.get("country"));
                                    args.add(resultMap.get("street"));
                                    args.add(resultMap.get("number"));
                                    args.add(resultMap.get("detailaddr"));
                                    success.callFunction(args.toArray());
                                }
                            } else {
                                if (fail != null && fail.isFunctionValue()) {
                                    fail.callFunction(new Object[]{result, errmsg});
                                }
                            }
                            if (exception != null && exception.isFunctionValue()) {
                                Map<String,String> resultData = null;
                                if(result == 1){
                                    resultData = new HashMap<>();
                                    resultData.put("lat",String.valueOf(lat));
                                    resultData.put("lng",String.valueOf(lng));
                                    resultData.put("address",address);
                                    resultData.put("accuracy",String.valueOf(accuracy));
                                    resultData.put("city",city);
                                    resultData.put("cityCode",cityCode);
                                    resultData.put("province",province);
                                    resultData.put("district",district);
                                    resultData.putAll(resultMap);
                                }
                                exception.callFunction(new Object[]{result, resultData, errmsg});
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        });
    }

    /**
     * Orders stores by truncated distance from the cached location, nearest first, and returns the
     * same list object it was given. Each store's "meter" entry is overwritten with a display
     * string such as "523.0m".
     */
    public List<Map<String,String>> sortStoreListAsc(List<Map<String,String>> storeList){
        List<Map<String,String>> arrlist = new ArrayList<>();
        if(storeList!=null && storeList.size()>0) {
            for(Map<String,String> store : storeList){
                // Only latitude and longitude are copied into a scratch map. The distance is
                // computed only when both are non-empty. A non-numeric value is printed and leaves
                // that item without a "meter" entry.
                HashMap<String,String> item = new HashMap<>();
                for(Map.Entry<String, String> entry : store.entrySet()){
                    if(entry.getKey().equals("latitude")){
                        item.put("latitude", entry.getValue());
                    }
                    if(entry.getKey().equals("longitude")){
                        item.put("longitude", entry.getValue());
                    }
                }
                if(item.size()>0){
                    if(!TextUtils.isEmpty(item.get("latitude")) && !TextUtils.isEmpty(item.get("longitude"))){
                        try {
                            item.put("meter",String.valueOf(getPointsDistance(Double.valueOf(item.get("latitude")), Double.valueOf(item.get("longitude")))));
                        }catch (NumberFormatException e){
                            e.printStackTrace();
                        }
                    }
                }
                // one entry per store so indexes stay aligned with storeList
                arrlist.add(item);
            }
        }
        // Stores without a computed distance get "10000000" so that they sort after realistic
        // distances. A computed distance is rewritten through Double, so 523 becomes "523.0".
        for(int i=0;i<storeList.size();i++){
            storeList.get(i).put("meter",(arrlist.size()>0 && arrlist.get(i).get("meter")!=null ? ""+Double.valueOf(arrlist.get(i).get("meter")) : "10000000"));
        }

        // Compares the meter strings numerically in ascending order. A null map or an unparsable
        // value compares as equal, and Collections.sort is stable, so such a pair keeps its
        // original order.
        Collections.sort(storeList, new Comparator<Map<String, String>>() {
            public int compare(Map<String, String> map1, Map<String, String> map2) {
                if(map1==null||map2==null){
                    return 0;
                }
                try {
                    String m1 = map1.get("meter");
                    String m2 = map2.get("meter");
                    double n = Double.valueOf(m1) - Double.valueOf(m2);
                    if(n>0){
                        return 1;
                    }else if(n<0){
                        return -1;
                    }else{
                        return 0;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                return 0;
            }
        });

        // Formatting happens only after sorting, because the comparator needs plain numbers. For
        // example, 1523.0 becomes "1.523km", 1000.0 stays "1000.0m", and the 10000000 fallback
        // becomes "10000.0km".
        for(int k=0;k<storeList.size();k++){
            Map<String,String> item = storeList.get(k);
            if(item.get("meter")!=null){
                double meter = Double.valueOf(item.get("meter"));
                item.put("meter",meter>1000?(meter/1000)+"km":meter+"m");
            }
        }
        return storeList;
    }

    /**
     * The distance is cast to long and widened back to double, so 523.87 is returned as 523.0.
     * This is why the meter strings above end in ".0".
     */
    private double getPointsDistance(double latitude, double longitude) {
        double distanceWithCache = getOperation().getDistanceWithCacheLocation(latitude,longitude);
        return (long) distanceWithCache;
    }

}
