/*
 * Hosts a Tencent X5 WebView page for the host activity, which must be a LanlingActivity: the
 * page's JavaScript calls back into the native form, and the page's permission, alert, location
 * and file-picker requests are handled natively. When the view is created, the fragment configures
 * the WebView, registers the bridge and loads `url`. Once each page finishes loading, the fragment
 * injects the lanling.js asset and sets the activity's pagefinished flag. A bridge call named
 * getSubmitData stores the page's data in the form's memory VMs and fires the form's
 * submit-approval event. The nested chrome client turns each file-chooser request into a video,
 * camera or album flow and passes the chosen URIs back through one saved callback.
 */
package ixrenix.quarora.lanling.fragment

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.PermissionRequest
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.album.OnAlbumListener
import com.ixrenix.apaas.photolib.camera.OnCameraListener
import com.ixrenix.apaas.photolib.camera.OnVideoCaptureListener
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.util.WebViewDebugSwitch
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import com.ixrenix.apaas.widget.view.ultraweb.UltraFormDialog
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ixrenix.quarora.lanling.R
import ixrenix.quarora.lanling.activity.LanlingActivity
import ixrenix.quarora.lanling.bridge.CallBack
import ixrenix.quarora.lanling.bridge.JSHandler
import ixrenix.quarora.lanling.bridge.JavaScriptBridge
import ixrenix.quarora.lanling.bridge.JavaScriptBridgeDelegate

class LanlingWebViewFragment: Fragment() {
    /**
     * Must be assigned before the view is created, because initWebViewSetting loads it, and
     * shouldOverrideUrlLoading compares every link's host against it.
     */
    lateinit var url:String
    lateinit var mWebView: WebView
    private var valueCallBack: ValueCallback<Array<Uri>>? = null
    private var bridge: JavaScriptBridge? = null
    /**
     * Caches the WebView here so that onViewCreated can configure it. The layout's myWebview must
     * therefore be an X5 WebView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        var view = inflater.inflate(R.layout.fragment_webview,container,false)

        mWebView = view.findViewById<WebView>(R.id.myWebview)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebViewSetting()
    }
    /**
     * Turns on JavaScript, DOM storage, app cache and zoom. The bridge is registered before
     * loadUrl, so its interfaces exist when the first page starts running scripts.
     */
    fun initWebViewSetting() {
        val settings = mWebView.settings
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        settings.setJavaScriptEnabled(true)
        settings.setSupportZoom(true)
        settings.setBuiltInZoomControls(true)
        settings.setUseWideViewPort(true)
        settings.setLoadWithOverviewMode(true)
        settings.setAppCacheEnabled(true)
        settings.setDomStorageEnabled(true)
        initBridge()
        //允许跨域cookie
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true)
        //加载需要显示的网页
        mWebView.loadUrl(url)
        mWebView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The asset's text is evaluated with a javascript: prefix, and the result is
                // ignored. If the asset could not be read, only the bare prefix is evaluated. The
                // cast below throws if the fragment is hosted by any activity other than
                // LanlingActivity.
                view?.evaluateJavascript("javascript: " + loadXtJSBridge(view.context)) {
                }
                (activity as LanlingActivity).pagefinished = true
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && Uri.parse(url).host.equals(Uri.parse(this@LanlingWebViewFragment.url).host, true)) {
                    view?.loadUrl(url)
                } else if (url != null) {
                    // Other hosts open outside the bridged page.
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: ActivityNotFoundException) {
                        // When no app can handle the intent, the link is logged and dropped.
                        e.printStackTrace()
                    }
                }
                return true
            }
        })
        // The activity is passed as a plain Context, and the chrome client later casts it to
        // Activity when it requests permissions.
        mWebView.setWebChromeClient(UltraWebChromeClient(activity as Context))

    }
    /**
     * The bridge reaches the WebView only through this delegate, which forwards script evaluation
     * and interface registration to mWebView.
     */
    private fun initBridge() {
        val context = requireContext()
        //为 webview 添加 bridge 支持
        WebViewDebugSwitch.apply(context)
        bridge = JavaScriptBridge(object :JavaScriptBridgeDelegate{
            override fun evaluateJavascript(jsScript: String) {
                mWebView.evaluateJavascript(jsScript, null)
            }

            override fun addJavascriptInterface(injector: Any, injectorName: String) {
                mWebView.addJavascriptInterface(injector, injectorName)
            }

            override fun removeJavascriptInterface(injectorName: String) {
                mWebView.removeJavascriptInterface(injectorName);
            }
        })


        // The page's parameters are stored in the form's "__approvaldata" VM, and then the form
        // runs its submitapproval handler. If formPage is null, both steps are skipped without any
        // error. The completion result is ignored.
        bridge!!.register("getSubmitData", object: JSHandler{
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                Log.d("getSubmitData", "jsParams:" + jsParams)
                (activity as LanlingActivity).formPage?.dataVMSet?.writeVM { vms->
                    // an existing VM is updated in place, otherwise a new one is handed back
                    val vm = firstMemoryVM(vms,"__approvaldata")
                    if (vm != null) {
                        vm.updateValue(jsParams)
                        null
                    } else {
                        MemoryVM("__approvaldata",jsParams)
                    }
                }
                val context = EventContext()
                context.handlerID = "submitapproval"
                (activity as LanlingActivity).formPage?.executeEvent(context,object : EventCompletionCallback {
                    override fun handler(result: Boolean) { }
                })
            }
        })
    }
    /**
     * Reads the whole lanling.js asset as UTF-8. Any exception is logged and produces an empty
     * string, so page loading carries on without the script.
     */
    private fun loadXtJSBridge(context: Context): String {
        return try {
            //加载assets目录下的文件
            val assetManager = context.assets
            val inputStream = assetManager.open("lanling.js")
            // The buffer is sized from available(), and one read call is expected to fill it with
            // the entire asset.
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            String(buffer, StandardCharsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * A nested class, not an inner one, so it cannot reach the fragment. It keeps its own pending
     * file-chooser callback, and each new chooser request replaces the previous one.
     */
    class UltraWebChromeClient(context: Context) : WebChromeClient() {
        private var valueCallBack: ValueCallback<Array<Uri>>? = null
        private var context: Context? = null
        init {
            this.context = context
        }
        /**
         * The runtime RECORD_AUDIO request is sent with request code 1, and the code does not wait
         * for the user's answer. The page request is then granted only its audio-capture
         * resources. For example, audio plus video is granted as audio only, while a request for
         * video alone is denied.
         */
        override fun onPermissionRequest(request: PermissionRequest?) {
            if(ContextCompat.checkSelfPermission(context as Context,Manifest.permission.RECORD_AUDIO)!=PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context as Activity, arrayOf(Manifest.permission.RECORD_AUDIO), 1)
            }
            val audio = request?.resources?.filter { it == android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE }?.toTypedArray()
            if (audio != null && audio.isNotEmpty()) request?.grant(audio) else request?.deny()
        }

        /**
         * The dialog is shown on the main dispatcher. Returning true stops the WebView from
         * drawing its own alert. Tapping the positive button confirms the JsResult and cancelling
         * the dialog cancels it. Touches outside the dialog do not close it.
         */
        override fun onJsAlert(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            GlobalScope.launch(Dispatchers.Main) {
                var dialog = MaterialDialog.Builder(context!!)
                    .canceledOnTouchOutside(false)
                    .content(message?:"")
                    .positiveText("确定")
                    .onPositive { dialog: MaterialDialog, which: DialogAction ->
                        result?.confirm()
                    }
                    .cancelListener { result?.cancel() }
                    .build()
                dialog.show()
            }
            return true
        }
        /**
         * The arguments are origin, allow and retain. Retain is always false, so a choice lasts
         * only for the current request. The super call runs right after the dialog is shown,
         * before the user answers.
         */
        override fun onGeolocationPermissionsShowPrompt(
            origin: String?,
            callback: GeolocationPermissionsCallback?
        ) {
            AlertDialog.Builder(context!!)
                .setMessage(origin)
                .setPositiveButton(android.R.string.ok) { _, _ -> callback?.invoke(origin, true, false) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> callback?.invoke(origin, false, false) }
                .setOnCancelListener { callback?.invoke(origin, false, false) }
                .show()
            super.onGeolocationPermissionsShowPrompt(origin, callback)
        }
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            val acceptTypes = fileChooserParams?.getAcceptTypes()
            valueCallBack = filePathCallback
            var accept  = "*/*"
            if (acceptTypes != null && acceptTypes.isNotEmpty() && !TextUtils.isEmpty(acceptTypes[0])) {
                accept = acceptTypes[0]
            }
            if (accept!!.contains("video")) {
                showVideo(context!!)
            } else if (fileChooserParams?.isCaptureEnabled == true) {
                takeFromCamera(context!!)
            } else {
                showPicture(context!!)
            }
            return true
        }

        /**
         * The captured URI or null is delivered, and the callback is then cleared so it is
         * answered at most once.
         */
        private fun showVideo(activity: Context) {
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
         * Each shot is saved under PathConstant.IMAGEPATH with a random UUID .jpg name. The photo
         * is compressed at PhotoQuality.Compress_3, and the result goes back to the page as a
         * file: URI. These listeners do not clear valueCallBack.
         */
        private fun takeFromCamera(activity: Context) {
            val fileName = UUID.randomUUID().toString() + ".jpg"
            val path = PathConstant.IMAGEPATH
            QuaroraPhotoService.camera(
                context as Context,
                fileName,
                path,
                object : OnCameraListener {
                    override fun onCamera(originImg: ImageUri) {
                        Log.d("ultrawebview", originImg.localPath)
                        HandlePhotoService.handlePhoto(
                            originImg,
                            activity,
                            "",
                            PhotoQuality.Compress_3,
                            false
                        ) { imageUri: ImageUri ->
                            val uris: Array<Uri> = arrayOf(
                                Uri.parse("file:" + imageUri.localPath)
                            )
                            valueCallBack?.onReceiveValue(uris)
                        }
                    }

                    override fun onCancel() {
                        super.onCancel()
                        valueCallBack?.onReceiveValue(null)
                    }
                })
        }

        /**
         * Allows up to 9 images. A null or empty selection and a cancel both answer the page with
         * null.
         */
        private fun takeFromAlbum(activity: Context) {
            val onAlbumListener: OnAlbumListener = object : OnAlbumListener {
                override fun onAlbum(imageUris: List<ImageUri>?) {
                    if (imageUris == null || imageUris.size == 0) {
                        valueCallBack?.onReceiveValue(null)
                        valueCallBack = null
                        return
                    }
                    val list = ArrayList<Uri>()
                    for (i in imageUris.indices) {
                        val uri = Uri.parse("file:" + imageUris[i].localPath)
                        list.add(uri)
                    }
                    // Because imageUris is non-empty here, the list is too, so the page receives
                    // one file: URI per picked image.
                    var uris: Array<Uri>? = null
                    if (!list.isEmpty()) {
                        uris = list.toTypedArray()
                    }
                    valueCallBack?.onReceiveValue(uris)
                    valueCallBack = null
                }

                override fun onAlbumCancel() {
                    valueCallBack?.onReceiveValue(null)
                    valueCallBack = null
                }
            }
            // requireNoNulls throws if any slot is null. The getter fills all eight slots.
            QuaroraPhotoService.album(
                activity,
                mLTexts.requireNoNulls(),
                null,
                null,
                9,
                onAlbumListener
            )
        }

        /**
         * The array is rebuilt and re-translated on every access. It supplies the eight
         * album-picker labels in the order the album service reads them, and the \(var) markers
         * are passed through unchanged.
         */
        private val mLTexts: Array<String?>
            get() {
                var mLTexts = arrayOfNulls<String>(8)
                mLTexts[0] = "相册目录".translate()
                mLTexts[1] = "未能获取读取相册权限".translate()
                mLTexts[2] = "最多能选择\\(var)张图片".translate()
                mLTexts[3] = "完成".translate()
                mLTexts[4] = "完成(\\(var))".translate()
                mLTexts[5] = "选择照片".translate()
                mLTexts[6] = "已选择\\(var) / \\(var)".translate()
                mLTexts[7] = "你最多只能同时选择\\(var)张照片".translate()
                return mLTexts
            }

        /**
         * The form dialog's own file-chooser row is hidden, so only the camera and album choices
         * remain. If the dialog is dismissed other than by the user, the page is told that nothing
         * was picked.
         */
        private fun showPicture(activity: Context) {
            var dialog = object : UltraFormDialog(activity) {
                override fun initDialogView() {
                    fileChooserLayout!!.setVisibility(View.GONE)
                }
            }
            dialog.delegate = object : UltraFormDialog.UltraFormDialogDelegate {
                override fun onDismiss(fromUser: Boolean) {
                    if (!fromUser) {
                        valueCallBack?.onReceiveValue(null)
                    }
                }

                override fun onClickCamera() {
                    takeFromCamera(activity)
                }

                override fun onClickAlbum() {
                    takeFromAlbum(activity)
                }
            }
            showDialog(dialog)
        }

        /**
         * The window attributes are changed before show(). This puts the dialog at the
         * bottom-start corner, offset 50 along x and 100 along y, over a transparent background.
         */
        fun showDialog(dialog: UltraFormDialog) {
            val window = dialog.window
            val wl = window?.attributes
            wl?.gravity = Gravity.BOTTOM or Gravity.START
            wl?.x = 50
            wl?.y = 100
            dialog.window?.attributes = wl
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        }
    }

}
