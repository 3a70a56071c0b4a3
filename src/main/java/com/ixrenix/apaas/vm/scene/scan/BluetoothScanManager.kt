/*
 * Turns Bluetooth LE advertisements into match candidates. Each scan result is parsed as iBeacon
 * first, with a generic BLE parse as the fallback, and is keyed by deviceId or else mac. Only a
 * device's first sighting is queued in pendingDevices, and queued devices are sent as one batched
 * matchapi "bluetooth" call 500 ms later. New candidates go into candidateMap and are reported
 * through Callback. A check that repeats every 3 s drops devices unseen for 30 s, and drops their
 * candidates when no remaining device still lists them. Call setCallback before startScan, because
 * stopScan clears the callback. The stored state survives stopScan until clearState is called.
 */
package com.ixrenix.apaas.vm.scene.scan

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.google.zxing.extra.BleDeviceParser
import com.google.zxing.extra.BluetoothDeviceData
import com.google.zxing.extra.IBeaconParser
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

/**
 * 蓝牙BLE扫描管理器
 * 负责 BLE 扫描、批量去重、matchapi 调用、候选项管理、信号丢失检测
 */
class BluetoothScanManager(
    private val context: Context,
    private val formPage: FormPage2,
    private val matchapiCode: String,
    private val ibeaconUuids: List<String> = emptyList()
) {
    companion object {
        private const val TAG = "BTScanManager"
        private const val BLE_FLUSH_DELAY = 500L               // BLE 批量去重延迟 (ms)
        private const val SIGNAL_LOSS_TIMEOUT = 30_000L         // 信号丢失超时 (ms)
        private const val SIGNAL_CHECK_INTERVAL = 3_000L        // 信号检测间隔 (ms)
        private const val ERROR_TOAST_INTERVAL = 3000L          // 错误Toast间隔
        private const val MATCHAPI_TIMEOUT = 15_000L            // matchapi 超时 (ms)
        /**
         * Window measured from startTime in which startBLEScan chooses SCAN_MODE_LOW_LATENCY. A
         * restart at 10 s stays low latency, while a restart at 45 s (for example after a matchapi
         * timeout) uses SCAN_MODE_BALANCED.
         */
        private const val LOW_LATENCY_DURATION = 30_000L
    }

    /**
     * onCandidateAdded fires only for keys not yet in candidateMap. onCandidateRemoved fires only
     * during signal-loss cleanup.
     */
    interface Callback {
        fun onCandidateAdded(candidate: MatchApiCaller.Candidate)
        fun onCandidateRemoved(key: String)
        fun onBluetoothUnavailable(message: String)
        fun onScanError(message: String)
    }

    // ── 内部数据 ────────────────────────────────────────────────────────────

    private data class IdentifiedDevice(
        val deviceData: BluetoothDeviceData,
        val candidates: MutableList<MatchApiCaller.Candidate> = mutableListOf(),
        var lastSeenTimestamp: Long = System.currentTimeMillis()
    )

    // ── 状态 ────────────────────────────────────────────────────────────────

    private var isScanning = false

    /** 已识别的设备（按 deviceId/mac 索引） */
    private val identifiedDevices = mutableMapOf<String, IdentifiedDevice>()

    /** 全局候选项映射（key → Candidate） */
    private val candidateMap = mutableMapOf<String, MatchApiCaller.Candidate>()

    /** 已选择的候选项 key 集合 */
    private val selectedKeys = mutableSetOf<String>()

    /** BLE 批量去重 */
    private var flushRunnable: Runnable? = null
    /**
     * Lock for the single in-flight matchapi call. While it is set, scheduleFlush and
     * flushPendingDevices do nothing, and the signal-loss check is skipped.
     */
    private var isMatchApiCalling = false
    /**
     * Incremented by each flush. A response clears the lock and the timeout only when its callId
     * is still the latest. Example: call 1 times out, call 2 starts so the sequence is 2, then
     * call 1 answers; 1 != 2, so call 2's lock stays set.
     */
    private var matchApiCallSeq = 0
    /**
     * Devices seen for the first time that are waiting for the next flush. While a call is in
     * flight this list keeps growing, and it is drained after the response.
     */
    private val pendingDevices = mutableListOf<BluetoothDeviceData>()

    /** 错误 Toast 防抖 */
    private var lastErrorToastTime = 0L

    /**
     * Set to null by stopScan, so setCallback must be called again before any restart.
     */
    private var callback: Callback? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    // ── 蓝牙组件 ────────────────────────────────────────────────────────────

    private var leScanner: BluetoothLeScanner? = null
    private var matchApiCaller: MatchApiCaller? = null
    private var startTime = 0L
    /**
     * Reposts itself every SIGNAL_CHECK_INTERVAL whether or not it ran the check. Only
     * removeCallbacks stops it.
     */
    private val signalLossRunnable = object : Runnable {
        override fun run() {
            if (isScanning && !isMatchApiCalling) {
                checkSignalLoss()
            }
            mainHandler.postDelayed(this, SIGNAL_CHECK_INTERVAL)
        }
    }

    private var matchApiTimeoutRunnable: Runnable? = null

    // ── 公开 API ────────────────────────────────────────────────────────────


    fun setCallback(cb: Callback) {
        this.callback = cb
    }

    /**
     * Returns a snapshot copy, so callers never see later additions or removals.
     */
    fun getCandidates(): List<MatchApiCaller.Candidate> = candidateMap.values.toList()

    fun getSelectedKeys(): Set<String> = selectedKeys.toSet()

    /**
     * Flips membership of the key. It does not check that the key exists in candidateMap.
     */
    fun toggleSelection(key: String) {
        if (selectedKeys.contains(key)) selectedKeys.remove(key) else selectedKeys.add(key)
    }

    fun hasSelection(): Boolean = selectedKeys.isNotEmpty()

    fun startScan() {
        // Stops early with a user message when there is no adapter or Bluetooth is off. In that
        // case no scanner, caller or timer is created.
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val adapter = bluetoothManager.adapter

        if (adapter == null) {
            callback?.onBluetoothUnavailable("当前设备不支持蓝牙功能")
            return
        }
        if (!adapter.isEnabled) {
            callback?.onBluetoothUnavailable("请先开启蓝牙后重试")
            return
        }

        leScanner = adapter.bluetoothLeScanner
        matchApiCaller = MatchApiCaller(formPage, matchapiCode)
        // Set before startBLEScan so the first scan falls inside the low-latency window.
        startTime = System.currentTimeMillis()
        startBLEScan()
        mainHandler.postDelayed(signalLossRunnable, SIGNAL_CHECK_INTERVAL)
        isScanning = true
    }

    fun stopScan() {
        // Cleared first so a pending timeout or response callback will not restart scanning or
        // schedule a new flush.
        isScanning = false
        cancelFlush()
        cancelMatchApiTimeout()
        mainHandler.removeCallbacks(signalLossRunnable)
        stopBLEScan()
        leScanner = null
        callback = null
        matchApiCaller = null
        // 保留 identifiedDevices 和 candidateMap（由外部调用 clearState 清除）
    }

    /**
     * Also drops selections and queued devices. Only this method clears the maps that stopScan
     * keeps.
     */
    fun clearState() {
        identifiedDevices.clear()
        candidateMap.clear()
        selectedKeys.clear()
        pendingDevices.clear()
    }

    // ── BLE 扫描 ────────────────────────────────────────────────────────────

    @SuppressLint("MissingPermission")
    private fun startBLEScan() {
        val mode = if (System.currentTimeMillis() - startTime < LOW_LATENCY_DURATION)
            ScanSettings.SCAN_MODE_LOW_LATENCY else ScanSettings.SCAN_MODE_BALANCED
        val settings = ScanSettings.Builder()
            .setScanMode(mode)
            .build()
        try {
            // A null filter list means every advertisement reaches bleScanCallback. Filtering
            // happens afterwards in the parsers.
            leScanner?.startScan(null, settings, bleScanCallback)
        } catch (e: Exception) {
            callback?.onScanError("启动蓝牙扫描失败: ${e.message}")
        }
    }

    @SuppressLint("MissingPermission")
    private fun stopBLEScan() {
        try {
            leScanner?.stopScan(bleScanCallback)
        } catch (e: Exception) {
            Log.w(TAG, "停止扫描异常: ${e.message}")
        }
    }

    private val bleScanCallback = object : ScanCallback() {
        @SuppressLint("MissingPermission")
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)

            // 1. 优先尝试解析 iBeacon 格式
            val beaconData = IBeaconParser.parse(result)

            // 2. 回退到通用 BLE MAC 解析
            val data = beaconData ?: BleDeviceParser.parse(result) ?: return
            // Uses the same key rule as flushPendingDevices and the response handler, so lookups
            // in identifiedDevices match.
            val id = data.deviceId.ifEmpty { data.mac }
            if (id.isEmpty()) return

            // A known device only gets its lastSeenTimestamp refreshed, which keeps it alive for
            // checkSignalLoss. It is not sent to matchapi again.
            if (identifiedDevices.containsKey(id)) {
                identifiedDevices[id]?.lastSeenTimestamp = System.currentTimeMillis()
                return
            }

            // Registered right away, so repeat advertisements are ignored even before matchapi
            // answers. A device removed by signal loss is queued again on its next sighting.
            identifiedDevices[id] = IdentifiedDevice(deviceData = data)
            pendingDevices.add(data)
            scheduleFlush()
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            callback?.onScanError("蓝牙扫描失败: $errorCode")
        }
    }

    // ── 批量去重 + matchapi ─────────────────────────────────────────────────

    private fun scheduleFlush() {
        // Allows at most one pending flush. Devices that arrive during a call wait for the
        // response to reschedule.
        if (flushRunnable != null || isMatchApiCalling) return
        flushRunnable = Runnable {
            // Cleared before flushing so the response handler can schedule the next flush.
            flushRunnable = null
            flushPendingDevices()
        }
        mainHandler.postDelayed(flushRunnable!!, BLE_FLUSH_DELAY)
    }

    private fun cancelFlush() {
        flushRunnable?.let { mainHandler.removeCallbacks(it) }
        flushRunnable = null
    }

    private fun scheduleMatchApiTimeout() {
        cancelMatchApiTimeout()
        // If no response arrives within 15 s, this releases the lock and restarts the scan. It
        // also reposts the signal-loss timer so a full interval passes before the next check.
        matchApiTimeoutRunnable = Runnable {
            if (isMatchApiCalling) {
                Log.w(TAG, "matchapi timeout, resetting lock")
                isMatchApiCalling = false
                if (isScanning) {
                    stopBLEScan()
                    startBLEScan()
                    mainHandler.removeCallbacks(signalLossRunnable)
                    mainHandler.postDelayed(signalLossRunnable, SIGNAL_CHECK_INTERVAL)
                }
            }
        }
        mainHandler.postDelayed(matchApiTimeoutRunnable!!, MATCHAPI_TIMEOUT)
    }

    private fun cancelMatchApiTimeout() {
        matchApiTimeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        matchApiTimeoutRunnable = null
    }

    @SuppressLint("MissingPermission")
    private fun flushPendingDevices() {
        // Sets the lock and takes a new sequence number before any network work, so overlapping
        // flushes cannot start.
        if (pendingDevices.isEmpty() || isMatchApiCalling) return
        isMatchApiCalling = true
        val callId = ++matchApiCallSeq

        // 批量去重：同一 deviceId/mac 只保留一个
        val deviceMap = mutableMapOf<String, MutableList<BluetoothDeviceData>>()
        // Groups the batch by deviceId or mac and keeps the first entry of each group.
        for (device in pendingDevices) {
            val key = device.deviceId.ifEmpty { device.mac }
            deviceMap.getOrPut(key) { mutableListOf() }.add(device)
        }
        val devices = deviceMap.values.map { it.first() }
        pendingDevices.clear()

        val rawList = mutableListOf<Map<String, String>>()
        // One device can contribute several raw maps, so rawList.size can exceed devices.size.
        devices.forEach { rawList.addAll(it.toRawList()) }

        Log.d(TAG, "flushPendingDevices: ${devices.size} devices, ${rawList.size} raws ${Gson().toJson(rawList)}")

        // 启动超时保护
        scheduleMatchApiTimeout()

        matchApiCaller?.call("bluetooth", rawList) { success, candidates ->
            mainHandler.post {
                if (callId == matchApiCallSeq) cancelMatchApiTimeout()
                if (success) {
                    // Empty result: the lock is released and waiting devices are rescheduled. The
                    // devices keep empty candidate lists, so signal loss later removes them
                    // without any callback.
                    if (candidates.isEmpty()) {
                        // 空候选：仅重置锁，不启动 BLE 扫描
                        if (callId == matchApiCallSeq) isMatchApiCalling = false
                        if (isScanning && pendingDevices.isNotEmpty()) {
                            scheduleFlush()
                        }
                        return@post
                    }
                    // 将新候选添加到全局映射
                    for (candidate in candidates) {
                        if (!candidateMap.containsKey(candidate.key)) {
                            candidateMap[candidate.key] = candidate
                            callback?.onCandidateAdded(candidate)
                        }
                    }
                    // 将候选关联到对应设备
                    for (device in devices) {
                        val id = device.deviceId.ifEmpty { device.mac }
                        identifiedDevices[id]?.run {
                            this.candidates.clear()
                            this.candidates.addAll(candidates)
                        }
                    }
                } else {
                    // API失败时防抖提示
                    val now = System.currentTimeMillis()
                    // Debounces the failure toast. Example: last toast at 1000 ms and now 5000 ms
                    // gives a 4000 ms gap, which is more than 3000, so the toast is shown. At 3500
                    // ms the gap is 2500, so it is suppressed.
                    if (now - lastErrorToastTime > ERROR_TOAST_INTERVAL) {
                        lastErrorToastTime = now
                        Toast.makeText(context, "识别失败", Toast.LENGTH_SHORT).show()
                    }
                }
                // Also releases the lock after a failure, so the pending queue is retried at the
                // next flush.
                if (callId == matchApiCallSeq) isMatchApiCalling = false
                // 继续处理等待中的设备
                if (isScanning && pendingDevices.isNotEmpty()) {
                    scheduleFlush()
                }
            }
        }
    }

    // ── 信号丢失检测 ────────────────────────────────────────────────────────

    private fun checkSignalLoss() {
        val now = System.currentTimeMillis()
        // filter builds a separate map, so removing entries from identifiedDevices inside the loop
        // is allowed. Example: last seen 31 s ago is more than 30 s, so the device is removed.
        val toRemove = identifiedDevices.filter { now - it.value.lastSeenTimestamp > SIGNAL_LOSS_TIMEOUT }

        for ((id, device) in toRemove) {
            identifiedDevices.remove(id)
            // 检查此设备的候选项是否被其他设备引用
            for (candidate in device.candidates) {
                var referencedElsewhere = false
                // The search runs after the device itself is removed, so only other live devices
                // count as references.
                for (other in identifiedDevices.values) {
                    if (other.candidates.any { it.key == candidate.key }) {
                        referencedElsewhere = true
                        break
                    }
                }
                if (!referencedElsewhere) {
                    // The key is removed from the selections too, so getSelectedKeys never returns
                    // a key whose candidate is gone.
                    candidateMap.remove(candidate.key)
                    selectedKeys.remove(candidate.key)
                    callback?.onCandidateRemoved(candidate.key)
                }
            }
        }
    }

}
