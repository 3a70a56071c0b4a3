/*
 * Connects an iData PDA scanner to the page callback system. registerSelf logs the device details
 * and adds an instance as an external action only when the manufacturer matches. register creates
 * the scanner interface and attaches the listener. Each non-empty scan is sent to the page on the
 * main thread. unRegister detaches the listener and drops the interface.
 */
package com.ixrenix.quarora.external

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IScanListener
import android.util.Log
import com.example.iscandemo.iScanInterface
import com.ixrenix.apaas.engine.bizuiengine.external.PageListenerRegister
import com.ixrenix.apaas.flylog.utils.DeviceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class IDataScanPdaAction: PageListenerRegister.ExternalAction {
    companion object {
        const val ACTION_CODE = "IDataScanPdaAction"
        private const val MANUFACTURER = "iData"
        fun registerSelf() {
            val msg ="device ${DeviceInfo.manufacturer},${DeviceInfo.deviceVer},${DeviceInfo.rom}"
            Log.d(ACTION_CODE, msg)
            if(DeviceInfo.manufacturer == MANUFACTURER) {
                PageListenerRegister.registerExternalActions(ACTION_CODE, IDataScanPdaAction())
            }
        }
    }

    /**
     * Volatile, so hasRegister sees the latest value written by register or unRegister from
     * another thread.
     */
    @Volatile
    private var isRegistered: Boolean = false
    private var miScanInterface: iScanInterface? = null
    override val name: String
        get() = "盈达扫描"
    override fun hasRegister(): Boolean {
        return isRegistered
    }

    /**
     * unRegister needs an earlier register, because it dereferences miScanInterface with !! and
     * throws if register has not run.
     */
    override fun register(activity: Activity) {
        Log.d(ACTION_CODE, "call register")
        isRegistered = true
        miScanInterface =  iScanInterface(activity)
        miScanInterface!!.registerScan(miScanListener);
    }

    override fun unRegister(activity: Activity?) {
        Log.d(ACTION_CODE, "call unRegister")
        isRegistered = false
        miScanInterface!!.unregisterScan(miScanListener)
        miScanInterface = null
    }

    /**
     * Ignores null or empty scans. The same result map is sent under both "iscan" and "params".
     */
    private val miScanListener  = IScanListener() { data, _, _, _, _ ->
        if (data != null && data.isNotEmpty()) {
            Log.d(ACTION_CODE, "listener data = " + data)
            val map = mapOf("iscanResult" to data)
            // Switches to the main dispatcher, so the page callback runs on the UI thread.
            GlobalScope.launch(Dispatchers.Main) {
                PageListenerRegister.callbackToPage(ACTION_CODE, mapOf("iscan" to map, "params" to map))
            }
        }
    }

    private inner class ScannerResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            Log.e(ACTION_CODE, "intent.getAction()-->" + intent.action)
            // Handles only the scan-result action and forwards the raw string, not the map used by
            // the listener.
            if(intent.action == RES_ACTION){
                val capturedata = intent.getStringExtra(RES_LABEL)
                if(capturedata != null) {
                    Log.e(ACTION_CODE, "broadcast recv = " + capturedata)
                    PageListenerRegister.callbackToPage(ACTION_CODE, capturedata)
                }
            }
        }
    }

    private val RES_ACTION = "android.intent.action.SCANRESULT"
    private val RES_LABEL = "value"
    var scanReceiver:BroadcastReceiver? = null
    private fun registerBroadcast(activity:Activity) {
        val filter = IntentFilter()
        filter.addAction(RES_ACTION)
        scanReceiver = ScannerResultReceiver()
        activity.registerReceiver(scanReceiver, filter)
    }
}
