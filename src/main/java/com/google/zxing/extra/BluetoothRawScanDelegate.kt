/*
 * Runs an Android BLE scan and turns each newly seen beacon or BLE device into a selectable
 * candidate whose raw field is the device's parsed data serialized as JSON. startScan checks the
 * adapter, whether it is enabled and the runtime permissions, then starts the scan and schedules a
 * repeating signal-loss check on the main looper. Results flow through bleScanCallback into maps
 * that share one key per device. checkSignalLoss drops keys silent for over 30 s and reports them,
 * while stopScan halts both the scan and the check but keeps found devices until clearState.
 */
package com.google.zxing.extra

import android.Manifest
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.gson.Gson

/**
 * 蓝牙原始扫描代理
 *
 * 扫描蓝牙设备并解析原始数据，输出完整 JSON 到标签。
 * 设备去重：iBeacon 以 deviceId、BLE 设备以 MAC 作唯一键，
 * 不同设备各自独立展示，不因名称相同而互相覆盖。
 * 信号丢失：30s 无广播 → 移除设备并推送 onCandidateRemoved。
 */
class BluetoothRawScanDelegate(
    private val context: Context,
    private val ibeaconUuids: List<String> = emptyList()
) : BluetoothScanDelegate {

    companion object {
        private const val TAG = "BluetoothRawScanDelegate"
        private const val SDK_VERSION_S = 31
        private const val PERM_BLUETOOTH_SCAN = Manifest.permission.BLUETOOTH_SCAN
        private const val PERM_BLUETOOTH_CONNECT = Manifest.permission.BLUETOOTH_CONNECT
        private const val SIGNAL_CHECK_INTERVAL = 3_000L
        /**
         * A device is removed 30 to 33 s after its last advertisement; e.g. last seen at 0, it is
         * kept at the check at 30,000 (not strictly greater) and removed at the check at 33,000.
         */
        private const val SIGNAL_LOSS_TIMEOUT = 30_000L
    }

    private var callback: BluetoothScanDelegate.Callback? = null
    private var isScanning = false
    private var leScanner: BluetoothLeScanner? = null

    /**
     * identifiedDevices, lastSeenTimestamps and candidateMap gain and lose keys together, while
     * selectedKeys holds only keys chosen through toggleSelection.
     */
    private val identifiedDevices = mutableMapOf<String, BluetoothDeviceData>()
    private val lastSeenTimestamps = mutableMapOf<String, Long>()
    private val candidateMap = mutableMapOf<String, BluetoothScanDelegate.Candidate>()
    private val selectedKeys = mutableSetOf<String>()

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Re-posts itself every 3 s while it stays queued, even when not scanning; only
     * removeCallbacks in stopScan ends the cycle, and isScanning merely skips the check.
     */
    private val signalLossRunnable = object : Runnable {
        override fun run() {
            if (isScanning) checkSignalLoss()
            mainHandler.postDelayed(this, SIGNAL_CHECK_INTERVAL)
        }
    }

    override fun setCallback(cb: BluetoothScanDelegate.Callback?) {
        this.callback = cb
    }

    override fun getCandidates(): List<BluetoothScanDelegate.Candidate> = candidateMap.values.toList()

    /**
     * Keys are not checked against candidateMap, so a key with no candidate can be selected and
     * stays selected until toggled again or clearState.
     */
    override fun toggleSelection(key: String) {
        if (selectedKeys.contains(key)) selectedKeys.remove(key) else selectedKeys.add(key)
    }

    override fun hasSelection(): Boolean = selectedKeys.isNotEmpty()

    /**
     * Returns a snapshot copy, so callers cannot change the selection through it.
     */
    override fun getSelectedKeys(): Set<String> = selectedKeys.toSet()

    override fun startScan() {
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val adapter = bluetoothManager.adapter
        if (adapter == null) { callback?.onBluetoothUnavailable("当前设备不支持蓝牙功能"); return }
        if (!adapter.isEnabled) { callback?.onBluetoothUnavailable("请先开启蓝牙后重试"); return }
        // The two Bluetooth permissions are checked only from API 31; on older versions no
        // permission check is made here.
        if (Build.VERSION.SDK_INT >= SDK_VERSION_S &&
            (ContextCompat.checkSelfPermission(context, PERM_BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, PERM_BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)) {
            callback?.onScanError("缺少蓝牙权限，无法扫描设备"); return
        }
        leScanner = adapter.bluetoothLeScanner
        startBLEScan()
        mainHandler.postDelayed(signalLossRunnable, SIGNAL_CHECK_INTERVAL)
        isScanning = true
    }

    override fun stopScan() {
        isScanning = false
        mainHandler.removeCallbacks(signalLossRunnable)
        try { leScanner?.stopScan(bleScanCallback) } catch (e: Exception) {
            Log.w(TAG, "停止扫描异常: ${e.message}")
        }
        leScanner = null
        // With the callback dropped, a later startScan reports nothing until setCallback is called
        // again.
        callback = null
    }

    override fun clearState() {
        identifiedDevices.clear(); lastSeenTimestamps.clear()
        candidateMap.clear(); selectedKeys.clear()
    }

    private val bleScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            // The iBeacon parser is tried first, so a result it accepts is never treated as a
            // plain BLE device; results neither parser accepts are ignored.
            val device = IBeaconParser.parse(result) ?: BleDeviceParser.parse(result) ?: return
            // An empty UUID list admits every iBeacon; BLE devices are not filtered here.
            if (ibeaconUuids.isNotEmpty() && device.deviceType == DeviceType.IBEACON) {
                if (device.uuid !in ibeaconUuids) return
            }
            // iBeacon 用 deviceId 作唯一键，BLE 设备用 MAC（其 deviceId 即名称），name 只做显示
            val key = if (device.deviceType == DeviceType.BLE) device.mac else device.deviceId.ifEmpty { device.mac }
            // The key is empty, so the result has no stable key and is dropped.
            if (key.isEmpty()) return

            // A repeat advertisement leaves the candidate as first built, so its name and raw JSON
            // reflect the first sighting.
            if (identifiedDevices.containsKey(key)) {
                // 已知设备：只更新时间戳
                lastSeenTimestamps[key] = System.currentTimeMillis()
                return
            }
            // 新发现设备
            identifiedDevices[key] = device
            lastSeenTimestamps[key] = System.currentTimeMillis()

            val displayName = device.name.ifEmpty { device.mac }
            val rawJson = Gson().toJson(device.toRawList())
            val candidate = RawCandidate(key, displayName, rawJson)
            candidateMap[key] = candidate

            callback?.onCandidateAdded(candidate)
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            callback?.onScanError("蓝牙扫描失败: $errorCode")
        }
    }

    private fun startBLEScan() {
        // No scan filters are passed, so every advertisement reaches onScanResult, which does all
        // filtering.
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        try { leScanner?.startScan(null, settings, bleScanCallback) }
        catch (e: Exception) { callback?.onScanError("启动蓝牙扫描失败: ${e.message}") }
    }

    private fun checkSignalLoss() {
        val now = System.currentTimeMillis()
        // Lost keys are collected into a separate list first, so the maps are not modified while
        // their entries are being iterated.
        val lostKeys = lastSeenTimestamps.entries
            .filter { now - it.value > SIGNAL_LOSS_TIMEOUT }
            .map { it.key }
        for (key in lostKeys) {
            identifiedDevices.remove(key)
            lastSeenTimestamps.remove(key)
            val removed = candidateMap.remove(key)
            if (removed != null) {
                selectedKeys.remove(key)
                callback?.onCandidateRemoved(key)
            }
        }
    }

    /**
     * Fixed values handed out through onCandidateAdded and getCandidates; raw holds the JSON built
     * once on discovery.
     */
    private class RawCandidate(
        private val key: String,
        private val text: String,
        private val raw: String
    ) : BluetoothScanDelegate.Candidate {
        override fun getKey() = key
        override fun getText() = text
        override fun getRaw() = raw
    }
}
