/*
 * Offers one object as the entry point for locating, searching and showing positions. Most public
 * calls first run checkPermission, then build a fresh LocationService for the option's type and
 * hand the work to it. Search calls keep their services in servicesList. Location calls keep a
 * weak reference to their service, keyed by the listener, in serviceAndListenerMap. stop() halts
 * and empties both, while stopInsByOnLocationResultListener ends one location request.
 */
package net.quarora.apaas.lbs

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference
import net.quarora.apaas.lbs.listener.OnGeoSearchListener
import net.quarora.apaas.lbs.listener.OnLocationResultListener
import net.quarora.apaas.lbs.listener.OnPoiSearchListener
import net.quarora.apaas.lbs.listener.OnTipSearchListener
import net.quarora.apaas.lbs.location.AmpLocationService
import net.quarora.apaas.lbs.location.LocationService
import net.quarora.apaas.lbs.location.LocationValue
import net.quarora.apaas.lbs.map.QuaroraLocationActivity

/**
 * Function:  对外提供的统一入口 封装的Lbs调用接口
 */
object QuaroraLBSService {
    /**
     * Services started by the search calls, held strongly until stop() halts them.
     */
    private val servicesList = ArrayList<LocationService>()
    /**
     * Weak references, so an entry may yield null once its service is collected; reusing a
     * listener replaces its earlier entry.
     */
    private val serviceAndListenerMap = HashMap<OnLocationResultListener, WeakReference<LocationService>>()

    /**
     * When location permission is denied, the listener gets onLocationFailed with a localized
     * message and no service is created.
     */
    fun doLocation(context: Context, lbsOption: LbsOption, onLocationResultListener: OnLocationResultListener) {
        checkPermission(context) {
            if (it) {
                val service = getService(context, lbsOption)
                // 根据option中的连续定位标志开启一次定位或连续定位
                if (lbsOption.consecutiveMode) {
                    service.startConsecutiveLocation(onLocationResultListener)
                } else {
                    // A one-shot fix is given a stop callback that ends this listener's request
                    // through stopInsByOnLocationResultListener.
                    service.start(onLocationResultListener) {
                        // 停止标志 相对应的service 对外提供一个stop方法 此onLocationResultListener主动停止service
                        stopInsByOnLocationResultListener(onLocationResultListener)
                    }
                }
                // Recorded so stop() or stopInsByOnLocationResultListener can later find and halt
                // this service by its listener.
                serviceAndListenerMap[onLocationResultListener] = WeakReference(service)
            } else {
                onLocationResultListener.onLocationFailed(context.getString(R.string.loc_permission_not_granted))
            }
        }
    }

    /**
     * Builds a new service only to read its cache; there is no permission check, and the service
     * goes into neither collection.
     */
    fun getLocationCache(context: Context, lbsOption: LbsOption): LocationValue? {
        val service = getService(context, lbsOption)
        return service.getLocationCache()
    }

    /**
     * Search calls use a default LbsOption, so they get the AMAP type; on denied permission they
     * return without calling the listener.
     */
    fun doTipSearch(context: Context, content: String, listener: OnTipSearchListener) {
        checkPermission(context) {
            if (it) {
                val service = getService(context, LbsOption())
                servicesList.add(service)
                service.doTipSearch(content, listener)
            }
        }
    }

    fun doPoiSearchAround(context: Context, item: LocationValue, listener: OnPoiSearchListener) {
        checkPermission(context) {
            if (it) {
                val service = getService(context, LbsOption())
                servicesList.add(service)
                service.doPoiSearchAround(item, listener)
            }
        }
    }

    fun doPoiSearch(context: Context, content: String, listener: OnPoiSearchListener) {
        checkPermission(context) {
            if (it) {
                val service = getService(context, LbsOption())
                servicesList.add(service)
                service.doPoiSearch(content, "", listener)
            }
        }
    }

    fun doGeoSearch(context: Context, content: String, listener: OnGeoSearchListener) {
        checkPermission(context) {
            if (it) {
                val service = getService(context, LbsOption())
                servicesList.add(service)
                service.doGeoSearch(content, listener)
            }
        }
    }

    /**
     * Passes the value under the extra key "locationValue" and skips the permission check.
     */
    fun showLocation(context: Context, value: LocationValue) {
        val intent = Intent(context, QuaroraLocationActivity::class.java)
        intent.putExtra("locationValue", value)
        context.startActivity(intent)
    }

    /**
     * Both branches build an AmpLocationService, and each call returns a new instance.
     */
    private fun getService(context: Context, option: LbsOption): LocationService {
        return when (option.locationType) {
            QuaroraLBSType.AMAP -> AmpLocationService(context, option)
            else -> {
                AmpLocationService(context, option)
            }
        }
    }

    /**
     * 检查权限是否被允许
     * @param context
     * @param callback “true”：授权通过，“false”：授权未通过
     */
    private fun checkPermission(context: Context, callback: (Boolean) -> Unit) {
        // Checks permissions in list order and shows a toast for each denied one. It stops and
        // reports false at the first denied location permission. The callback runs on the caller's
        // thread before this returns, and nothing is requested from the user.
        var allow = true
        // Toasts are posted to the main looper, so they can be shown whatever thread calls this.
        val handler = Handler(Looper.getMainLooper())
        // Order matters: phone state comes first, so its toast still appears, and a denied coarse
        // permission ends the loop before fine or storage are checked. With phone state and coarse
        // location denied, two toasts are posted and the callback gets false. A denied phone state
        // or storage permission alone gives only a toast.
        val list = mutableListOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        for (permission in list) {
            val result = ContextCompat.checkSelfPermission(context, permission)
            if (result == PackageManager.PERMISSION_DENIED) {
                var tips = ""
                when (permission) {
                    Manifest.permission.ACCESS_FINE_LOCATION -> {
                        tips = "获取手机位置"
                    }
                    Manifest.permission.ACCESS_COARSE_LOCATION -> {
                        tips = "获取手机位置"
                    }
                    Manifest.permission.READ_PHONE_STATE -> {
                        tips = "读取手机状态"

                    }
                    Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                        tips = "读写手机文件"
                    }
                }
                handler.post(object : Runnable {
                    override fun run() {
                        val toast = Toast.makeText(context, "", Toast.LENGTH_LONG)
                        toast.setText("权限 [$tips] 未被允许,可能导致定位失败或定位不准")
                        toast.show()
                    }
                })
                if (permission == Manifest.permission.ACCESS_COARSE_LOCATION || permission == Manifest.permission.ACCESS_FINE_LOCATION) {
                    allow = false
                    break
                }
            }
        }
        callback(allow)
    }

    /**
     * First halts every search service, then every location service whose weak reference is still
     * alive. Both collections are cleared only after their loops have finished.
     */
    fun stop() {
        for (service in servicesList) {
            service.stop()
        }
        servicesList.clear()

        val set = serviceAndListenerMap.keys
        for (listener in set) {
            serviceAndListenerMap[listener]?.get()?.stop()
        }
        serviceAndListenerMap.clear()
    }

    /**
     * 通过onLocationResultListener找到其对应的service 并将其停止
     */
    fun stopInsByOnLocationResultListener(listener: OnLocationResultListener) {
        // Halts the listener's service if it is still referenced, then drops the listener's entry.
        serviceAndListenerMap[listener]?.get()?.stop()
        serviceAndListenerMap.remove(listener)
        servicesList.remove(serviceAndListenerMap[listener]?.get())
    }

}
