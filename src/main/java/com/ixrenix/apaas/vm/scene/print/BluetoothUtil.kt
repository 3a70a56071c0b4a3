package com.ixrenix.apaas.vm.scene.print

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.provider.Settings

/**
 * The device's Bluetooth adapter: state, paired devices and the system screens to turn it on.
 */
@SuppressLint("MissingPermission")
class BluetoothUtil {
    private val mBluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

    fun getmBluetoothAdapter(): BluetoothAdapter? = mBluetoothAdapter

    fun isBluetoothEnable(): Boolean = mBluetoothAdapter?.isEnabled == true

    fun bluetoothOpenRequest(activity: Activity) {
        activity.startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT)
    }

    fun getPairedBluetoothDevices(): MutableList<BluetoothDevice> =
        mBluetoothAdapter?.bondedDevices?.toMutableList() ?: mutableListOf()

    fun gotoBluetoothSetting(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
    }

    companion object {
        const val REQUEST_ENABLE_BT = 1001
    }
}
