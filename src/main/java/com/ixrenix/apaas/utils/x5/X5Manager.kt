package com.ixrenix.apaas.utils.x5

import android.content.Context
import android.util.Log
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.SPUtils
import java.util.concurrent.CopyOnWriteArrayList

fun WebView.isNeedRebootApp(): Boolean{
    // 已记录X5状态但当前未加载X5内核时需要重启
    return SPUtils.getBoolean(ApplicationContext.context, "X5Manager", "X5_STATE", false) && !QbSdk.isX5Core()
}

fun WebView.isUseX5(): Boolean{
    Log.d("X5Manager", "是否使用X5内核：${x5WebViewExtension != null}")
    // 判断是否使用X5内核
    return x5WebViewExtension != null
}

/**
 * Starts the X5 core and tells the registered callbacks how its download and install go. Whether
 * the X5 core was in use is kept under "X5Manager"/"X5_STATE" (see isNeedRebootApp).
 */
object X5Manager {
    private val listeners = CopyOnWriteArrayList<CoreDownloadCallback>()
    @Volatile
    private var started = false

    fun addListener(listener: CoreDownloadCallback) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: CoreDownloadCallback) {
        listeners.remove(listener)
    }

    fun startX5Directly(context: Context) {
        if (started) return
        started = true
        QbSdk.setTbsListener(object : TbsListener {
            override fun onDownloadFinish(code: Int) {
                listeners.forEach { it.onDownloadFinish(code == 100) }
            }

            override fun onInstallFinish(code: Int) {
                listeners.forEach { it.onInstallFinish(code == 200) }
            }

            override fun onDownloadProgress(progress: Int) {
                listeners.forEach { it.onDownloadProgress(progress) }
            }
        })
        QbSdk.initX5Environment(context.applicationContext, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {}

            override fun onViewInitFinished(isX5: Boolean) {
                Log.d("X5Manager", "X5内核初始化完成：$isX5")
                SPUtils.putBoolean(context.applicationContext, "X5Manager", "X5_STATE", isX5)
            }
        })
    }

    /** Starts the core for this web view when it is not running on X5 yet. */
    fun webViewInitialIfNeed(webView: WebView) {
        if (!QbSdk.isX5Core()) startX5Directly(webView.context)
    }
}
