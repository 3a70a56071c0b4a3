/*
 * An X5 WebChromeClient that shows a loading dialog while a page loads and handles microphone
 * requests, JS alerts, geolocation prompts, file choosing and full-screen custom views. The isOpen
 * flag makes sure the shared ProgressDialog.Continue is opened once per load and closed once.
 * destroy closes the dialog if it is still showing. showCustomView attaches a full-screen view to
 * the activity's decor, hides the system bars and forces landscape, and hideCustomView undoes this
 * and notifies the stored callback. onPermissionRequest and onShowFileChooser cast the context
 * straight to Activity, so the client must be built with an Activity context.
 */
package com.ixrenix.apaas.widget.view.ultraweb

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.PermissionRequest
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UltraWebChromeClient(private var context: Context) : WebChromeClient() {

    companion object {
        /**
         * Delay passed to the progress close once a page reaches 100.
         */
        private const val CLOSE_DELAY_MS = 500L
    }

    /**
     * Whether this client has opened the progress dialog and not yet closed it.
     */
    private var isOpen = false

    private val REQUEST_CODE_LOLIPOP = 1

    override fun openFileChooser(uploadFile: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
        super.openFileChooser(uploadFile, acceptType, capture)
    }

    override fun onProgressChanged(webView: WebView?, newProgress: Int) {
        super.onProgressChanged(webView, newProgress)
        // For progress values 10, 40, 80 and 100, the dialog opens at 10 and closes at 100 after
        // the delay; a 100 with no earlier open does nothing.
        if (newProgress < 100) {
            if (!isOpen) {
                Log.d("UWTest", "open progress")
                // isOpen is set even when no Activity is found in the wrapper chain, so the close
                // at 100 still runs.
                unwrapActivity(context)?.let { ProgressDialog.Continue.open(it, "加载中...") }
                isOpen = true
            }
        } else if (newProgress == 100 && isOpen){
            Log.d("UWTest", "close progress")
            ProgressDialog.Continue.close(CLOSE_DELAY_MS)
            isOpen = false
        }
    }

    /**
     * Closes with no delay, for when the web view is torn down before reaching 100.
     */
    fun destroy() {
        if (isOpen) {
            ProgressDialog.Continue.close()
            isOpen = false
        }
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        if (request != null) {
            val permissions = request.resources
            // Only AUDIO_CAPTURE is checked against the app's runtime permissions; any other
            // resource types are not checked here.
            if (permissions.contains("android.webkit.resource.AUDIO_CAPTURE")
                && ContextCompat.checkSelfPermission(
                    context,
                    android.Manifest.permission.RECORD_AUDIO
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                val requestCode = PermissionRequestUtil.getRequestCode()
                // The result handler always returns true.
                val util = PermissionRequestUtil.addRequestPermission(
                    requestCode, android.Manifest.permission.RECORD_AUDIO
                ) { _, _ ->
                    true
                }

                // Needs an Activity context, otherwise the cast throws.
                util.ensurePermissionGranted(requestCode, context as Activity)
            }
            // The page is granted every requested resource whenever the request is non-null,
            // whether or not the audio check ran.
            request.grant(request.getResources())
        }
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // The dialog is built on the main thread; returning true below claims the alert, so result
        // is settled here by confirm on the positive button or cancel when the dialog is
        // cancelled.
        GlobalScope.launch(Dispatchers.Main) {
            // Outside taps do not cancel the dialog, so the only way to cancel it is a cancel
            // event such as the back key.
            MaterialDialog.Builder(context)
                .canceledOnTouchOutside(false)
                .content(message ?: "")
                .positiveText("确定")
                .onPositive { _, _ ->
                    result?.confirm()
                }.cancelListener { result?.cancel() }.build()
                .show()
        }
        return true
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissionsCallback?
    ) {
        // Shows the origin; OK allows location, while Cancel or dismissing denies it, and retain
        // is false in every case, so the choice is not remembered.
        AlertDialog.Builder(context)
            .setMessage(origin)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback?.invoke(origin, true, false) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> callback?.invoke(origin, false, false) }
            .setOnCancelListener { callback?.invoke(origin, false, false) }
            .show()
        super.onGeolocationPermissionsShowPrompt(origin, callback)
    }

    private var mCameraPhotoPath = ""
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        val mode = fileChooserParams?.mode
        val nameHint = fileChooserParams?.filenameHint
        Log.d("WebClient", "open file chooser mode $mode ,nameHint $nameHint")
        val acceptTypes = fileChooserParams?.acceptTypes
        val type = if (acceptTypes.isNullOrEmpty() || TextUtils.isEmpty(acceptTypes[0])) {
            "*/*"
        } else {
            acceptTypes[0]
        }
        val capture = if (fileChooserParams == null) {
            false
        } else {
            fileChooserParams.isCaptureEnabled
        }
        // mode 1: multiple files may be selected
        val allowMultiple = fileChooserParams != null && fileChooserParams.mode == 1
        val fileType = when {
            type.contains("image") -> 0
            type.contains("video") -> 1
            else -> 2
        }

        val activity = context as Activity

        // Returning true claims the request, which leaves filePathCallback for UltraFileChooser to
        // answer.
        UltraFileChooser.openFileChooser(activity, fileType, capture, allowMultiple, filePathCallback)
        return true
    }

    /**
     * Both overloads route to showCustomView; the extra int argument is ignored.
     */
    override fun onShowCustomView(view: View?, p1: Int, callback: IX5WebChromeClient.CustomViewCallback?) {
        super.onShowCustomView(view, p1, callback)
        if (view != null) {
            showCustomView(view, callback)
        }
    }
    override fun onShowCustomView(view: View?, viewCallback: IX5WebChromeClient.CustomViewCallback?) {
        super.onShowCustomView(view, viewCallback)
        if (view != null) {
            showCustomView(view, viewCallback)
        }
    }

    override fun onHideCustomView() {
        super.onHideCustomView()
        hideCustomView()
    }
    private var customView: View? = null
    private var customViewCallback: IX5WebChromeClient.CustomViewCallback? = null

    /**
     * setFlags with FLAG_FULLSCREEN as the mask sets the flag when hiding and clears it when
     * showing; the decor flags also hide the navigation bar when hiding.
     */
    private fun setStatusBarVisibility(visible: Boolean) {
        val activity = (context as? Activity)
        val win = activity?.window
        val flag = if (visible) 0 else WindowManager.LayoutParams.FLAG_FULLSCREEN
        win?.setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        win?.let {
            it.decorView?.let {decor->
                decor.systemUiVisibility = if (visible) View.SYSTEM_UI_FLAG_VISIBLE else View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            }
        }
    }

    private fun showCustomView(view: View, callback: IX5WebChromeClient.CustomViewCallback?) {
        val activity = (context as? Activity)
        val window = activity?.window
        // Rejects a second custom view, or one already attached elsewhere, by telling its callback
        // straight away that it is hidden.
        if (customView != null || view.parent != null) {
            callback?.onCustomViewHidden()
            return
        }
        setStatusBarVisibility(false)
        (window?.decorView as? FrameLayout)?.addView(view)
        customView = view
        customViewCallback = callback
        // Always forces landscape whatever the video's shape.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }
    private fun hideCustomView() {
        val activity = (context as? Activity)
        val window = activity?.window
        // Does nothing when no custom view is showing.
        customView?: return
        setStatusBarVisibility(true)
        // Restores portrait rather than the orientation in use before the custom view was shown.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        (window?.decorView as? FrameLayout)?.removeView(customView)
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
        (activity as? AppCompatActivity)?.supportActionBar?.show()
        // Cleared so the next showCustomView passes the guard; customViewCallback is kept and not
        // cleared.
        customView = null
        customViewCallback?.onCustomViewHidden()
    }

    /**
     * Walks baseContext links until it finds an Activity. For example, a ContextThemeWrapper
     * around an Activity yields that Activity, while an application context yields null.
     */
    private fun unwrapActivity(ctx: Context?): Activity? {
        var current: Any? = ctx
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = (current as ContextWrapper).baseContext
        }
        return null
    }
}
