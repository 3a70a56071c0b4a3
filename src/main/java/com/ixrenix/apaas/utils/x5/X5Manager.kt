package com.ixrenix.apaas.utils.x5

import android.util.Log
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.SPUtils

fun WebView.isNeedRebootApp(): Boolean{
    // 已记录X5状态但当前未加载X5内核时需要重启
    return SPUtils.getBoolean(ApplicationContext.context, "X5Manager", "X5_STATE", false) && !QbSdk.isX5Core()
}

fun WebView.isUseX5(): Boolean{
    Log.d("X5Manager", "是否使用X5内核：${x5WebViewExtension != null}")
    // 判断是否使用X5内核
    return x5WebViewExtension != null
}
