/*
 * Watches the default accelerometer and reports through isMoved whether the device has moved.
 * start registers the listener at game rate and stop unregisters it. onSensorChanged truncates
 * each reading to whole numbers and compares it with the previous one. The first reading only
 * primes the stored values, and once any change passes the threshold, the move flag stays set for
 * the life of the object.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.abs
import kotlin.math.sqrt

class SensorController(context: Context) : SensorEventListener {
    enum class MOBILE_STATUS {
        STATUS_NONE,
        STATUS_STATIC,
        STATUS_MOVE,
    }

    private var mx = 0
    private var my = 0
    private var mz = 0
    private var status: MOBILE_STATUS = MOBILE_STATUS.STATUS_NONE
    private var statusRecord = 0
    private var sensorMgr: SensorManager?
    private var sensor: Sensor?

    fun start() {
        sensorMgr?.registerListener(
            this,
            sensor,
            SensorManager.SENSOR_DELAY_GAME
        )
    }

    fun stop() {
        sensorMgr?.unregisterListener(this, sensor)
    }

    val isMoved: Boolean
        get() = status == MOBILE_STATUS.STATUS_MOVE ||
                statusRecord == 1

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) return
        val x = event.values[0].toInt()
        val y = event.values[1].toInt()
        val z = event.values[2].toInt()

        if (status != MOBILE_STATUS.STATUS_NONE) {
            val px = abs(mx - x)
            val py = abs(my - y)
            val pz = abs(mz - z)

            // Example: readings (0,9,0) then (1,10,0) give a distance of about 1.41, just over
            // 1.4, so a one-unit change on two axes counts as movement while one axis alone does
            // not.
            if (sqrt((px * px + py * py + pz * pz).toDouble()) > 1.4) {
                status = MOBILE_STATUS.STATUS_MOVE
                statusRecord = 1
            } else {
                status = MOBILE_STATUS.STATUS_STATIC
            }
        } else {
            status = MOBILE_STATUS.STATUS_STATIC
        }

        mx = x
        my = y
        mz = z
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}


    // constructor
    init {
        sensorMgr = context
            .getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensor = sensorMgr?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    }
}
