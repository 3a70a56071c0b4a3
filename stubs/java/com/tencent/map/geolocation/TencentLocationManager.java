// Stand-in for Tencent's com.tencent.map.geolocation.TencentLocationManager; not the SDK itself. No native
// code or network: requests answer 0 and report the stand-in position (see stubs/java/README-maps.md) to
// the listener on the given looper, once or every request interval.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.location.StubPosition;
import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
    private static TencentLocationManager instance;
    private final Context context;
    private final Map<TencentLocationListener, Handler> handlers = new HashMap<>();

    private TencentLocationManager(Context context) { this.context = context; }

    public static synchronized TencentLocationManager getInstance(Context context) {
        // one a process; a new application (each Robolectric test has its own) gets its own, reading its settings
        if (instance == null || instance.context != context.getApplicationContext()) instance = new TencentLocationManager(context.getApplicationContext());
        return instance;
    }

    public static void setUserAgreePrivacy(boolean agree) {}

    public String getVersion() { return "stub"; }

    public int requestSingleFreshLocation(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        return request(listener, looper, 0);
    }

    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        return request(listener, looper, Math.max(1000, request.getInterval()));
    }

    private int request(TencentLocationListener listener, Looper looper, long interval) {
        removeUpdates(listener);
        Handler h = new Handler(looper != null ? looper : Looper.getMainLooper());
        handlers.put(listener, h);
        h.post(new Runnable() {
            @Override
            public void run() {
                if (interval > 0) h.postDelayed(this, interval);
                listener.onLocationChanged(new Fix(StubPosition.read(context)), 0, "OK");
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Handler h = handlers.remove(listener);
        if (h != null) h.removeCallbacksAndMessages(null);
    }

    private static final class Fix implements TencentLocation {
        private final StubPosition p;
        private final long time = System.currentTimeMillis();

        Fix(StubPosition p) { this.p = p; }

        public double getLatitude() { return p.latitude; }
        public double getLongitude() { return p.longitude; }
        public double getAltitude() { return 0; }
        public float getAccuracy() { return 10f; }
        public float getSpeed() { return 0; }
        public float getBearing() { return 0; }
        public long getTime() { return time; }
        public String getProvider() { return "gps"; }
        public String getSourceProvider() { return "gps"; }
        public String getAddress() { return p.address; }
        public String getName() { return ""; }
        public String getNation() { return ""; }
        public String getProvince() { return p.province; }
        public String getCity() { return p.city; }
        public String getCityCode() { return ""; }
        public String getDistrict() { return p.district; }
        public String getStreet() { return p.street; }
        public String getStreetNo() { return ""; }
        public String getadCode() { return ""; }
        public int getCoordinateType() { return 1; }
        public int getGpsRssi() { return 0; }
        public int isMockGps() { return 0; }
        public int getFakeProbability() { return 0; }
        public String getFakeReason() { return ""; }
    }
}
