/*
 * Camera2 StateCallback for blind open probes: whichever of opened, disconnected or error arrives,
 * it logs the outcome, closes the device and counts down the shared latch, so a waiting thread is
 * released.
 */
package com.ixrenix.apaas.photolib.camerax

import android.hardware.camera2.CameraDevice
import android.util.Log
import java.util.concurrent.CountDownLatch

/**
 * 盲开探测专用 StateCallback：任一回调都关闭设备并让 latch 归零。
 */
class BlindProbeStateCallback internal constructor(private val id: String, private val latch: CountDownLatch) : CameraDevice.StateCallback() {
    override fun onOpened(device: CameraDevice) {
        Log.w(UltraWideCameraHelper.TAG, "盲开探测 openCamera($id) 成功——该隐藏 id 可直开")
        device.close()
        // Counting down only after close lets the thread waiting on the latch continue once the
        // device is already released.
        latch.countDown()
    }
    override fun onDisconnected(device: CameraDevice) {
        Log.w(UltraWideCameraHelper.TAG, "盲开探测 openCamera($id) 被断开(disconnected)")
        device.close(); latch.countDown()
    }
    override fun onError(device: CameraDevice, error: Int) {
        Log.w(UltraWideCameraHelper.TAG, "盲开探测 openCamera($id) 失败 error=$error(${UltraWideCameraHelper.describeError(error)})")
        device.close(); latch.countDown()
    }
}
