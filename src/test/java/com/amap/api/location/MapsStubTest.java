package com.amap.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.LatLng;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The maps/location stand-ins report the configured position and compute real distances. */
@RunWith(RobolectricTestRunner.class)
public class MapsStubTest {
    @After
    public void clear() { System.clearProperty(StubPosition.PROPERTY); }

    @Test
    public void clientsReportConfiguredPosition() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(StubPosition.PREFS, 0).edit().putString(StubPosition.KEY, "31.2304,121.4737,Shanghai,Shanghai,Huangpu,,Shanghai Huangpu").commit();
        List<Object> got = new ArrayList<>();

        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        AMapLocationClient amap = new AMapLocationClient(context);
        amap.setLocationOption(option);
        amap.setLocationListener(got::add);
        amap.startLocation();

        LocationClient baidu = new LocationClient(context);
        baidu.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) { got.add(location); }
        });
        baidu.start();
        shadowOf(Looper.getMainLooper()).idle();

        System.setProperty(StubPosition.PROPERTY, "22.5431,114.0579");
        TencentLocationManager.getInstance(context).requestSingleFreshLocation(TencentLocationRequest.create(), new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation location, int error, String reason) { got.add(location); }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {}
        }, Looper.getMainLooper());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, got.size());
        AMapLocation a = (AMapLocation) got.get(0);
        assertEquals(31.2304, a.getLatitude(), 1e-9);
        assertEquals("Shanghai Huangpu", a.getAddress());
        assertEquals(121.4737, ((BDLocation) got.get(1)).getLongitude(), 1e-9);
        assertEquals(22.5431, ((TencentLocation) got.get(2)).getLatitude(), 1e-9);
    }

    @Test
    public void distanceAndGeocoder() {
        float d = AMapUtils.calculateLineDistance(new LatLng(39.908823, 116.397470), new LatLng(31.2304, 121.4737));
        assertTrue("Beijing-Shanghai ~1067 km, got " + d, Math.abs(d - 1067000) < 5000);
        List<ReverseGeoCodeResult> results = new ArrayList<>();
        GeoCoder coder = GeoCoder.newInstance();
        coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {}

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) { results.add(result); }
        });
        coder.reverseGeoCode(new ReverseGeoCodeOption().location(new com.baidu.mapapi.model.LatLng(1, 2)));
        assertEquals(SearchResult.ERRORNO.RESULT_NOT_FOUND, results.get(0).error);
    }

    @Test
    public void tapOnMarkerReachesListener() {
        MapView view = new MapView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 400);
        AMap map = view.getMap();
        map.addMarker(new MarkerOptions().position(map.getCameraPosition().target)).setObject("m1");
        List<Object> clicked = new ArrayList<>();
        map.setOnMarkerClickListener(m -> clicked.add(m.getObject()));
        map.setOnMapClickListener(clicked::add);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("m1", clicked.get(0));
        LatLng p = (LatLng) clicked.get(1);
        assertTrue(p.latitude > map.getCameraPosition().target.latitude && p.longitude < map.getCameraPosition().target.longitude);
    }
}
