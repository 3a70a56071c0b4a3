package com.ixrenix.smart.engine.web.api

import android.app.Activity

import com.ixrenix.smart.engine.web.bridge.CallBack

/**
 * Page-level actions reached from web code. Map parameters may carry null values, except
 * setTextToSpeach. openFile, operation and setTextToSpeach report their result through CallBack.
 */
interface ControllerCallback {
    fun callPageEvent(params: Map<String, Any?>)
    fun exitPage()
    fun getWebInitParams(): Map<String, Any?>
    fun linkToMiniProgram(params: Map<String, Any?>)
    fun linkToModule(map: Map<String, Any?>)
    fun linkToPage(map: Map<String, Any?>)
    fun openFile(params: Map<String, Any?>, complete: CallBack)
    fun operation(params: Map<String, Any?>, complete: CallBack)
    fun sendLog(content: Map<String, Any?>)
    fun setNavigationBarReturnButton(returnByJs: Boolean)
    fun setNavigationBarRightButton(params: Map<String, Any?>)
    fun setNavigationBarTitle(title: String, activity: Activity)
    fun setTextToSpeach(map: Map<String, Any>, complete: CallBack)
    fun setViewAppearAction()
    fun shareMessage(params: Map<String, Any?>)
    fun showingWebviewPage(map: Map<String, Any?>)
    fun stopTextToSpeach()

}
