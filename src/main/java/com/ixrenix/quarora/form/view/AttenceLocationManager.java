/*
 * Process-wide singleton that runs attendance location through QuaroraLBSService and forwards each
 * location event to the registered LocationObserver instances. Continuous mode uses one shared
 * listener built in the constructor and asks for updates every 2000 ms. Single mode builds a new
 * listener per call and answers at once from the cached lastLocation when one exists. Both modes
 * write the same lastLocation and result fields and read closeLocating, which a continuous failure
 * sets so that the next extraResult stops and restarts continuous location with the stored static
 * context. clearAllObserver resets observers, cache, flags and context.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.util.Log;

import com.ixrenix.apaas.lbs.LbsOption;
import com.ixrenix.apaas.lbs.QuaroraLBSService;
import com.ixrenix.apaas.lbs.QuaroraLBSType;
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener;
import com.ixrenix.apaas.lbs.location.LocErrorDesc;
import com.ixrenix.apaas.lbs.location.LocationValue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AttenceLocationManager {
    /**
     * Assigned once under the class lock in getInstance; volatile makes the constructed instance
     * visible to threads doing the unsynchronized first check.
     */
    private static volatile AttenceLocationManager INSTANCE;

    private String TAG = "AttenceLocationManager";
    // 定位相关属性
    private OnLocationResultListener locationListener;
    /**
     * True from a continuous start until stopLocation or a continuous failure;
     * startContinuousLocation reads it to avoid requesting twice.
     */
    private boolean isLocating = false;
    /**
     * Set by a continuous failure; the next extraResult from either listener clears it and
     * restarts continuous location.
     */
    private boolean closeLocating = false;
    private QuaroraLBSType lbsType = QuaroraLBSType.AMAP_BD_MIX;

    // 观察者列表
    private List<LocationObserver> observerList = new CopyOnWriteArrayList<>();
    /**
     * Latest non-null fix from either mode. It decides whether startSingleLocation queries at all
     * and is replayed to newly registered observers.
     */
    private LocationValue lastLocation;

    public static boolean isFinishLocation; //是否完成了一次完整的定位
    public static boolean isLoadingLocation; //是否正在加载定位获取地理信息
    /**
     * Blocks overlapping single requests; it is cleared on a result (even a null one) or a
     * failure, and is never set when the cache answers.
     */
    private boolean isSingleLocating = false;
    /**
     * Last extra map from either mode, passed to observers unchanged.
     */
    Map<String, Object> result = null;

    private AttenceLocationManager() {
        initLocationListener();
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static AttenceLocationManager getInstance() {
        if (INSTANCE == null) {
            synchronized (AttenceLocationManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AttenceLocationManager();
                }
            }
        }
        return INSTANCE;
    }

    // 单次定位方法（不启动连续定位）
    public void startSingleLocation(Context context) {
        Log.d(TAG, "单次定位开始");
        // 如果已有缓存位置，直接回调后返回
        if (this.lastLocation != null) {
            Log.d(TAG, "单次定位开始,但是有缓存");
            for (AttenceLocationManager.LocationObserver observer : observerList) {
                if (observer != null) {
                    Log.d(TAG, "更新单次缓存定位onLocationResult" + this.lastLocation.getAddress());
                    observer.onSingleLocationUpdated(this.lastLocation);
                }
            }
            return;
        }
        // 如果仍在定位，则不再发起新请求
        if (isSingleLocating) {
            return;
        }
        // 设置单次定位状态
        isSingleLocating = true;

        LbsOption option = new LbsOption(lbsType)
                .setConsecutiveMode(false)
                .setScene("考勤初始化");

        QuaroraLBSService.INSTANCE.doLocation(context, option, new OnLocationResultListener() {

            @Override
            public void onLocationStart() {
                Log.d(TAG, "单次定位开始onLocationStart：");

                for (AttenceLocationManager.LocationObserver observer : observerList) {
                    Log.d(TAG, "通知所有观察者更新定位：" + observer.toString());
                    if (observer != null) {
                        observer.onLocationStart();
                    }
                }
            }

            @Override
            public void extraResult(Map<String, Object> map) {
                Log.d(TAG, "单次定位开始extraResult：");
                // Recovers after a continuous failure: stopLocation detaches the shared continuous
                // listener, and the restart reuses the static context from the last
                // startContinuousLocation; if that context is null, startContinuousLocation
                // returns without restarting.
                if (closeLocating) {
                    closeLocating = false;
                    stopLocation();
                    startContinuousLocation(AttenceLocationManager.context);
                }

                result = map;

                for (AttenceLocationManager.LocationObserver observer : observerList) {
                    if (observer != null) {
                        Log.d(TAG, "通知所有观察者更新定位：" + result);
                        observer.extraResult(result);
                    }
                }
            }

            @Override
            public void onLocationResult(LocationValue locationValue) {
                // 定位成功，回调监听器
                isSingleLocating = false;
                // isSingleLocating was already cleared above, so a null fix ends the request with
                // no observer notified and the cache kept.
                if (locationValue == null) {
                    return;
                }
                lastLocation = locationValue;

                for (AttenceLocationManager.LocationObserver observer : observerList) {
                    if (observer != null) {
                        Log.d(TAG, "更新单次定位onLocationResult" + locationValue.getAddress());
                        observer.onSingleLocationUpdated(locationValue);
                    }
                }
            }

            @Override
            public void onLbsFailedWithDetail(LocErrorDesc locErrorDesc, String s) {
                // 定位失败，回调监听器
                isSingleLocating = false;

                for (AttenceLocationManager.LocationObserver observer : observerList) {
                    if (observer != null) {
                        Log.d(TAG, "更新单次定位onLbsFailedWithDetail:" + s);
                        observer.onSingleLocationFailed(locErrorDesc, s);
                    }
                }
            }
        });
    }

    // 向外提供获取缓存定位数据的方法
    public LocationValue getLastLocation() {
        return this.lastLocation;
    }

    // 更新缓存定位数据
    public void setLastLocation(LocationValue locationValue) {
        this.lastLocation = locationValue;
    }

    // 初始化定位监听器
    private void initLocationListener() {
        // Built once so the same instance can go to doLocation and later to
        // stopInsByOnLocationResultListener, which identifies the request to stop by this
        // listener.
        locationListener = new OnLocationResultListener() {
            @Override
            public void onLocationStart() {
                Log.d(TAG, "连续定位开始onLocationStart：");

                for (AttenceLocationManager.LocationObserver observer : observerList) {
                    Log.d(TAG, "通知所有观察者更新定位：" + observer.toString());
                    if (observer != null) {
                        observer.onLocationStart();
                    }
                }
            }

            @Override
            public void extraResult(Map<String, Object> map) {
                Log.d(TAG, "连续定位开始extraResult：");
                if (closeLocating) {
                    closeLocating = false;
                    stopLocation();
                    // context here is the static field, the same one the single-mode listener uses
                    // for its restart.
                    startContinuousLocation(context);
                }

                result = map;

                for (AttenceLocationManager.LocationObserver observer : observerList) {
                    if (observer != null) {
                        Log.d(TAG, "通知所有观察者更新定位：" + result);
                        observer.extraResult(result);
                    }
                }
            }

            @Override
            public void onLocationResult(LocationValue locationValue) {
                // 检查 locationValue 是否为空
                if (locationValue != null) {
                    lastLocation = locationValue; // 缓存最新位置数据
                    for (AttenceLocationManager.LocationObserver observer : observerList) {
                        if (observer != null) {
                            Log.d(TAG, "通知所有观察者更新定位onLocationResult" + locationValue.getAddress());
                            observer.onLocationUpdated(locationValue);
                        }
                    }
                }
            }

            @Override
            public void onLbsFailedWithDetail(LocErrorDesc locErrorDesc, String s) {
                Log.d(TAG, "连续定位失败extraResult：");
                for (AttenceLocationManager.LocationObserver observer : observerList) {
                    if (observer != null) {
                        Log.d(TAG, "通知所有观察者更新失败信息：" + observer.toString());
                        observer.onLocationFailed(locErrorDesc, s);
                    }
                }
                // Marks continuous location as stopped so a later startContinuousLocation is not
                // blocked by isLocationRunning, and arms closeLocating for the restart in
                // extraResult.
                closeLocating = true;
                isLocating = false;
            }
        };
    }

    // ==================== 观察者模式实现 ====================

    /**
     * 定位状态与数据观察者接口 包含定位启动、成功、失败状态，以及扩展结果
     */
    public interface LocationObserver {
        /**
         * 定位启动时触发
         */
        void onLocationStart();

        /**
         * 定位成功时触发，返回定位数据
         */
        void onLocationUpdated(LocationValue locationValue);

        /**
         * 定位失败时触发，返回错误信息
         */
        void onLocationFailed(LocErrorDesc locErrorDesc, String s);

        /**
         * 收到扩展结果时触发
         */
        void extraResult(Map<String, Object> result);

        /**
         * 单次定位成功回调（或返回缓存的定位数据）
         */
        void onSingleLocationUpdated(LocationValue locationValue);

        /**
         * 单次定位失败时触发，返回错误信息
         */
        void onSingleLocationFailed(LocErrorDesc locErrorDesc, String s);

        void onSingleLocationStart();
    }

    // 注册观察者
    public void registerObserver(AttenceLocationManager.LocationObserver observer) {
        Log.d(TAG, "registerObserver注册观察者");
        if (observer != null && !observerList.contains(observer)) {
            observerList.add(observer);
            // 立即同步当前定位数据
            if (lastLocation != null) {
                // A new observer receives the cached fix at once through onLocationUpdated, not
                // the single-fix callback, on the thread that registers it.
                observer.onLocationUpdated(lastLocation);
            }
        }
    }

    // 注销观察者
    public void unregisterObserver(AttenceLocationManager.LocationObserver observer) {
        if (observer != null) {
            Log.d(TAG, "unregisterObserver注销观察者");
            observerList.remove(observer);
        }
    }

    /**
     * Resets only the two static flags; observers, the cache and any running location are left
     * untouched.
     */
    public void clearLoadAddress() {
        isLoadingLocation = false;
        isFinishLocation = false;
    }

    // 停止定位并清空所有观察者
    public void clearAllObserver() {
        // Stops continuous location before dropping observers and the cache; nulling the static
        // context also disables the restart in extraResult until startContinuousLocation is called
        // again.
        stopLocation();
        Log.d(TAG, "clearAllObserver" );
        observerList.clear();
        lastLocation = null;
        isFinishLocation = false;
        isLoadingLocation = false;
        context = null;
    }

    /**
     * Static, so startContinuousLocation and both listeners share one context; it keeps the last
     * Context passed in until clearAllObserver sets it to null.
     */
    private static Context context;

    // ==================== 连续定位控制 ====================

    /**
     * 开始连续定位
     *
     * @param context 应用或Activity上下文
     */
    public void startContinuousLocation(Context context) {

        // A null context leaves every flag and field unchanged.
        if (context == null) {
            return;
        }

        if (isLocationRunning()) { // 连续定位已在运行时不重复启动
            return;
        }
        LbsOption option = new LbsOption(lbsType)
                .setConsecutiveMode(true)
                .setLbsInterval(2000)
                .setScene("考勤连续定位");

        // Stored before the request so the restart path in extraResult has a context to use.
        this.context = context;
        QuaroraLBSService.INSTANCE.doLocation(context, option, locationListener);
        // Set after doLocation returns, so it records that a request was made, not that a fix has
        // arrived.
        isLocating = true;

    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // locationListener is assigned in the constructor, so this branch runs for any created
        // instance; isLocating is otherwise reset only by a continuous failure.
        if (locationListener != null) {
            QuaroraLBSService.INSTANCE.stopInsByOnLocationResultListener(locationListener);
            isLocating = false;
        }
    }

    /**
     * 定位运行状态查询
     */
    private boolean isLocationRunning() {
        return isLocating;
    }
}
