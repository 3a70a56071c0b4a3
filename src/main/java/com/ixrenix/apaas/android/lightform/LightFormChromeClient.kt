/*
 * Connects the X5 WebView's page requests to native UI on a LightFormActivity. A file chooser
 * opened by the page is routed by accept type to video capture, the camera or a camera/album
 * dialog from QuaroraPhotoService. Each outcome reaches the page through the stored valueCallBack,
 * and most listener paths then clear it. Geolocation prompts and JavaScript alerts are shown as
 * MaterialDialogs launched on the main dispatcher. Fullscreen video is added to the window's decor
 * view with the status bar hidden and landscape forced, until hideCustomView undoes this.
 */
package com.ixrenix.apaas.android.lightform

import android.app.Activity
import android.content.pm.ActivityInfo
import android.net.Uri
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
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.view.photo.PhotoQuality

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 减负表单的chromeclient，通过调用本端的native控件，启动相机和相册
 * */
class LightFormChromeClient(private val activity: LightFormActivity) :
    WebChromeClient() {

    /**
     * h5返回图片的回调
     * */
    var valueCallBack: ValueCallback<Array<Uri>>? = null
    /**
     * The fullscreen view now attached to the decor view; while it is non-null, showCustomView
     * refuses any other view.
     */
    private var customView: View? = null
    /**
     * Saved when a view is shown so that hideCustomView can tell the WebView the view is gone.
     */
    private var customViewCallback: IX5WebChromeClient.CustomViewCallback? = null

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissionsCallback?
    ) {
        // The dialog cannot be cancelled or dismissed by an outside touch, so only the two buttons
        // close it; the third invoke argument, false, asks that the choice not be retained.
        GlobalScope.launch(Dispatchers.Main) {
            MaterialDialog.Builder(activity)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .content("${origin ?: ""} 请求获取您的位置信息")
                .positiveText("允许")
                .negativeText("拒绝")
                .onPositive { dialog, which ->
                    callback?.invoke(origin, true, false)
                }
                .onNegative { dialog, which ->
                    callback?.invoke(origin, false, false)
                }
                .build()
                .show()
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback)
    }

    /**
     * Returning true stops the WebView from showing its own alert. The page stays blocked until
     * the dialog's button confirms the result or the back key cancels it.
     */
    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // The dialog is shown on the main dispatcher, while this method returns true at once.
        GlobalScope.launch(Dispatchers.Main) {
            MaterialDialog.Builder(activity)
                .canceledOnTouchOutside(false)
                .content(message ?: "")
                .positiveText("确定")
                .onPositive { dialog, which ->
                    result?.confirm()
                }
                .cancelListener { result?.cancel() }
                .build()
                .show()
        }
        return true
    }

    /**
     * Only hands the call to the WebChromeClient base.
     */
    override fun openFileChooser(
        valueCallback: ValueCallback<Uri>?,
        acceptType: String?,
        capture: String?
    ) {
        super.openFileChooser(valueCallback, acceptType, capture)
    }

    /**
     * Returns true to take over the chooser, so filePathCallback must later receive a value from
     * one of the listeners below.
     */
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // Kept so that the asynchronous camera, album or video listeners can answer the page
        // later.
        valueCallBack = filePathCallback
        val type = fileChooserParams?.acceptTypes?.takeIf { it.isNotEmpty() && !it[0].isNullOrEmpty() }?.get(0)
                ?: "*/*"

        if (type.contains("video")) {
            showVideo()
        } else {
            if (fileChooserParams != null && fileChooserParams.isCaptureEnabled) {
                takeFromCamera()
            } else {
                showPicture()
            }
        }
        return true
    }

    /**
     * The base call runs first; a null view is ignored here.
     */
    override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
        super.onShowCustomView(view, callback)
        if (view != null) {
            showCustomView(view, callback)
        }
    }

    override fun onHideCustomView() {
        super.onHideCustomView()
        hideCustomView()
    }


    /**
     * A capture sends a one-element array and a cancel sends null; both clear the callback so a
     * later chooser starts fresh.
     */
    private fun showVideo() {
        QuaroraPhotoService.video(activity, object : OnVideoCaptureListener {
            override fun onCaptured(uri: Uri) {
                valueCallBack?.onReceiveValue(arrayOf(uri))
                valueCallBack = null
            }

            override fun onCancel() {
                valueCallBack?.onReceiveValue(null)
                valueCallBack = null
            }
        })
    }


    /**
     * 打开图片选择
     * */
    private fun showPicture() {
        val dialog = LightFormDialog(activity)
        dialog.delegate = object : LightFormDialogDelegate {
            // When fromUser is false the page receives null here; when it is true nothing is sent,
            // and the camera or album listener gives the result instead.
            override fun onDismiss(fromUser: Boolean) {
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

    /**
     * 启动相机
     * */
    private fun takeFromCamera() {
        // A random UUID name means each capture gets its own .jpg under PathConstant.IMAGEPATH.
        val imageName = UUID.randomUUID().toString() + ".jpg"
        val path = PathConstant.IMAGEPATH
        QuaroraPhotoService.camera(activity, imageName, path, object : OnCameraListener {
            override fun onCamera(originImg: ImageUri) {
                Log.d("LightFormActivity", originImg.localPath)
                // The raw capture goes through HandlePhotoService at PhotoQuality.Compress_3, with
                // QuaroraPhotoService.autoBackupPic() passed as the last argument, and the lambda
                // receives the handled image.
                HandlePhotoService.handlePhoto(
                    originImg,
                    activity,
                    "",
                    PhotoQuality.Compress_3,
                    QuaroraPhotoService.autoBackupPic()
                ) {
                    // The local path is prefixed with "file:", so /a/b.jpg becomes file:/a/b.jpg.
                    val uris = arrayOf(Uri.parse("file:${it.localPath}"))
                    valueCallBack?.onReceiveValue(uris)
                    valueCallBack = null
                }
            }

            override fun onCancel() {
                valueCallBack?.onReceiveValue(null)
                valueCallBack = null
            }
        })
    }


    /**
     * 打开相册
     * */
    private fun takeFromAlbum() {
        val albumListener = object : OnAlbumListener {
            override fun onAlbum(list: List<ImageUri>?) {
                // A null list or an empty list both send null to the page.
                if (list?.isNotEmpty() == true) {
                    val uris = mutableListOf<Uri>()
                    list.forEach {
                        // Each picked image becomes a file: URI, in the order the album returned
                        // them.
                        uris.add(Uri.parse("file:${it.localPath}"))
                    }
                    valueCallBack?.onReceiveValue(if (uris.isEmpty()) null else uris.toTypedArray())
                    valueCallBack = null
                } else {
                    valueCallBack?.onReceiveValue(null)
                    valueCallBack = null
                }
            }

            override fun onAlbumCancel() {
                valueCallBack?.onReceiveValue(null)
                valueCallBack = null
            }
        }
        // At most 9 images can be picked.
        QuaroraPhotoService.album(activity, getMLTexts(), max = 9, onAlbum = albumListener)
    }

    /**
     * Gives eight translated strings in a fixed order for the album screens; the \(var) marker
     * stays in the text as written.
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

    /**
     * 设置状态栏显示or隐藏
     * */
    private fun setStatusBarVisibility(visible: Boolean) {
        val window = (activity as? Activity)?.window
        val flags = if (visible) {
            0
        } else {
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        }
        // FLAG_FULLSCREEN is the mask, so visible clears that bit and hidden sets it, leaving
        // every other window flag alone.
        window?.setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * 视频全屏显示
     * */
    private fun showCustomView(view: View, callback: IX5WebChromeClient.CustomViewCallback?) {
        val window = (activity as? Activity)?.window
        // A second view, or one that already has a parent, is rejected at once, and its callback
        // is told the view was hidden.
        if (customView != null || view.parent != null) {
            callback?.onCustomViewHidden()
            return
        }

        setStatusBarVisibility(false)
        val decorView = window?.decorView as? FrameLayout
        // The view spans the full screen width and the screen height minus 20dp.
        decorView?.addView(view, FrameLayout.LayoutParams(DisplayUtil.screenWidth(), (DisplayUtil.screenHeight() - DisplayUtil.dp2px(20f)).toInt()))
        customView = view
        customViewCallback = callback
        (activity as? Activity)?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }


    /**
     * 隐藏视频全屏显示
     * */
    private fun hideCustomView() {
        val window = (activity as? Activity)?.window
        (activity as? Activity)?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Portrait is set even when no view is showing; the steps after this run only when
        // customView is set.
        customView ?: return
        setStatusBarVisibility(true)
        val decorView = window?.decorView as FrameLayout
        decorView.removeView(customView)
        customView = null
        // Removing the view and clearing customView first lets a later showCustomView succeed.
        customViewCallback?.onCustomViewHidden()
    }
}
