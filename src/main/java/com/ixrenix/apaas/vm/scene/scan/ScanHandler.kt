/*
 * Runs a scan action for a form page: it opens a scanner, writes each scanned code into the page
 * variable __scan_result and fires the configured handler event. exceHandler checks the
 * configuration and then picks one of four strategies: mixed, Bluetooth, NFC or camera. Each
 * strategy creates an AsyncActionResult and returns it at once, while the scan carries on. Each
 * strategy also creates a notified flag that its callbacks share, so only the first callback to
 * finish the action calls nofityResult on that result. When matchapi is set, a runner registered
 * on ScanCaptureResult checks scanned text through MatchApiCaller and writes a JSON summary
 * instead. Bluetooth scans go through a runtime permission check before the scan page opens.
 */
package com.ixrenix.apaas.vm.scene.scan

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Build
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.zxing.extra.BluetoothDelegateHolder
import com.google.zxing.extra.ScanCaptureResult
import com.google.zxing.extra.ScanCaptureResultDelegate
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.widget.showException
import com.ixrenix.scancode.ScanCode
import java.util.concurrent.atomic.AtomicBoolean

class ScanHandler: ActionHandler() {

    /**
     * The first matching branch of the when wins. isMixedMode is checked before hasBluetooth, and
     * hasBluetooth before hasNfc. A bean with none of these opens the plain camera scanner.
     */
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // The cast throws ClassCastException if this handler receives any other bean type.
        val scanBean = actionBean as ScanBean

        // This rejects a Bluetooth bean whose scansource has exactly one distinct value when no
        // matchapi is configured, and returns an ERROR result without opening any scanner.
        if (scanBean.hasBluetooth && scanBean.scansource.distinct().size == 1 && scanBean.matchapi.isEmpty()) {
            showException(activity, Exception("ibeacon扫描需要配置matchapi接口"))
            return ActionResult(ActionResult.Type.ERROR)
        }

        return when {
            scanBean.isMixedMode() -> executeMixedScan(activity, formPage, scanBean)
            scanBean.hasBluetooth -> executeBluetoothScan(activity, formPage, scanBean)
            scanBean.hasNfc -> executeNfcScan(activity, formPage, scanBean)
            else -> executeCameraScan(activity, formPage, scanBean)
        }
    }

    /**
     * 摄像头扫码处理策略
     *
     * 配置了 matchapi 时注册 matchapi 处理器，由 SDK 回调异步执行校验。
     */
    private fun executeCameraScan(activity: Activity, formPage: FormPage2, scanBean: ScanBean): ActionResult {
        // Both handleScanResult and onScanComplete may try to finish the action. The shared
        // notified flag lets only the first of them notify asyncResult.
        val asyncResult = AsyncActionResult()
        val notified = AtomicBoolean(false)

        // 注册 matchapi 处理器
        if (scanBean.matchapi.isNotEmpty()) {
            // The runner passes !scanBean.continuous as the continuous argument, so a successful
            // match finishes the action only in non-continuous mode. The runner ignores the
            // sourceType it receives, so the call uses the "camera" default.
            ScanCaptureResult.setMatchApiRunner(object : ScanCaptureResult.ScanMatchApiRunner {
                override fun runMatchApi(scanText: String, sourceType: String) {
                    callCameraMatchApi(activity, formPage, scanBean, scanText, asyncResult, notified, !scanBean.continuous)
                }
            })
        }

        // The third argument is "1" when forbidAlbumScan is set and "0" otherwise.
        ScanCode.open(
            activity as Context,
            "1",
            if (scanBean.forbidAlbumScan) "1" else "0",
            object : ScanCaptureResultDelegate {
                override fun handleScanResult(rawResult: String?): MutableList<String> {
                    val code = rawResult ?: ""
                    // A null or empty result writes nothing, fires no event and returns an empty
                    // list.
                    if (code.isEmpty()) return mutableListOf()

                    // 直接写入结果
                    writeScanResult(formPage, code)
                    executeHandlerEvent(formPage, scanBean)

                    // 非持续：立即结束
                    if (!scanBean.continuous && notified.compareAndSet(false, true)) {
                        asyncResult.nofityResult(true)
                    }

                    return mutableListOf()
                }

                override fun isContinueScan(): Boolean {
                    // 持续模式返回 true，非持续模式返回 false 结束扫码
                    return scanBean.continuous
                }

                override fun onScanComplete() {
                    // 扫码页关闭回调：结束 actionResult
                    if (notified.compareAndSet(false, true)) {
                        asyncResult.nofityResult(true)
                    }
                }
            }
        )

        return asyncResult
    }

    /**
     * matchapi 即时校验：
     * 扫码后异步调用 matchapi，调用期间 matchApiInProgress 置 true，返回后置 false。
     * 匹配成功时直接写入 __scan_result 变量并触发事件。
     *
     * @param continuous 匹配成功后是否结束 actionResult
     */
    private fun callCameraMatchApi(
        activity: Activity,
        formPage: FormPage2,
        scanBean: ScanBean,
        scanText: String,
        asyncResult: AsyncActionResult,
        notified: AtomicBoolean,
        continuous: Boolean = true,
        sourceType: String = "camera"
    ) {
        // The in-progress flag is set before the asynchronous call. It is cleared on the main
        // thread when the response arrives.
        ScanCaptureResult.setMatchApiInProgress(true)
        val caller = MatchApiCaller(formPage, scanBean.matchapi)
        // Only the "nfc" source uses the NFC raw builder; every other sourceType, including the
        // "camera" default, uses the camera builder.
        val raw = if (sourceType == "nfc") {
            MatchApiCaller.buildNfcRaw(scanText)
        } else {
            MatchApiCaller.buildCameraRaw(scanText)
        }
        caller.call(sourceType, raw) { success, items ->
            Dispatcher.main {
                // If the action has already been finished, the response is dropped here. In that
                // case the in-progress flag is not reset.
                if (notified.get()) return@main
                ScanCaptureResult.setMatchApiInProgress(false)

                if (success && items.isNotEmpty()) {
                    // Only the first returned item is used, even when several match.
                    val bestItem = items.first()
                    // For example, a camera scan produces
                    // {"source":"camera","key":…,"text":…,"raw":scanText}. This JSON string
                    // replaces whatever __scan_result held.
                    val resultJson = Gson().toJson(mapOf(
                        "source" to sourceType,
                        "key" to bestItem.key,
                        "text" to bestItem.text,
                        "raw" to scanText
                    ))
                    writeScanResult(formPage, resultJson)
                    executeHandlerEvent(formPage, scanBean)

                    if (continuous && notified.compareAndSet(false, true)) {
                        asyncResult.nofityResult(true)
                    }
                    // 蒙版反馈
                    ScanCaptureResult.getScanTipCallback()?.showScanTip(bestItem.key, bestItem.text, "", 0)
                } else if (success) {
                    // 无数据：蒙版错误提示
                    ScanCaptureResult.getScanTipCallback()?.showScanTip(scanText, "", scanBean.nomatchtip.ifBlank { "无效码" }, 2)
                } else {
                    // 校验失败：蒙版错误提示
                    ScanCaptureResult.getScanTipCallback()?.showScanTip(scanText, "", "识别失败", 2)
                }
            }
        }
    }

    /**
     * 纯蓝牙扫描策略
     */
    private fun executeBluetoothScan(activity: Activity, formPage: FormPage2, scanBean: ScanBean): ActionResult {
        val asyncResult = AsyncActionResult()
        val notified = AtomicBoolean(false)
        // Only the permissions not yet granted are requested. If all are granted, the scan page
        // opens straight away.
        val needBlePerms = getBluetoothPermissions()
        val missingPerms = needBlePerms.filter {
            ContextCompat.checkSelfPermission(activity as Context, it) != PackageManager.PERMISSION_GRANTED
        }

        if (missingPerms.isEmpty()) {
            launchScanPage(activity, formPage, scanBean, asyncResult, notified)
        } else {
            requestBluetoothPermissions(activity, formPage, scanBean, asyncResult, missingPerms.toTypedArray(), notified)
        }

        return asyncResult
    }

    /**
     * NFC 扫描策略
     */
    private fun executeNfcScan(activity: Activity, formPage: FormPage2, scanBean: ScanBean): ActionResult {
        // getDefaultAdapter returns null on devices that have no NFC hardware.
        val nfcAdapter = NfcAdapter.getDefaultAdapter(activity as Context)
        val asyncResult = AsyncActionResult()
        val notified = AtomicBoolean(false)

        // 注册 matchapi 处理器
        if (scanBean.matchapi.isNotEmpty()) {
            ScanCaptureResult.setMatchApiRunner(object : ScanCaptureResult.ScanMatchApiRunner {
                override fun runMatchApi(scanText: String, sourceType: String) {
                    callCameraMatchApi(activity, formPage, scanBean, scanText, asyncResult, notified, !scanBean.continuous, sourceType)
                }
            })
        }

        // The runner is already registered before this check. On a device without NFC, the action
        // ends with false, posted to the main thread together with the toast.
        if (nfcAdapter == null) {
            Dispatcher.main {
                Toast.makeText(activity as Context, "当前设备不支持 NFC 功能", Toast.LENGTH_LONG).show()
                asyncResult.nofityResult(false)
            }
            return asyncResult
        }

        launchScanPage(activity, formPage, scanBean, asyncResult, notified)

        return asyncResult
    }

    /**
     * 混合扫描策略
     */
    private fun executeMixedScan(activity: Activity, formPage: FormPage2, scanBean: ScanBean): ActionResult {
        val asyncResult = AsyncActionResult()
        val notified = AtomicBoolean(false)

        // 注册 matchapi 处理器
        if (scanBean.matchapi.isNotEmpty()) {
            ScanCaptureResult.setMatchApiRunner(object : ScanCaptureResult.ScanMatchApiRunner {
                override fun runMatchApi(scanText: String, sourceType: String) {
                    callCameraMatchApi(activity, formPage, scanBean, scanText, asyncResult, notified, !scanBean.continuous, sourceType)
                }
            })
        }

        // A mixed scan that includes Bluetooth goes through the same permission gate as a pure
        // Bluetooth scan; without Bluetooth it opens directly.
        if (scanBean.hasBluetooth) {
            val needBlePerms = getBluetoothPermissions()
            val missingPerms = needBlePerms.filter {
                ContextCompat.checkSelfPermission(activity as Context, it) != PackageManager.PERMISSION_GRANTED
            }
            if (missingPerms.isEmpty()) {
                launchScanPage(activity, formPage, scanBean, asyncResult, notified)
            } else {
                requestBluetoothPermissions(activity, formPage, scanBean, asyncResult, missingPerms.toTypedArray(), notified)
            }
        } else {
            launchScanPage(activity, formPage, scanBean, asyncResult, notified)
        }

        return asyncResult
    }

    /**
     * This is shared by the Bluetooth, NFC and mixed strategies, and may also be reached from the
     * permission callback. Unlike the camera path, it finishes the action only when the scan page
     * closes.
     */
    private fun launchScanPage(
        activity: Activity,
        formPage: FormPage2,
        scanBean: ScanBean,
        asyncResult: AsyncActionResult,
        notified: AtomicBoolean
    ) {
        // 纯ibeacon模式（hasBluetooth + matchapi）保留全部扫描源；否则去除 bluetooth，为空时默认 camera
        val effectiveScanSources = if (scanBean.hasBluetooth && scanBean.matchapi.isNotEmpty()) {
            scanBean.scansource
        } else {
            val nonBtSources = scanBean.scansource.filter { it != "bluetooth" }
            if (nonBtSources.isEmpty()) listOf("camera") else nonBtSources
        }

        // 纯ibeacon模式时注册蓝牙回调
        if (scanBean.hasBluetooth && scanBean.matchapi.isNotEmpty()) {
            // The delegate is stored in BluetoothDelegateHolder for the scan page and removed in
            // onScanComplete.
            val bluetoothDelegate = BluetoothScanDelegateImpl(
                context = activity as Context,
                formPage = formPage,
                matchapiCode = scanBean.matchapi,
                isMultiSelect = scanBean.multiselect,
                ibeaconUuids = scanBean.ibeaconuuids
            )
            BluetoothDelegateHolder.setDelegate(bluetoothDelegate)
        }

        // The Bluetooth flag is true only in the iBeacon case. The multi-source flag is true when
        // the effective sources have more than one distinct entry, so ["camera","nfc"] gives true
        // and ["camera","camera"] gives false.
        ScanCode.open(
            activity as Context,
            "1",
            if (scanBean.forbidAlbumScan) "1" else "0",
            scanBean.hasBluetooth && scanBean.matchapi.isNotEmpty(),
            effectiveScanSources.distinct().size > 1,
            scanBean.multiselect,
            effectiveScanSources,
            object : ScanCaptureResultDelegate {
                override fun handleScanResult(rawResult: String?): MutableList<String> {
                    val code = rawResult ?: ""
                    // Results here never notify asyncResult, even in non-continuous mode. Only
                    // onScanComplete finishes the action.
                    if (code.isNotEmpty()) {
                        writeScanResult(formPage, code)
                        executeHandlerEvent(formPage, scanBean)
                    }
                    return mutableListOf()
                }

                override fun isContinueScan(): Boolean = scanBean.continuous

                override fun onScanComplete() {
                    // The delegate is cleared on every close, including scans that never
                    // registered one.
                    BluetoothDelegateHolder.cleanDelegate()
                    // 扫码页关闭回调：结束 actionResult
                    if (notified.compareAndSet(false, true)) {
                        asyncResult.nofityResult(true)
                    }
                }
            }
        )
    }

    /**
     * The writeVM lambda updates an existing __scan_result in place and returns null. When no such
     * variable exists, it returns a new MemoryVM holding the code.
     */
    private fun writeScanResult(formPage: FormPage2, code: String) {
        formPage.dataVMSet.writeVM { vmSet ->
            val existing = vmSet.firstMemoryVM("__scan_result")
            if (existing != null) {
                existing.updateValue(code)
                null
            } else {
                MemoryVM("__scan_result", code)
            }
        }
    }

    /**
     * When no handler is configured, nothing runs. The event gets a fresh EventContext that
     * carries only handlerID, not the action's original context.
     */
    private fun executeHandlerEvent(formPage: FormPage2, scanBean: ScanBean) {
        if (scanBean.handler.isNotEmpty()) {
            val handlerEC = EventContext().apply { handlerID = scanBean.handler }
            formPage.executeEvent(handlerEC, null)
        }
    }

    /**
     * 获取蓝牙扫描所需的全部权限
     * Android 12+ 使用 BLUETOOTH_SCAN + BLUETOOTH_CONNECT
     * Android 12 以下使用 ACCESS_FINE_LOCATION + ACCESS_COARSE_LOCATION
     */
    private fun getBluetoothPermissions(): List<String> {
        val perms = mutableListOf<String>()
        // Build.VERSION_CODES.S is API 31. From that level the Bluetooth runtime permissions are
        // requested; below it, the two location permissions are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            perms.add(Manifest.permission.BLUETOOTH_SCAN)
            perms.add(Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            perms.add(Manifest.permission.ACCESS_FINE_LOCATION)
            perms.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        return perms
    }

    private fun requestBluetoothPermissions(
        activity: Activity,
        formPage: FormPage2,
        scanBean: ScanBean,
        asyncResult: AsyncActionResult,
        permissions: Array<out String>,
        notified: AtomicBoolean
    ) {
        // The request code links the callback registered here to the request that
        // ensurePermissionGranted starts afterwards. The callback must be registered first.
        val requestCode = PermissionRequestUtil.getRequestCode()
        PermissionRequestUtil.addRequestPermission(
            requestCode,
            ArrayList<String>(permissions.asList())
        ) { granted, _ ->
            if (granted) {
                // When permission is granted, the scan page opens with the same asyncResult and
                // notified flag that the caller already returned.
                launchScanPage(activity, formPage, scanBean, asyncResult, notified)
            } else {
                Dispatcher.main {
                    Toast.makeText(
                        activity as Context,
                        "需要蓝牙权限才能扫描设备，请在系统设置中开启蓝牙权限后重试",
                        Toast.LENGTH_LONG
                    ).show()
                    // When permission is denied, the action ends with false on the main thread
                    // without opening any scanner.
                    asyncResult.nofityResult(false)
                }
            }
            true
        }
        PermissionRequestUtil.ensurePermissionGranted(requestCode, activity)
    }

}
