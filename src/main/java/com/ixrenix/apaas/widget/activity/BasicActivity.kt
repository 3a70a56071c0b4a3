/*
 * Base activity that picks a light or dark theme before creation and tracks itself in
 * ActivityRecord from onCreate until finish or onDestroy. It publishes itself through
 * ApplicationContext only between onResume and onPause. Subclasses get a load hook on each resume,
 * plus wrappers for TipDialog, a single tracked ProgressDialog and ActivityNavigation. It also
 * holds one-shot result callbacks, keyed by request code and run from onActivityResult.
 */
package com.ixrenix.apaas.widget.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.apaas.widget.ActivityNavigation
import com.ixrenix.apaas.widget.ActivityRecord
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.apaas.widget.theme.CustomAppTheme
import com.ixrenix.apaas.quarora_lib.R

open class BasicActivity : AppCompatActivity() {

    /**
     * The runtime class name, so each subclass gets its own ActivityRecord key, while two
     * instances of one subclass share it.
     */
    val TAG = javaClass.toString()

    // 防止在onResume开始数据被重复加载
    private var isFirstLoadData = true

    override fun onCreate(savedInstanceState: Bundle?) {
        val themeName = CustomAppTheme.getThemeSelection(this)
        // Reads the theme this activity declares in the manifest. If it declares none, the value
        // matches neither NoActionBar style.
        val activityInfo = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA)
        val baseTheme = activityInfo.themeResource
        val isBlueTheme = themeName == "primaryBlue"
        val isNoActivityTheme =
            baseTheme == R.style.AppTheme_NoActionBar || baseTheme == R.style.AppTheme_Dark_NoActionBar
        // For example, selection "primaryBlue" with manifest theme AppTheme_NoActionBar gives
        // AppTheme_Dark_NoActionBar, and any other selection with a manifest theme outside the
        // NoActionBar pair gives AppTheme.
        val style = if (isBlueTheme && isNoActivityTheme) {
            R.style.AppTheme_Dark_NoActionBar
        } else if (isBlueTheme) {
            R.style.AppTheme_Dark
        } else if (isNoActivityTheme) {
            R.style.AppTheme_NoActionBar
        } else R.style.AppTheme

        // Must run before super.onCreate so the window and inflated views use the chosen style.
        setTheme(style)
        super.onCreate(savedInstanceState)
        ActivityRecord.add(TAG, this)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        // Set before super.onResume and cleared in onPause, so the current activity is null while
        // none is resumed.
        ApplicationContext.setCurrentActivity(this)

        super.onResume()

        // Passes true only on the first resume of this instance, letting subclasses tell the
        // initial load from a reload.
        onResumeLoadData(isFirstLoadData)
        isFirstLoadData = false

    }

    override fun onPause() {
        super.onPause()
        ApplicationContext.setCurrentActivity(null)

    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Runs on every resource lookup. When the "app_font_setting" preference is false and the
     * system scale is not 1, it writes 1 into the shared configuration in place. When the
     * preference is true, which is also its default, the system scale stays.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        val isDefaultFont = SPUtils.getBoolean(this, "default", "app_font_setting", true)
        if (!isDefaultFont && res.configuration.fontScale != 1f) {//非默认值
            val newConfig = res.configuration
            newConfig.fontScale = 1f//恢复默认字体缩放
            res.updateConfiguration(newConfig, res.displayMetrics)
        }
        return res
    }


    open fun onResumeLoadData(isFirst: Boolean) {

    }

    override fun onDestroy() {
        super.onDestroy()

        // finish() already removes the record; this covers activities the system destroys without
        // finish being called.
        ActivityRecord.remove(TAG, this)
    }

    @JvmOverloads
    fun showError(
        content: String,
        clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null
    ) {
        TipDialog.showError(this, content, clickedHandler)
    }

    @JvmOverloads
    fun showInfo(
        content: String,
        clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null
    ) {
        TipDialog.showInfo(this, content, clickedHandler)
    }

    @JvmOverloads
    fun showInfo(
        content: String,
        title: String,
        clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null
    ) {
        TipDialog.showInfo(this, content, title, clickedHandler)
    }

    fun showAsk(
        content: String,
        clickedHandler: ((TipDialog.ButtonType) -> Unit)?
    ) {
        TipDialog.showAsk(this, content, clickedHandler)
    }

    fun showAsk(
        content: String,
        title: String,
        clickedHandler: ((TipDialog.ButtonType) -> Unit)?
    ) {
        TipDialog.showAsk(this, content, title, clickedHandler)
    }

    @JvmOverloads
    fun showTip(
        title: String,
        content: String,
        positiveText: String = "确定",
        negativeText: String? = null,
        neutralText: String? = null,
        clickedHandler: ((TipDialog.ButtonType) -> Unit)? = null
    ) {
        TipDialog.showTip(this, title, content, positiveText, negativeText, neutralText, clickedHandler)
    }

    var progressDialog: ProgressDialog? = null

    @JvmOverloads
    fun openProgress(tip: String, cancelHandler: (() -> Int)? = null) {
        // Closes any previous dialog first, so only one progress dialog is tracked and none is
        // left unreachable.
        progressDialog?.closeProgress()
        progressDialog = ProgressDialog(this, tip, cancelHandler)
    }

    @JvmOverloads
    fun openProgress(tip: String, btn_title: String, externalHandler: (() -> Int)? = null,
                     cancelHandler: (() -> Int)? = null) {
        progressDialog?.closeProgress()
        progressDialog = ProgressDialog(this, tip, btn_title, externalHandler, cancelHandler)
    }

    fun closeProgress() {
        progressDialog?.closeProgress()
        progressDialog = null
    }

    fun modifyProgressContent(content: String) {
        // Does nothing when no progress dialog is open.
        progressDialog?.modifyContent(content)
    }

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
        // Dialogs are closed before finishing, so none stays attached to a finishing window.
        closeDialog()

        ActivityRecord.remove(TAG, this)
        super.finish()
    }

    /**
     * 关闭当前Activity本身的Dialog，尽量不要在Dialog由其他的Activity调用的时候调用
     */
    open fun closeDialog() {
        // 关闭Dialog
        ProgressDialog.Continue.forceClose(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes every permission result to the shared helper, which the method name says also
        // resets its pending state.
        PermissionRequestUtil.handlePermissionResultsAndReset(requestCode, permissions, grantResults)
    }

    /**
     * Holds one callback per request code; registering the same code again replaces the earlier
     * callback.
     */
    private val resultCallback = mutableMapOf<Int, (Int, Intent?) -> Unit>()

    fun addResultCallback(code: Int, callback: (resultCode: Int, Intent?) -> Unit) {
        resultCallback[code] = callback
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The callback is removed even if it throws, so each registration fires at most once. Its
        // exceptions are printed and never reach the framework.
        resultCallback[requestCode]?.let {
            try {
                it(resultCode, data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            resultCallback.remove(requestCode)
        }
    }
}
