// Stand-in for AMap's com.amap.api.location.AMapLocationClient; not the SDK itself. No native code or
// network: startLocation() reports the position of StubPosition (see stubs/java/README-maps.md) to the
// listener on the main looper, once or every option interval.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private AMapLocation last;
    private boolean started;

    public AMapLocationClient(Context context) throws Exception {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static String getDeviceId(Context context) { return ""; }
    public static void updatePrivacyShow(Context context, boolean show, boolean contains) {}
    public static void updatePrivacyAgree(Context context, boolean agree) {}
    public static void setApiKey(String key) {}

    public String getVersion() { return "stub"; }
    public boolean isStarted() { return started; }
    public AMapLocation getLastKnownLocation() { return last; }
    public void setLocationOption(AMapLocationClientOption option) { this.option = option; }
    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    public void startLocation() {
        started = true;
        handler.post(this::report);
    }

    private void report() {
        if (!started) return;
        if (option.isOnceLocation()) started = false;
        else handler.postDelayed(this::report, Math.max(1000, option.getInterval()));
        last = fix();
        if (listener != null) listener.onLocationChanged(last);
    }

    private AMapLocation fix() {
        StubPosition p = StubPosition.read(context);
        AMapLocation l = new AMapLocation("gps");
        l.setLatitude(p.latitude);
        l.setLongitude(p.longitude);
        l.setAccuracy(10f);
        l.setTime(System.currentTimeMillis());
        l.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        l.province = p.province;
        l.city = p.city;
        l.district = p.district;
        l.street = p.street;
        l.address = p.address;
        return l;
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
