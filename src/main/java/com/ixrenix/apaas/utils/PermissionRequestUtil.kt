package com.ixrenix.apaas.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ixrenix.apaas.widget.TipDialog
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runtime permission requests keyed by request code. addRequestPermission stores the permissions
 * and the callback, ensurePermissionGranted asks for what is missing, and the activity hands the
 * result to handlePermissionResultsAndReset, which calls back with (all granted, permission to
 * granted) and forgets the request.
 */
object PermissionRequestUtil {
    private class Request(val permissions: List<String>, val callback: (Boolean, Map<String, Boolean>) -> Boolean)

    private val nextCode = AtomicInteger(0x3000)
    private val requests = mutableMapOf<Int, Request>()

    /** A fresh request code. */
    val requestCode: Int
        @JvmName("nextRequestCode") get() = getRequestCode()

    fun getRequestCode(): Int = nextCode.incrementAndGet() and 0xffff

    fun addRequestPermission(
        requestCode: Int,
        permission: String,
        callback: (Boolean, Map<String, Boolean>) -> Boolean
    ): PermissionRequestUtil = addRequestPermission(requestCode, listOf(permission), callback)

    fun addRequestPermission(
        requestCode: Int,
        permissions: List<String>,
        callback: (Boolean, Map<String, Boolean>) -> Boolean
    ): PermissionRequestUtil {
        synchronized(requests) { requests[requestCode] = Request(permissions.toList(), callback) }
        return this
    }

    /** Calls back at once when everything is granted, else asks the activity for the rest. */
    fun ensurePermissionGranted(requestCode: Int, context: Context) {
        val request = synchronized(requests) { requests[requestCode] } ?: return
        val missing = request.permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty() || context !is Activity) {
            handlePermissionResultsAndReset(requestCode, request.permissions.toTypedArray(),
                IntArray(request.permissions.size) {
                    ContextCompat.checkSelfPermission(context, request.permissions[it])
                })
            return
        }
        ActivityCompat.requestPermissions(context, missing.toTypedArray(), requestCode)
    }

    fun handlePermissionResultsAndReset(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val request = synchronized(requests) { requests.remove(requestCode) } ?: return
        val result = linkedMapOf<String, Boolean>()
        request.permissions.forEach { result[it] = permissions.isNotEmpty() }
        permissions.forEachIndexed { i, p ->
            result[p] = grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED
        }
        request.callback(result.values.all { it }, result)
    }

    /**
     * Checks for the motion sensor that the cameras use to tell tilt. NEGATIVE lets the caller go
     * on (the sensor is there or no check is asked for); POSITIVE means it is missing.
     */
    @JvmOverloads
    fun checkDeviceMotionPermission(context: Context, needCheck: Boolean = true, callback: (TipDialog.ButtonType) -> Unit) {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        val present = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
        callback(if (!needCheck || present) TipDialog.ButtonType.NEGATIVE else TipDialog.ButtonType.POSITIVE)
    }
}
