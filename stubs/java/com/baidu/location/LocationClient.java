// Stand-in for Baidu's com.baidu.location.LocationClient; not the SDK itself. No native code or network:
// start() reports the stand-in position (see stubs/java/README-maps.md) as a GPS fix (locType 61) to the
// listeners on the main looper, once, or every scanSpan ms when scanSpan >= 1000.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.location.StubPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption locOption = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) throws Exception { this.context = context; }

    public static void setAgreePrivacy(boolean agree) {}
    public static void setKey(String key) {}

    public String getVersion() { return "stub"; }
    public boolean isStarted() { return started; }
    public LocationClientOption getLocOption() { return locOption; }
    public void setLocOption(LocationClientOption option) { locOption = option; }
    public void registerLocationListener(BDAbstractLocationListener l) { listeners.add(l); }

    public void start() {
        started = true;
        handler.post(this::report);
    }

    private void report() {
        if (!started) return;
        if (locOption.getScanSpan() >= 1000) handler.postDelayed(this::report, locOption.getScanSpan());
        StubPosition p = StubPosition.read(context);
        BDLocation l = new BDLocation();
        l.locType = 61;
        l.latitude = p.latitude;
        l.longitude = p.longitude;
        l.radius = 10f;
        l.gnssProvider = "gps";
        l.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        l.province = p.province;
        l.city = p.city;
        l.district = p.district;
        l.street = p.street;
        l.addrStr = p.address;
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(l);
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }
}
