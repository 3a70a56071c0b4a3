/*
 * Debounces clicks per view. onClick runs onSafeClick, then disables the view and starts a
 * CountDownTimer whose onFinish enables it again and ends its window. Open windows sit in static
 * collections that all instances share, guarded by locking ACTIVE_WINDOWS. A normal click first
 * closes every other non-dedicated window early. Windows opened with dedicatedWindow set are left
 * open by that sweep and by cancelUnconfiguredWindows.
 */
package com.ixrenix.apaas.widget;

import android.os.CountDownTimer;
import android.view.View;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class OnSafeClickListener implements View.OnClickListener {

    private static final long DEFAULT_DEBOUNCE_MS = 1000;

    private final long time;
    private final boolean dedicatedWindow;

    /**
     * Maps each view with an open window to the timer that will close it; its monitor also guards
     * DEDICATED_VIEWS.
     */
    private static final Map<View, CountDownTimer> ACTIVE_WINDOWS =
        Collections.synchronizedMap(new WeakHashMap<View, CountDownTimer>());

    // 记录专用防抖窗口对应的 View，cancelUnconfiguredWindows 不会取消它们
    private static final Set<View> DEDICATED_VIEWS =
        Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public OnSafeClickListener() {
        this.time = DEFAULT_DEBOUNCE_MS;
        this.dedicatedWindow = false;
    }

    public OnSafeClickListener(Long time) {
        // Null, zero or negative falls back to the default, e.g. new OnSafeClickListener(0L)
        // debounces for 1000 ms.
        this.time = (time != null && time > 0) ? time : DEFAULT_DEBOUNCE_MS;
        this.dedicatedWindow = false;
    }

    public OnSafeClickListener(Long time, boolean dedicatedWindow) {
        this.time = (time != null && time > 0) ? time : DEFAULT_DEBOUNCE_MS;
        this.dedicatedWindow = dedicatedWindow;
    }

    @Override
    public void onClick(View v) {
        synchronized (ACTIVE_WINDOWS) {
            // Ignores the view while its window is open, so a programmatic performClick cannot run
            // onSafeClick twice.
            if (ACTIVE_WINDOWS.containsKey(v)) return;

            if (!dedicatedWindow) {
                Iterator<Map.Entry<View, CountDownTimer>> it = ACTIVE_WINDOWS.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<View, CountDownTimer> entry = it.next();
                    View key = entry.getKey();
                    if (!DEDICATED_VIEWS.contains(key)) {
                        entry.getValue().cancel();
                        key.setClickable(true);
                        DEDICATED_VIEWS.remove(key);
                        it.remove();
                    }
                }
            }

            // A throwing handler is only logged, and the window still opens.
            try {
                onSafeClick(v);
            } catch (Exception e) { e.printStackTrace(); }

            v.setClickable(false);

            // Countdown and interval both equal time, so only onFinish matters; it re-enables the
            // view and clears both entries.
            CountDownTimer timer = new CountDownTimer(time, time) {
                @Override public void onTick(long millisUntilFinished) { }
                @Override
                public void onFinish() {
                    v.setClickable(true);
                    synchronized (ACTIVE_WINDOWS) {
                        ACTIVE_WINDOWS.remove(v);
                        DEDICATED_VIEWS.remove(v);
                    }
                }
            };

            // Registered only after onSafeClick returns, so a handler that calls
            // cancelUnconfiguredWindows cannot cancel this click's own window.
            ACTIVE_WINDOWS.put(v, timer);
            if (dedicatedWindow) {
                DEDICATED_VIEWS.add(v);
            }
            timer.start();
        }
    }

    /**
     * 外部调用，立即取消所有"未配置的防抖窗口"。
     */
    public static void cancelUnconfiguredWindows() {
        // Same sweep as onClick's non-dedicated branch; dedicated windows run until their own
        // timers finish.
        synchronized (ACTIVE_WINDOWS) {
            Iterator<Map.Entry<View, CountDownTimer>> it = ACTIVE_WINDOWS.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<View, CountDownTimer> entry = it.next();
                View key = entry.getKey();
                if (!DEDICATED_VIEWS.contains(key)) {
                    entry.getValue().cancel();
                    key.setClickable(true);
                    DEDICATED_VIEWS.remove(key);
                    it.remove();
                }
            }
        }
    }

    public abstract void onSafeClick(View v);
}
