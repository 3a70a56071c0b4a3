/*
 * Base ComponentActivity that registers itself with ActivityRecord from onCreate until finish or
 * onDestroy, and marks itself as ApplicationContext's current activity between onResume and
 * onPause. Dialog and navigation calls are thin wrappers that pass this activity to TipDialog,
 * ProgressDialog and ActivityNavigation. It keeps one progress dialog reference, which each
 * openProgress replaces and closeProgress clears. onActivityResult sends each result to a callback
 * registered by request code, and each callback is used only once.
 */
package com.ixrenix.apaas.widget.activity

import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.apaas.widget.ActivityNavigation
import com.ixrenix.apaas.widget.ActivityRecord
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

/**
 * 应用主Activity类，基类中有Dialog处理，和Activity跳转方式处理。
 */
open class BasicActivityForCompose : ComponentActivity() {

    /**
     * The runtime class rendered as a string, used as the ActivityRecord key in onCreate,
     * onDestroy and finish, so every instance of the same subclass uses the same key.
     */
    val TAG = javaClass.toString()
    /**
     * Holds at most one dialog at a time, because both openProgress overloads close the current
     * one before replacing it.
     */
    private var progressDialog: ProgressDialog? = null

    fun getProgressDialog(): ProgressDialog? {
        return this.progressDialog
    }

    fun setProgressDialog(progressDialog: ProgressDialog?) {
        this.progressDialog = progressDialog
    }

    /**
     * Stays true until the first onResume has run the hook, so onResumeLoadData gets true exactly
     * once per instance and false on every later resume.
     */
    private var isFirstLoadData = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityRecord.add(TAG, this)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        // Set before super.onResume and the load hook, so code running in onResumeLoadData already
        // sees this activity as current.
        ApplicationContext.setCurrentActivity(this)
        super.onResume()
        onResumeLoadData(isFirstLoadData)
        isFirstLoadData = false
    }

    override fun onPause() {
        super.onPause()
        // Cleared on every pause, so while no activity is resumed the current activity is null.
        ApplicationContext.setCurrentActivity(null)
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * 防止部分用户手机字体被改变，导致页面字体比例不对
     *
     */
    override fun getResources(): Resources {
        val res: Resources = super.getResources()
        // Only applies when the "app_font_setting" preference in "default" is false (it defaults
        // to true) and the scale differs from 1; a system scale of 1.3 is reset to 1.0. The check
        // runs on every getResources call.
        if (!SPUtils.getBoolean(this, "default", "app_font_setting", true) && res.configuration.fontScale != 1.0f) {
            // The configuration object is changed in place and then pushed back with
            // updateConfiguration.
            val newConfig: Configuration = res.configuration
            newConfig.fontScale = 1.0f
            res.updateConfiguration(newConfig, res.displayMetrics)
        }
        return res
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityRecord.remove(TAG, this)
    }

    /**
     * 错误软提示
     */
    @JvmOverloads
    fun showError(content: String, clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null) {
        TipDialog.showError(this, content, clickedHandler)
    }

    /**
     * 普通信息软提示
     */
    @JvmOverloads
    fun showInfo(content: String, clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null) {
        TipDialog.showInfo(this, content, clickedHandler)
    }

    @JvmOverloads
    fun showInfo(content: String, title: String, clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null) {
        TipDialog.showInfo(this, content, title, clickedHandler)
    }

    /**
     * 询问软提示
     */
    fun showAsk(content: String, clickedHandler: ((TipDialog.ButtonType) -> Unit)?) {
        TipDialog.showAsk(this, content, clickedHandler)
    }

    fun showAsk(content: String, title: String, clickedHandler: ((TipDialog.ButtonType) -> Unit)?) {
        TipDialog.showAsk(this, content, title, clickedHandler)
    }

    /**
     * 配置式显示对话框
     */
    @JvmOverloads
    fun showTip(
        title: String,
        content: String,
        positiveText: String = "确定",
        negativeText: String? = null,
        neutralText: String? = null,
        clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null
    ) {
        TipDialog.showTip(
            this,
            title,
            content,
            positiveText,
            negativeText,
            neutralText,
            clickedHandler
        )
    }

    @JvmOverloads
    fun openProgress(tip: String, cancelHandler: (() -> Int)? = null) {
        // Any open dialog is closed first, so a second call never leaves an earlier dialog showing
        // without a reference to it.
        progressDialog?.closeProgress()

        progressDialog = ProgressDialog(this, tip, cancelHandler)
    }

    @JvmOverloads
    fun openProgress(
        tip: String,
        btn_title: String,
        externalHandler: (() -> Int)? = null,
        cancelHandler: (() -> Int)? = null
    ) {
        progressDialog?.closeProgress()

        progressDialog = ProgressDialog(this, tip, btn_title, externalHandler, cancelHandler)
    }

    fun closeProgress() {
        progressDialog?.closeProgress()
        // Set to null so that later modifyProgressContent calls do nothing until openProgress runs
        // again.
        progressDialog = null
    }

    fun modifyProgressContent(content: String) {
        progressDialog?.modifyContent(content)
    }

    /**
     * 页面跳转
     */
    fun startActivity(clazz: Class<*>) {
        ActivityNavigation.startActivity(this, clazz)
    }

    fun finishToActivity(activityName: String): Boolean {
        return ActivityNavigation.finishToActivity(activityName)
    }

    fun finishActivityCount(count: Int): Boolean {
        return ActivityNavigation.finishActivityCount(count)
    }


    fun finishActivity() {
        finish()
    }

    fun finish(isClose: Boolean = true) {
        finish()
    }

    override fun finish() {
        // The dialog is closed and the record removed before super.finish; onDestroy removes the
        // record again later.
        closeDialog()
        ActivityRecord.remove(TAG, this)
        super.finish()
    }

    /**
     * 尝试关闭进度对话框.
     *
     */
    open fun closeDialog() {
        ProgressDialog.Continue.forceClose(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded after the framework handling, so the shared utility handles the result and
        // resets its request state.
        PermissionRequestUtil.handlePermissionResultsAndReset(
            requestCode,
            permissions,
            grantResults
        )
    }

    /**
     * Maps a request code to its callback; registering the same code twice keeps only the newer
     * callback.
     */
    private val resultCallback = mutableMapOf<Int, (Int, Intent?) -> Unit>()
    fun addResultCallback(code: Int, callback: (Int, Intent?) -> Unit) {
        resultCallback[code] = callback
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val callFun = resultCallback[requestCode]
        if (callFun != null) {
            try {
                // An exception from the callback is printed and not thrown again, so the callback
                // is still removed below.
                callFun(resultCode, data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Removed after the call, so a later result with the same code is ignored unless a
            // callback is registered again. Codes with no entry are ignored as well.
            resultCallback.remove(requestCode)
        }
    }

    /**
     * Empty hook called on every resume; subclasses override it to load data, using isFirst to
     * tell the first display from later returns.
     */
    open fun onResumeLoadData(isFirst: Boolean) {

    }

}
