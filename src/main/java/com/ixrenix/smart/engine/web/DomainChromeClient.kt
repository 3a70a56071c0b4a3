/*
 * Answers a web page's requests for alerts, location permission, file uploads and fullscreen views
 * with native dialogs and pickers. A file upload stores the page's callback in valueCallBack and
 * then sends the user to video capture, the camera, or a DomainDialog that offers camera or album.
 * Each capture listener hands back URIs, or null on cancel, and most of them clear the callback
 * afterwards. A fullscreen view is added to the activity's decor view, with the status bar hidden
 * and landscape orientation, and hideCustomView removes it and restores portrait. Steps that need
 * a window or an orientation only take effect when the supplied Context is an Activity.
 */
package com.ixrenix.smart.engine.web

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.album.OnAlbumListener
import com.ixrenix.apaas.photolib.camera.OnCameraListener
import com.ixrenix.apaas.photolib.camera.OnVideoCaptureListener
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import com.ixrenix.smart.engine.web.utils.DomainProbe
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * groupid and the constructor url are used only to build the probe that each alert sends.
 */
class DomainChromeClient(private var activity: Context, private var groupid: String, url: String) : WebChromeClient() {

    private var realURL: String
    /**
     * Non-null only while a fullscreen view is attached to the decor view; showCustomView rejects
     * a second view while this is set.
     */
    private var customView: View? = null
    /**
     * Kept so hideCustomView can tell the WebView that the fullscreen view is gone.
     */
    private var customViewCallback: IX5WebChromeClient.CustomViewCallback? = null

    init {
        realURL = url
    }

    /**
     * The page's pending file-chooser callback; onShowFileChooser sets it, and the capture
     * listeners deliver a result to it and then set it to null.
     */
    var valueCallBack: ValueCallback<Array<Uri>>? = null
    /**
     * Returning true keeps the WebView from showing its own alert. Outside touches can't close
     * this dialog, so the page waits until the button calls confirm() or the back key cancel().
     */
    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // The probe is built lazily inside the lambda and is sent before the dialog appears, once
        // per alert.
        FlyEye.sendProbeAsync { DomainProbe("alert", groupid, realURL, mutableMapOf()) }
        // The dialog is built and shown on the main dispatcher, so this method returns true at
        // once and the page stays blocked until the JsResult is settled.
        GlobalScope.launch(Dispatchers.Main) {
            MaterialDialog.Builder(activity)
                .canceledOnTouchOutside(false)
                .content(message ?: "")
                .positiveText("确定")
                .onPositive { _, _ ->
                    result?.confirm()
                }
                .cancelListener { result?.cancel() }
                .build()
                .show()
        }
        return true
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissionsCallback?
    ) {
        // The last argument false in both invoke calls below asks the WebView not to remember the
        // choice, so each request prompts again.
        super.onGeolocationPermissionsShowPrompt(origin, callback)
        GlobalScope.launch(Dispatchers.Main) {
            MaterialDialog.Builder(activity)
                .canceledOnTouchOutside(false)
                .content("${origin ?: ""} 请求获取您的位置信息")
                .positiveText("允许")
                .negativeText("拒绝")
                .onPositive { _, _ ->
                    callback?.invoke(origin, true, false)
                }
                .onNegative { _, _ ->
                    callback?.invoke(origin, false, false)
                }
                .build()
                .show()
        }
    }

    override fun openFileChooser(
        uploadMsg: ValueCallback<Uri>?,
        acceptType: String?,
        captureType: String?
    ) {
        // Only delegates to the base class; no picker is opened on this path.
        super.openFileChooser(uploadMsg, acceptType, captureType)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // Stored before any picker opens, because every listener below reaches the page only
        // through this field.
        valueCallBack = filePathCallback
        val types = fileChooserParams?.acceptTypes
        val type = if (!types.isNullOrEmpty() && !TextUtils.isEmpty(types[0])) types[0] else "*/*"

        if (type.contains("video")) {
            showVideo()
        } else {
            // A capture request skips the camera/album dialog and opens the camera directly.
            if (fileChooserParams?.isCaptureEnabled == true) {
                takeFromCamera()
            } else {
                showPicture()
            }
        }
        // Returning true tells the WebView that this client will deliver the result through the
        // stored callback.
        return true
    }

    override fun onShowCustomView(
        p0: View?,
        p1: Int,
        p2: IX5WebChromeClient.CustomViewCallback?
    ) {
        super.onShowCustomView(p0, p1, p2)
        // A null view is ignored, so no fullscreen state is set up.
        p0?.let {
            showCustomView(p0, p2)
        }
    }

    override fun onHideCustomView() {
        super.onHideCustomView()
        hideCustomView()
    }

    private fun showVideo() {
        QuaroraPhotoService.video(activity, object : OnVideoCaptureListener {
            override fun onCaptured(uri: Uri) {
                // A single captured video becomes a one-element array for the page.
                valueCallBack?.onReceiveValue(arrayOf(uri))
                valueCallBack = null
            }

            override fun onCancel() {
                // A null value reports cancellation to the page rather than leaving the chooser
                // request unanswered.
                valueCallBack?.onReceiveValue(null)
                valueCallBack = null
            }
        })
    }

    private fun showPicture() {
        val dialog = DomainDialog(activity)
        dialog.delegate = object : DomainDialogDelegate {
            override fun onDismiss(fromUser: Boolean) {
                // Only a dismissal without a tapped option (fromUser false) reports null; after a
                // tap, the camera or album flow delivers the result instead.
                if (!fromUser) {
                    valueCallBack?.onReceiveValue(null)
                }
            }

            override fun onClickCamera() {
                takeFromCamera()
            }

            override fun onClickAlbum() {
                takeFromAlbum()
            }
        }
        dialog.show()
    }

    private fun takeFromCamera() {
        //拍照
        val cameraName = "${UUID.randomUUID()}.jpg"
        val cameraPath = PathConstant.IMAGEPATH
        QuaroraPhotoService.camera(activity, cameraName, cameraPath, object : OnCameraListener {
            override fun onCamera(originImg: ImageUri) {
                Log.d("SProductFormview", originImg.localPath)
                // The raw capture is processed at PhotoQuality.Compress_3, and only the processed
                // image's local path is returned to the page.
                HandlePhotoService.handlePhoto(
                    originImg,
                    activity,
                    "",
                    PhotoQuality.Compress_3,
                    QuaroraPhotoService.autoBackupPic()
                ) { imageUri ->
                    val arrays = arrayOf(Uri.parse("file:" + imageUri.localPath))
                    valueCallBack?.onReceiveValue(arrays)
                    valueCallBack = null
                }
            }

            override fun onCancel() {
                valueCallBack?.onReceiveValue(null)
                valueCallBack = null
            }
        })
    }

    private fun takeFromAlbum() {
        //相册
        val listener = object : OnAlbumListener {
            override fun onAlbum(imageUris: List<ImageUri>?) {
                // A null or empty selection is reported the same way as a cancel.
                if (imageUris.isNullOrEmpty()) {
                    valueCallBack?.onReceiveValue(null)
                    valueCallBack = null
                    return
                }

                val uris = mutableListOf<Uri>()
                for (i in 0 until imageUris.size) {
                    val uri = Uri.parse("file:" + imageUris[i].localPath)
                    uris.add(uri)
                }

                val data = if (uris.isEmpty()) {
                    null
                } else {
                    uris.toTypedArray()
                }
                valueCallBack?.onReceiveValue(data)
                valueCallBack = null
            }

            override fun onAlbumCancel() {
                valueCallBack?.onReceiveValue(null)
                valueCallBack = null
            }
        }
        // The album allows up to 9 images, and getMLTexts supplies its labels positionally.
        QuaroraPhotoService.album(activity, getMLTexts(), max = 9, onAlbum = listener)
    }


    /**
     * Each label is passed through translate as written, including the literal \(var) placeholder
     * text.
     */
    private fun getMLTexts(): Array<String> {
        return arrayOf(
            translate("相册目录"),
            translate("未能获取读取相册权限"),
            translate("最多能选择\\(var)张图片"),
            translate("完成"),
            translate("完成(\\(var))"),
            translate("选择照片"),
            translate("已选择\\(var) / \\(var)"),
            translate("你最多只能同时选择\\(var)张照片")
        )
    }

    private fun setStatusBarVisibility(visible: Boolean) {
        val activity = if (activity is Activity) activity as Activity else null
        val window = activity?.window

        // setFlags only touches bits inside the FLAG_FULLSCREEN mask: passing 0 clears fullscreen
        // and shows the status bar, while passing the flag hides it.
        val flag = if (visible) 0 else WindowManager.LayoutParams.FLAG_FULLSCREEN
        window?.setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    private fun showCustomView(
        view: View,
        callback: IX5WebChromeClient.CustomViewCallback?
    ) {
        val activity = if (activity is Activity) activity as Activity else null
        val window = activity?.window

        // A second view, or one that already has a parent, is refused at once, and the callback is
        // told it was hidden so the WebView does not wait for it.
        if (customView != null || view.parent != null) {
            callback?.onCustomViewHidden()
            return
        }

        setStatusBarVisibility(false)
        (window?.decorView as? FrameLayout)?.apply {

            // The view spans the full screen width but is 20dp shorter than the screen height.
            val params = FrameLayout.LayoutParams(
                DisplayUtil.screenWidth(),
                DisplayUtil.screenHeight() - DisplayUtil.dp2px(20f)
            )
            addView(view, params)
        }

        customView = view
        customViewCallback = callback
        // Landscape is requested only after the view and its callback have been recorded.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    private fun hideCustomView() {
        val activity = if (activity is Activity) activity as Activity else null
        val window = activity?.window

        // Portrait is restored even when no custom view is attached, before the early return.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        if (customView == null) {
            return
        }

        setStatusBarVisibility(true)
        (window?.decorView as FrameLayout).removeView(customView)

        customView = null
        // The WebView is notified only after the view has been removed and customView has been
        // cleared.
        customViewCallback?.onCustomViewHidden()
    }
}
