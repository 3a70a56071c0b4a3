/*
 * A WebView subclass that hosts pages for a form view model and exposes native features to page
 * JavaScript through a JavaScriptBridge. Construction applies the web settings, installs the page
 * and chrome clients, subscribes to foreground notifications and, when a VMCallback is given,
 * registers named handlers for page cache, device and session info, image saving, attachment open,
 * download, check and preview, network status, window close, title, event execution and sharing.
 * Most handlers parse their argument as a JSON string into a HashMap and answer through the
 * CallBack. Attachment handlers build an AttachmentValue for the shared downloader and then rename
 * the downloaded file under getStoreDir. loadUrl, postUrl and loadData record openedUrl for the
 * origin check behind getDeviceInfo, and release drops the observer and destroys the view.
 */
package com.ixrenix.quarora.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.webview.XtLogWebViewClient
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.category.PageProbeManager
import com.ixrenix.apaas.engine.util.DateUtil
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.radomId
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.appExternalPath
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.appendPathComponets
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.utils.reachable.Reachable
import com.ixrenix.apaas.vm.WXShareManagerUtil
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.bridge.CallBack
import com.ixrenix.apaas.widget.bridge.JSHandler
import com.ixrenix.apaas.widget.bridge.JavaScriptBridge
import com.ixrenix.apaas.widget.bridge.JavaScriptBridgeDelegate
import com.ixrenix.apaas.widget.bridge.tryCatch
import com.ixrenix.apaas.widget.register.FunctionRegister
import com.ixrenix.apaas.widget.register.FunctionRegisterProtocol
import com.ixrenix.apaas.widget.register.LocationRegister
import com.ixrenix.apaas.widget.register.PhotoRegister
import com.ixrenix.apaas.widget.util.WebViewDebugSwitch
import com.ixrenix.apaas.widget.view.QuaroraWidgetModelManager
import com.ixrenix.apaas.widget.view.attachment.AttachmentDownloadCallback
import com.ixrenix.apaas.widget.view.attachment.AttachmentValue
import com.ixrenix.apaas.widget.view.attachment.AttchmentDownloader
import com.ixrenix.apaas.widget.view.rulevalidator.EvnConfig
import com.ixrenix.apaas.widget.view.ultraweb.ActionJSImp
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * webview控件
 */
class MyWebView(context: Context, val vmCallBack: MyWebView.VMCallback?) : WebView(context), FunctionRegisterProtocol {

    private var actionJS: ActionJSImp? = null
    /**
     * Cached attachment directory, filled lazily by getStoreDir; a null or empty value means it
     * has not been computed yet.
     */
    private var storeDirPath: String? = null
    /**
     * Called from PageWebViewClient.onPageFinished, after the bridge script has been evaluated in
     * the page.
     */
    internal var webViewPageListener: MyWebView.WebViewPageListener? = null
    /**
     * Stays null when vmCallBack is null, because initBridge returns before creating it; getBridge
     * then returns null and the foreground observer does nothing.
     */
    private var bridge: JavaScriptBridge? = null
    /**
     * When false, neither the back key nor onVMBackPressed navigates the page history; the key
     * goes to the superclass and onVMBackPressed returns false.
     */
    var needGoBack = true

    /**
     * Alias of this, assigned first in init; initView, the bridge delegate and refreshHtmlContent
     * call through it.
     */
    private val webView: WebView
    /**
     * Holds the LocationRegister and PhotoRegister created at the end of initBridge, each given
     * this view as its FunctionRegisterProtocol.
     */
    private val functions = mutableListOf<FunctionRegister>()

    /**
     * Last non-empty HTML passed to loadData, stored without the appended meta tags.
     */
    private var mHtmlCode: String? = null

    /**
     * Translated title of the page bean, or the translated default text when the bean or its title
     * is missing; getNavigatorTitle returns it.
     */
    private var webTitle: String

    // The address that the app itself loaded (none for its own HTML, shown as about:blank): getDeviceInfo
    // hands the session only to a page of its origin.
    private var openedUrl: String? = null

    /**
     * Shared downloader from QuaroraWidgetModelManager; it is initialised before the init block
     * runs, so the handlers registered in initBridge can use it.
     */
    val downloader: AttchmentDownloader = QuaroraWidgetModelManager.attchmentDownloader

    interface WebViewPageListener {

        fun onPageFinished()
    }

    /**
     * Order matters: the webView alias must exist before initView installs the clients through it,
     * and initBridge runs last so that its delegate and handlers see a fully set up view.
     */
    init {
        this.webView = this
        this.initView()
        this.webTitle = translate(vmCallBack?.originCallback?.getPageBean()?.title ?: "无标题")
        // Registered with this view as the observer key; each "onForeground" notification calls
        // the page handler "onHostEnterForceground". release removes the registration.
        GlobalObservable.addObserver(this, "onForeground") {
            this.bridge?.callJSHandler("onHostEnterForceground")
        }
        initBridge()
    }

    private fun initView() {
        // JavaScript, DOM storage, database, app cache in the app cache directory, file access and
        // zoom gestures without on-screen controls are enabled, so pages behave like a mobile
        // browser.
        val webSettings: WebSettings = this.settings
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.setSupportZoom(true)
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.loadsImagesAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.setAppCachePath(context.cacheDir.absolutePath)
        webSettings.allowFileAccess = true
        webSettings.pluginState = WebSettings.PluginState.ON
        //--------------去掉对accessibility的恶意注入------------
        this.removeJavascriptInterface("searchBoxJavaBridge_")
        this.removeJavascriptInterface("accessibility")
        this.removeJavascriptInterface("accessibilityTraversal")
        // The group id comes from the page probe manager when it is a PageProbeManager, else it is
        // empty; with a fresh random id it is passed to the logging client, whose url argument is
        // left empty.
        val groupID = (this.vmCallBack?.originCallback?.pageProbeManager as PageProbeManager?)?.groupId ?: ""
        val randomId = FlyEye.radomId()
        this.webView.webViewClient = PageWebViewClient(groupID, randomId, "", this)
        this.webView.webChromeClient = PageWebChromeClient()
    }

    private fun forcegroundNotify(function: () -> Unit) {
    }

    private fun initBridge() {
        // Without a view-model callback no bridge and no registers are created, so the page gets
        // no native handlers at all.
        if (this.vmCallBack == null) return
        WebViewDebugSwitch.apply(this.context)
        // The delegate routes the bridge's script evaluation and JavaScript-interface injection to
        // this view; evaluateJavascript is called without a result callback.
        bridge = JavaScriptBridge(object : JavaScriptBridgeDelegate {
            override fun evaluateJavascript(jsScript: String) {
                webView.evaluateJavascript(jsScript,null)
            }

            override fun addJavascriptInterface(injector: Any, injectorName: String) {
                webView.addJavascriptInterface(injector,injectorName)
            }

            override fun removeJavascriptInterface(injectorName: String) {
                webView.removeJavascriptInterface(injectorName)
            }
        })

        bridge?.register("getPageCache",object : JSHandler{
            // Expects a JSON string with "__CacheKey"; a missing key or unparsable argument falls
            // back to the empty key. The cached value's string form is parsed again as JSON, so
            // the page receives structured data rather than a quoted string.
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                var cacheDic: HashMap<*, *>? = null
                tryCatch {
                    val json = jsParams as? String
                    if (json != null) cacheDic = Gson().fromJson(json, HashMap::class.java)
                }
                val k = (cacheDic?.get("__CacheKey") as? String) ?: ""
                val callbackCacheVaule: Any? = this@MyWebView.vmCallBack?.originCallback?.getPageCache(k)
                val element = Gson().fromJson(callbackCacheVaule.toString(), JsonElement::class.java)
                complete?.onComplete(element)
            }
        })

        bridge?.register("setPageCache",object : JSHandler{
            // Both "__CacheKey" and "__CacheValue" must be strings; any other type is stored as
            // the empty string. No reply is sent through complete.
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                var cacheDic: HashMap<*, *>? = null
                tryCatch {
                    val json = jsParams as? String
                    if (json != null) cacheDic = Gson().fromJson(json, HashMap::class.java)
                }
                val k = (cacheDic?.get("__CacheKey") as? String) ?: ""
                val v = (cacheDic?.get("__CacheValue") as? String) ?: ""
                this@MyWebView.vmCallBack?.originCallback?.setPageCache(k,v)
            }
        })

        bridge?.register("getDeviceInfo",object : JSHandler{
            // Version, device and host fields are always sent; the token, refresh token and expiry
            // are added only when the shown page shares the origin of the opened URL. softVersion
            // joins the first two elements of getClientVersion with no separator.
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                //添加js上需要的信息
                val b = mutableMapOf<String, Any?>()
                b["systemVersion"] = "Android " + DeviceUtil.getSysVersion()
                b["deviceInfo"] = DeviceUtil.getDeviceInfo()
                b["softVersion"] = DeviceUtil.getClientVersion()[0] + DeviceUtil.getClientVersion()[1]
                if (this@MyWebView.onOpenedOrigin()) {
                    b["token"] = TokenStore.token
                    b["refreshToken"] = TokenStore.refreshToken
                    b["tokenExpires"] = TokenStore.tokenExpires
                }
                b["host"] = this@MyWebView.smartCenter()
                complete?.onComplete(b)
            }
        })
        bridge?.register("saveImage",object : JSHandler{
            // The permission callback runs after the request is answered; on approval it decodes
            // the "params" value as base64 (only a JPEG data-URL prefix is stripped) and writes it
            // as a random UUID .jpg file.
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
              //判断摄像头权限
                val requestCode = PermissionRequestUtil.getRequestCode()
                val withCallback = PermissionRequestUtil.addRequestPermission(
                    requestCode,
                    arrayListOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                ) { agree, _ ->
                    //判断相机权限是否开启
                    val dic = mutableMapOf<String, Any>()
                    if (agree) try {
                        var cacheDic: HashMap<*, *>? = null
                        tryCatch {
                            val json = jsParams as? String
                            if (json != null) cacheDic = Gson().fromJson(json, HashMap::class.java)
                        }
                        val base64Param = (cacheDic?.get("params") as? String) ?: ""
                        val decodedByte = Base64.decode(base64Param.replace("data:image/jpeg;base64,", ""), 0)
                        val imageName: String = UUID.randomUUID().toString() + ".jpg"
                        val photoFilePath: String = PhotoUtils.getBackupFilePath(File.separatorChar + imageName)
                        // mkdir creates only the last missing directory level, so the backup
                        // directory's own parent must already exist for the write to succeed.
                        val photoFile = File(File(photoFilePath).parent)

                        if (!photoFile.exists()) {
                            photoFile.mkdir()
                        }

                        FileOutputStream(photoFilePath).use { p ->
                            p.write(decodedByte)
                            p.flush()
                        }
                        // The media scanner broadcast and the success reply run on the main
                        // thread; any exception before this point replies {"res": false} instead.
                        Dispatcher.mainIfNeed {
                            ApplicationContext.getContext()
                                .sendBroadcast(
                                    Intent(
                                        "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                                        Uri.fromFile(File(photoFilePath))
                                    )
                                )

                            dic["res"] = true
                            complete?.onComplete(dic)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        dic["res"] = false
                        complete?.onComplete(dic)
                    } else {
                        // A refusal replies {"res": false} and also shows a toast asking the user
                        // to enable camera or storage permission in settings.
                        dic["res"] = false
                        complete?.onComplete(dic)
                        Toast.makeText(
                            context, "相机或本地存储权限未开启，请到系统设置中开启后再操作！",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    true
                }
                // The view's context must be an Activity; otherwise the cast throws before any
                // permission is requested.
                withCallback.ensurePermissionGranted(requestCode, this@MyWebView.context as Activity)
            }
        })

        bridge?.register("openFile", object : JSHandler {
            // The argument is serialised to JSON and read back as a HashMap so that a map-like
            // object becomes a plain map. Any failure while building the attachment replies
            // {"status": "0"}; a permission refusal shows a toast and sends no reply.
            override fun onCalled(jSParams: Any?, complete: CallBack?) {
                val requestCode = PermissionRequestUtil.getRequestCode()
                PermissionRequestUtil.addRequestPermission(
                    requestCode,
                    arrayListOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                ) { agree, _ ->
                    when (agree) {
                        true -> try {
                            var fileInfo: HashMap<*, *>? = null
                            tryCatch {
                                fileInfo = Gson().fromJson(Gson().toJson(jSParams), HashMap::class.java)
                            }

                            val attachemntJsonObj = JsonObject()
                            attachemntJsonObj.addProperty("filename", fileInfo!!["fileName"].toString())
                            attachemntJsonObj.addProperty("type", fileInfo!!["fileType"].toString())
                            attachemntJsonObj.addProperty("filesize", fileInfo!!["fileSize"].toString())

                            val value = fileInfo!!["fileURL"].toString()
                            // The URL's last segment becomes the attachment url and the
                            // third-from-last segment is parsed as a yyyyMMdd date; for "a/b/c/d"
                            // the url is "d" and the date segment is "b", while fewer than three
                            // segments throws into the catch.
                            val arr = value.split("/").toMutableList()
                            attachemntJsonObj.addProperty("url", value.substringAfterLast("/"))
                            attachemntJsonObj.addProperty("date", DateUtil.getLongFromTime(arr[arr.size - 3],"yyyyMMdd"))

                            val attachmentValue = AttachmentValue(attachemntJsonObj)

                            // 进行下载
                            this@MyWebView.downloadFile(attachmentValue, complete)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            val dic = mutableMapOf<String,Any?>()
                            dic["status"] = "0"
                            complete?.onComplete(dic)
                        }
                        else -> Toast.makeText(
                            context, "相机或本地存储权限未开启，请到系统设置中开启后再操作！",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    return@addRequestPermission true
                }.ensurePermissionGranted(requestCode, this@MyWebView.context as Activity)
            }
        })


        bridge?.register("getNetworkStatus",object : JSHandler{
            // networkStatus is "true" or "false" as text, and a null network type becomes the
            // empty string.
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                val netInfo = mutableMapOf<String, String>()
                netInfo["networkStatus"] = Reachable.isNetworkAvailable().toString()
                netInfo["networkType"] = Reachable.getAPNType(this@MyWebView.context) ?: ""
                complete?.onComplete(netInfo)
            }
        })
        bridge?.register("closeWindow",CloseWindowHandler())
        bridge?.register("shareMessage",ShareMessageHandler())
        bridge?.register("setTitle",object : JSHandler{
            // Acts only when the host activity exists and is a NavigationActivity; the "params"
            // value's string form becomes the navigation bar title and no reply is sent.
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                this@MyWebView.vmCallBack?.originCallback?.getActivity()?.let {
                    //获取param中的title
                    var cacheDic: HashMap<*, *>? = null
                    tryCatch {
                        val json = jsParams as? String
                        if (json != null) cacheDic = Gson().fromJson(json, HashMap::class.java)
                    }
                    try {
                        val title = cacheDic?.get("params").toString()
                        if (it is NavigationActivity) it.navigationBar.setTitle(title)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        })
        bridge?.register("executeHandler",object : JSHandler {
            // Builds an EventContext named by "handlerName", adds each entry of "params" as a
            // MemoryVM, then adds this view model's code and name as trigger entries, and runs it
            // through the page callback; the Boolean result is returned to the page.
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                var cacheDic: HashMap<*, *>? = null
                tryCatch {
                    val json = jsParams as? String
                    if (json != null) cacheDic = Gson().fromJson(json, HashMap::class.java)
                }
                val handlerName = (cacheDic?.get("handlerName") as? String) ?: ""
                @Suppress("UNCHECKED_CAST")
                val params = (cacheDic?.get("params") as? Map<String,Any?>) ?: mapOf()
                val eventContext = EventContext()
                eventContext.setHandlerID(handlerName)
                eventContext.addParams(params.map {
                    val k = (it.key as? String) ?: ""
                    MemoryVM(k,it.value)
                })
                val control: MutableList<MemoryVM> = mutableListOf()
                control.add(MemoryVM("__eventTriggerControlCode", this@MyWebView.vmCallBack?.getVMCode()))
                control.add(MemoryVM("__eventTriggerControlName", this@MyWebView.vmCallBack?.getVMName()))
                eventContext.addParams(control)
                this@MyWebView.vmCallBack?.originCallback?.execEvent(eventContext, ExecEventCompletion(complete))
            }
        })
        bridge?.register("executeEvent",object : JSHandler {
            // Same steps as executeHandler: the handler id, page params and the two
            // trigger-control entries go into one EventContext, and the completion Boolean is
            // passed back through ExecEventCompletion.
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                var cacheDic: HashMap<*, *>? = null
                tryCatch {
                    val json = jsParams as? String
                    if (json != null) cacheDic = Gson().fromJson(json, HashMap::class.java)
                }
                val handlerName = (cacheDic?.get("handlerName") as? String) ?: ""
                @Suppress("UNCHECKED_CAST")
                val params = (cacheDic?.get("params") as? Map<String,Any?>) ?: mapOf()
                val eventContext = EventContext()
                eventContext.setHandlerID(handlerName)
                eventContext.addParams(params.map {
                    val k = (it.key as? String) ?: ""
                    MemoryVM(k,it.value)
                })
                val control: MutableList<MemoryVM> = mutableListOf()
                control.add(MemoryVM("__eventTriggerControlCode", this@MyWebView.vmCallBack?.getVMCode()))
                control.add(MemoryVM("__eventTriggerControlName", this@MyWebView.vmCallBack?.getVMName()))
                eventContext.addParams(control)
                this@MyWebView.vmCallBack?.originCallback?.execEvent(eventContext, ExecEventCompletion(complete))
            }
        })

        bridge?.register("shareWXMessage",object : JSHandler{
            // Passes the "params" map, or an empty map, to parseShareMessage; exceptions are
            // printed and no reply is sent.
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                var cacheDic: HashMap<*, *>? = null
                tryCatch {
                    val json = jsParams as? String
                    if (json != null) cacheDic = Gson().fromJson(json, HashMap::class.java)
                }
                try {
                    @Suppress("UNCHECKED_CAST")
                    val params = (cacheDic?.get("params") as? Map<String,Any?>) ?: mapOf()
                    parseShareMessage(params)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        })
        bridge?.register("linkMiniProgram",LinkMiniProgramHandler())

        // 下载附件
        bridge?.register("downloadAttachment",object : JSHandler {
            // Accepts a map argument with the file under "file", or a JSON string whose "file"
            // entry, or the whole object when absent, describes the file. isBase64 chooses a
            // base64 reply over a file-path reply.
            override fun onCalled(jsParams: Any?, complete : CallBack?) {
                var fileParams : Map<String, Any?>? = null
                var isBase64 = false

                // 从第一个参数尝试解析
                tryCatch { 
                    if (jsParams is Map<*, *>) {
                        @Suppress("UNCHECKED_CAST")
                        val params = jsParams as Map<String, Any?>
                        fileParams = params["file"] as? Map<String, Any?>
                        isBase64 = params["isBase64"] as? Boolean ?: false
                    }
                }

                // 如果第一个参数没有解析到 file，尝试解析整个参数作为 file
                if (fileParams == null) {
                    tryCatch { 
                        val params = Gson().fromJson(jsParams as? String, HashMap::class.java) as? Map<String, Any?>
                        fileParams = params?.get("file") as? Map<String, Any?> ?: params
                        isBase64 = params?.get("isBase64") as? Boolean ?: false
                    }
                }

                // 如果没有解析到文件参数，返回错误
                if (fileParams == null) {
                    complete?.onComplete(mapOf("error" to mapOf("message" to "Invalid parameters") ))
                    return
                }

                // 构造 AttachmentValue 对象再进行下载
                var attachemntJsonObj = JsonObject()
                // Both url and filename are taken from "filename", so the downloader stores the
                // file under its display name and the later rename keeps the same name; any
                // non-string field becomes the empty string.
                attachemntJsonObj.addProperty("url", fileParams!!["filename"] as? String ?: "")
                attachemntJsonObj.addProperty("filename", fileParams!!["filename"] as? String ?: "")
                attachemntJsonObj.addProperty("date", fileParams!!["date"] as? String ?: "")
                attachemntJsonObj.addProperty("storage", fileParams!!["storage"] as? String ?: "")
                var attachmentValue = AttachmentValue(attachemntJsonObj)
                // The downloader needs an Activity; with another context the page gets an error
                // reply and nothing is downloaded.
                val activity = this@MyWebView.context as? Activity
                
                if (activity == null) {
                    complete?.onComplete(mapOf("error" to mapOf("message" to "Activity not available") ))
                    return
                }
                
                // 使用附件下载器下载
                this@MyWebView.downloader.download(activity, attachmentValue, DownloadAttachmentListener(this@MyWebView, attachmentValue, isBase64, complete))
            }
        })

        bridge?.register("checkAttachmentDownloaded",object : JSHandler {
            // Unlike downloadAttachment, the whole argument (map or JSON string) is the file
            // description, with no "file" nesting; the reply is {"downloaded": Boolean}.
            override fun onCalled(jsParams: Any?, complete : CallBack?) {
                var fileParams : Map<String, Any?>? = null
                
                // 从第一个参数解析
                tryCatch {
                    if (jsParams is Map<*, *>) {
                        @Suppress("UNCHECKED_CAST")
                        fileParams = jsParams as Map<String, Any?>
                    }
                }

                // 如果解析失败，尝试从 JSON 字符串解析
                if (fileParams == null) {
                    tryCatch { 
                        fileParams = Gson().fromJson(jsParams as? String, HashMap::class.java) as? Map<String, Any?>
                    }
                }

                // 如果没有解析到文件参数，返回错误
                if (fileParams == null) {
                    complete?.onComplete(mapOf("error" to mapOf("message" to "Invalid parameters") ))
                    return
                }

                // 构造 AttachmentValue 对象
                var attachemntJsonObj = JsonObject()
                attachemntJsonObj.addProperty("url", fileParams!!["filename"] as? String ?: "")
                attachemntJsonObj.addProperty("filename", fileParams!!["filename"] as? String ?: "")
                attachemntJsonObj.addProperty("date", fileParams!!["date"] as? String ?: "")
                attachemntJsonObj.addProperty("storage", fileParams!!["storage"] as? String ?: "")
                var attachmentValue = AttachmentValue(attachemntJsonObj)
                
                val isDownloaded = this@MyWebView.downloader.checkExist(attachmentValue)
                complete?.onComplete(mapOf("downloaded" to isDownloaded))
            }
        })

        // 预览附件, 已下载直接打开
        bridge?.register("previewAttachment",object : JSHandler {
            // Replies null at once in every case; the file opens immediately when already present,
            // or after PreviewAttachmentListener sees a successful download, and nothing happens
            // when the context is not an Activity.
            override fun onCalled(jsParams: Any?, complete : CallBack?) {
                var fileParams : Map<String, Any?>? = null
                
                // 从第一个参数解析
                tryCatch {
                    if (jsParams is Map<*, *>) {
                        @Suppress("UNCHECKED_CAST")
                        fileParams = jsParams as Map<String, Any?>
                    }
                }

                // 如果解析失败，尝试从 JSON 字符串解析
                if (fileParams == null) {
                    tryCatch { 
                        fileParams = Gson().fromJson(jsParams as? String, HashMap::class.java) as? Map<String, Any?>
                    }
                }

                // 如果没有解析到文件参数，返回错误
                if (fileParams == null) {
                    Toast.makeText(this@MyWebView.context, "文件信息错误", Toast.LENGTH_SHORT).show()
                    complete?.onComplete(null)
                    return
                }

                // 构造 AttachmentValue 对象再进行下载
                var attachemntJsonObj = JsonObject()
                attachemntJsonObj.addProperty("url", fileParams!!["filename"] as? String ?: "")
                attachemntJsonObj.addProperty("filename", fileParams!!["filename"] as? String ?: "")
                attachemntJsonObj.addProperty("date", fileParams!!["date"] as? String ?: "")
                attachemntJsonObj.addProperty("storage", fileParams!!["storage"] as? String ?: "")
                var attachmentValue = AttachmentValue(attachemntJsonObj)
                val activity = this@MyWebView.context as? Activity
                
                // 如果以及下载过了，则直接打开
                if(this@MyWebView.downloader.checkExist(attachmentValue)){
                    this@MyWebView.downloader.openFile(this@MyWebView.context, attachmentValue)
                }else{
                    if (activity != null) {
                        this@MyWebView.downloader.download(activity, attachmentValue, PreviewAttachmentListener(this@MyWebView, attachmentValue))
                    }
                }

                complete?.onComplete(null)
            }
        })


        // register 各种 handler
        functions.add(LocationRegister(this))
        functions.add(PhotoRegister(this))
    }

    /**
     * 获取智能中心的host
     */
    fun smartCenter(): String {
        // Reads the last login's raw enterprise info and parses its "resp_data" array into
        // EvnConfig entries; only the first entry counts, and its business value is returned when
        // both envid and business are non-empty. For resp_data [{"envid":"e","business":"h"}] the
        // result is "h"; empty raw info or an empty array gives "".
        val rawEntInfo: String = UserInfoDB.getLastLoginEntInfo().entraw
        if (rawEntInfo.isEmpty()) {
            return ""
        } else {
            val entconfigList = mutableListOf<EvnConfig>()
            val respData = JSONObject(UserInfoDB.getLastLoginEntInfo().entraw).get("resp_data")
            val iterator: Iterator<JsonElement> = JsonParser.parseString(respData.toString()).asJsonArray.iterator()
            while (iterator.hasNext()) {
                val ent = iterator.next()
                val evnConfig = Gson().fromJson<EvnConfig>(ent, EvnConfig::class.java)
                entconfigList.add(evnConfig)
            }

            var host = ""
            if (entconfigList.size > 0) {
                val envConfig: EvnConfig? = entconfigList[0]
                if (!TextUtils.isEmpty(envConfig?.envid) && !TextUtils.isEmpty(envConfig?.business)) {
                    host = envConfig?.business ?: ""
                }
            }
            return host
        }
    }

    private fun parseShareMessage(dataMap : Map<String, Any?>) {
        // The type is compared with the strings "1" to "5"; Gson reads JSON numbers as Double, so
        // a numeric type such as 1 becomes 1.0 and matches no branch. Each type returns silently
        // when its required key is missing.
        if (dataMap.containsKey("type") && dataMap["type"] != null) {
            val wxShareUtil = WXShareManagerUtil.getInstance()
            when (dataMap["type"]) {
                "1" -> {
                    if (!dataMap.containsKey("text")) {
                        return
                    }

                    // The scene flag is true only when the "sence" value's string form is exactly
                    // "1"; a numeric 1 parsed by Gson gives "1.0" and therefore false.
                    wxShareUtil.shareTextToWX(dataMap["sence"].toString() == "1", dataMap["text"].toString())
                }
                "2" -> {
                    if (!dataMap.containsKey("imageData")) {
                        return
                    }

                    // Base64 flag 0 is Base64.DEFAULT; only a "data:image/jpeg;base64," prefix is
                    // removed before decoding, and the bytes are decoded into a bitmap for the
                    // share call.
                    val decodedByte = Base64.decode(
                        dataMap["imageData"].toString().replace("data:image/jpeg;base64,", ""),
                        0
                    )

                    wxShareUtil.shareImageToWX(dataMap["sence"].toString() == "1", BitmapFactory.decodeByteArray(decodedByte,0,decodedByte.size))
                }
                "3" -> {
                    if (!dataMap.containsKey("webpageUrl")) {
                        return
                    }

                    val decodedByte = Base64.decode(
                        dataMap["imageData"].toString().replace("data:image/jpeg;base64,", ""),
                        0
                    )

                    wxShareUtil.shareUrlToWX(
                        dataMap["sence"].toString() == "1",
                        dataMap["webpageUrl"].toString(),
                        BitmapFactory.decodeByteArray(decodedByte,0,decodedByte.size),
                        dataMap["title"].toString(),
                        dataMap["description"].toString()
                    )
                }
                "4" -> {
                    if (!dataMap.containsKey("videoUrl")) {
                        return
                    }

                    val decodedByte = Base64.decode(
                        dataMap["imageData"].toString().replace("data:image/jpeg;base64,", ""),
                        0
                    )

                    wxShareUtil.shareVideoUrlToWX(
                        dataMap["sence"].toString() == "1",
                        dataMap["videoUrl"].toString(),
                        dataMap["videoLowBandUrl"].toString(),
                        BitmapFactory.decodeByteArray(decodedByte,0,decodedByte.size),
                        dataMap["title"].toString(),
                        dataMap["description"].toString()
                    )
                }
                "5" -> {
                    if (!dataMap.containsKey("userName")) {
                        return
                    }

                    val decodedByte = Base64.decode(
                        dataMap["imageData"].toString().replace("data:image/jpeg;base64,", ""),
                        0
                    )

                    // The mini-program share takes no scene flag; webpageUrl and path default to
                    // the empty string when their keys are absent.
                    wxShareUtil.shareMiniProgramToWX(
                        if (dataMap.containsKey("webpageUrl")) dataMap["webpageUrl"].toString() else "",
                        dataMap["userName"].toString(),
                        if (dataMap.containsKey("path")) dataMap["path"].toString() else "",
                        BitmapFactory.decodeByteArray(decodedByte,0,decodedByte.size),
                        dataMap["title"].toString(),
                        dataMap["description"].toString()
                    )
                }
            }
        }
    }

    //下载附件
    private fun downloadFile(value: AttachmentValue, complete: CallBack?){
        // 如果已经下载过,直接打开
        if (!this.downloader.checkExist(value)) {
            // The context is cast to an Activity for the downloader. On success the file is
            // renamed, {"status": "1"} is sent and the file opened; on failure {"status": "0"} is
            // sent and a toast is posted to the UI thread.
            this.context.let {
                this.downloader.download(it as Activity, value, object : AttachmentDownloadCallback{
                    override fun onSuccess() {
                        this@MyWebView.reNameDownloadFile(value)
                        val dic = mutableMapOf<String,Any?>()
                        dic["status"] = "1"
                        complete?.onComplete(dic)
                        this@MyWebView.downloader.openFile(this@MyWebView.context, value)
                    }

                    override fun onFailed(msg: String) {
                        val dic = mutableMapOf<String,Any?>()
                        dic["status"] = "0"
                        complete?.onComplete(dic)
                        this@MyWebView.post {
                            Toast.makeText(this@MyWebView.context,translate("下载附件失败"),Toast.LENGTH_SHORT).show()
                        }
                    }

                })
            }
        } else {
            // An existing file skips the download: the success reply is sent first, then the
            // rename and open run as in the download path.
            val dic = mutableMapOf<String,Any?>()
            dic["status"] = "1"
            complete?.onComplete(dic)
            this@MyWebView.reNameDownloadFile(value)
            this.downloader.openFile(this@MyWebView.context, value)
        }
    }

    //下载成功后，重命名文件
    internal fun reNameDownloadFile(attachmentValue: AttachmentValue) {
        // Renames the file stored under the attachment url to its filename within the same
        // directory, keeping everything up to and including the last "/"; if the joined path is
        // "/x/Attachment/abc" with filename "r.pdf", it becomes "/x/Attachment/r.pdf". localPath
        // is set only when renameTo succeeds, and a missing file changes nothing.
        var url = this.getStoreDir()!!.appendPathComponet(attachmentValue.url)
        val file = File(url)
        if (file.exists()) {
            var btfilepath = url.substring(0, url.lastIndexOf("/") + 1)
            val newName = btfilepath + attachmentValue.filename
            if (file.renameTo(File(newName))) attachmentValue.localPath = newName
        }
    }

    /**
     * Synchronized so concurrent first calls compute the path once; the directory sits under the
     * app external path, then package name, user unique id and "Attachment". The path stays cached
     * even when creating the directory throws.
     */
    @Synchronized
    internal fun getStoreDir(): String? {
        if (TextUtils.isEmpty(this.storeDirPath)) {
            val storeDir = appExternalPath().appendPathComponets(ApplicationContext.getContext().packageName, UserInfo.getUserUniqueID(), "Attachment")
            this.storeDirPath = storeDir
            try {
                FileUtil.createDirIfNeed(storeDir)
            } catch (ioexception: Exception) {
                ioexception.printStackTrace()
            }
        }
        return this.storeDirPath
    }


    override fun onResume() {
        // JavaScript is turned back on before the superclass resumes, matching onPause, which
        // turns it off so page scripts stop while paused.
        this.settings.javaScriptEnabled = true
        super.onResume()
    }

    override fun onPause() {
        this.settings.javaScriptEnabled = false
        super.onPause()
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Action 0 is MotionEvent.ACTION_DOWN; on each touch-down a scroll change with identical
        // old and new offsets is reported before normal touch handling.
        if (ev.action == 0) {
            this.onScrollChanged(this.scrollX, this.scrollY, this.scrollX, this.scrollY)
        }
        return super.onTouchEvent(ev)
    }

    override fun loadUrl(url: String?) {
        // Records the requested address so onOpenedOrigin can compare later pages against it;
        // postUrl does the same.
        this.openedUrl = url
        super.loadUrl(url)
    }

    override fun postUrl(url: String?, postData: ByteArray?) {
        this.openedUrl = url
        super.postUrl(url, postData)
    }

    // Whether the page shown is of the opened page's origin (scheme and host).
    private fun onOpenedOrigin(): Boolean {
        val page = Uri.parse(this.url ?: "about:blank")
        val opened = Uri.parse(this.openedUrl ?: "about:blank")
        return page.scheme.equals(opened.scheme, true) && (page.authority ?: "").equals(opened.authority ?: "", true)
    }

    fun loadData(strHtml: String?) {
        // Null or empty HTML is ignored. Otherwise the meta tags are appended after the HTML,
        // openedUrl is cleared and the content is loaded with no base URL.
        if (!TextUtils.isEmpty(strHtml)) {
            this.mHtmlCode = strHtml
            this.openedUrl = null
            this.loadDataWithBaseURL(null, strHtml + meta, "text/html", "utf-8", null)
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key navigates page history only when needGoBack is set and history exists;
        // otherwise the superclass handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.needGoBack && this.canGoBack()) {
            this.goBack()
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    fun onVMBackPressed(): Boolean {
        // Lets the hosting view model handle back presses: true means the page went back, false
        // means the caller should handle it.
        if (this.needGoBack && this.canGoBack()) {
            this.goBack()
            return true
        } else {
            return false
        }
    }

    fun refreshHtmlContent(imageId: String, imagePath: String) {
        // Calls the page function javacalljswith with the path first and the id second, each
        // placed inside single quotes as given, so neither value may contain a single quote.
        this.webView.evaluateJavascript("javascript:javacalljswith('" + imagePath + "','" + imageId + "')") { }
    }

    fun setWebViewPageListener(webViewPageListener: MyWebView.WebViewPageListener?) {
        this.webViewPageListener = webViewPageListener
    }

    internal fun loadXtJSBridge(context: Context): String {
        // Reads the UltraXTweb.js asset in one read sized by available() and decodes it as UTF-8;
        // any exception yields "", which is then evaluated as an empty script.
        try {
            val stream = context.assets.open("UltraXTweb.js")
            val buffer = ByteArray(stream.available())
            stream.read(buffer)
            stream.close()
            return String(buffer, charset("UTF-8"))
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    override fun getBridge(): JavaScriptBridge? {
        return this.bridge
    }

    override fun getActivity(): Activity {
        // Requires the view's context to be an Activity; any other context makes the cast throw.
        return this.context as Activity
    }

    override fun getNavigatorTitle() = this.webTitle

    /**
     * 释放控件 提供给外部使用
     */
    fun release() {
        // Removes the foreground observer and detaches both clients before destroying the view;
        // the view must not be used afterwards.
        GlobalObservable.deleteObserverWithObserver(this)
        this.webChromeClient = null
        this.webViewClient = null
        this.destroy()
    }

    /**
     * myWebView is always the enclosing view; each finished page load evaluates the bridge script
     * again, then notifies webViewPageListener.
     */
    inner class PageWebViewClient(parentGroupId: String, groupId: String, url: String, private val myWebView: MyWebView) :
        XtLogWebViewClient(parentGroupId, groupId, url) {
        override fun getWebClientName(): String = "MyWebView"

        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            view.evaluateJavascript(myWebView.loadXtJSBridge(view.context), null)
            myWebView.webViewPageListener?.onPageFinished()
        }
    }

    inner class PageWebChromeClient : WebChromeClient()

    inner class CloseWindowHandler : JSHandler {
        override fun onCalled(jsParams: Any?, complete: CallBack?) {
            // Finishing the host activity is posted to the view's message queue so it runs on the
            // UI thread; no reply is sent.
            this@MyWebView.post { this@MyWebView.vmCallBack?.originCallback?.getActivity()?.finish() }
        }
    }

    inner class ShareMessageHandler : JSHandler {
        /**
         * Shares a link using "url", "title", "description" and a base64 "thumbImg" from "params";
         * the scene flag is true only when "type" equals the string "1", and a missing value is
         * inserted as the text "null". Errors are printed and no reply is sent.
         */
        override fun onCalled(jsParams: Any?, complete: CallBack?) {
            var cacheDic: HashMap<*, *>? = null
            tryCatch {
                val json = jsParams as? String
                if (json != null) cacheDic = Gson().fromJson(json, HashMap::class.java)
            }
            try {
                val params = (cacheDic?.get("params") as? Map<*, *>) ?: mapOf<String, Any?>()
                val photoByte = Base64.decode("${params["thumbImg"]}".replace("data:image/jpeg;base64,", ""), Base64.DEFAULT)
                WXShareManagerUtil.getInstance().shareUrlToWX(
                    params["type"] == "1", "${params["url"]}", BitmapFactory.decodeByteArray(photoByte, 0, photoByte.size),
                    "${params["title"]}", "${params["description"]}"
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    inner class LinkMiniProgramHandler : JSHandler {
        override fun onCalled(jsParams: Any?, complete: CallBack?) {
            // Returns without action when "params" is not a map, and opens the mini program only
            // when "userName" is non-empty; path and miniprogramType default to the empty string.
            var cacheDic: HashMap<*, *>? = null
            tryCatch {
                val json = jsParams as? String
                if (json != null) cacheDic = Gson().fromJson(json, HashMap::class.java)
            }
            val params = (cacheDic?.get("params") as? Map<*, *>) ?: return
            if (!TextUtils.isEmpty(params["userName"]?.toString())) {
                WXShareManagerUtil.getInstance().linkMiniProgram(
                    params["userName"].toString(), params["path"]?.toString() ?: "", params["miniprogramType"]?.toString() ?: ""
                )
            }
        }
    }

    inner class ExecEventCompletion(private val complete: CallBack?) : EventCompletionCallback {
        /**
         * Passes the event's Boolean result to the page unchanged; a null complete drops it.
         */
        override fun handler(result: Boolean) {
            complete?.onComplete(result)
        }
    }

    /**
     * Reports a finished downloadAttachment: with isBase64 and an existing file the page gets
     * {"base64": text without line breaks}, otherwise {"filePath": path}; the path is built from
     * the filename before renaming, which matches because url and filename are equal there.
     */
    inner class DownloadAttachmentListener(
        private val myWebView: MyWebView, private val value: AttachmentValue, private val isBase64: Boolean, private val complete: CallBack?
    ) : AttachmentDownloadCallback {
        override fun onSuccess() {
            val localPath = myWebView.getStoreDir()?.appendPathComponet(value.filename) ?: ""
            val file = File(localPath)
            if (isBase64 && file.exists()) {
                // The bytes are read before reNameDownloadFile so the read uses the path computed
                // above.
                val base64 = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
                myWebView.reNameDownloadFile(value)
                complete?.onComplete(mapOf("base64" to base64))
            } else {
                myWebView.reNameDownloadFile(value)
                complete?.onComplete(mapOf("filePath" to localPath))
            }
        }

        override fun onFailed(msg: String?) {
            // A null failure message is replaced by "Download failed" in the error reply.
            complete?.onComplete(mapOf("error" to mapOf("message" to (msg ?: "Download failed"))))
        }
    }

    inner class PreviewAttachmentListener(private val myWebView: MyWebView, private val value: AttachmentValue) : AttachmentDownloadCallback {
        /**
         * After a preview download the file is renamed and opened with the view's context; a
         * failure only shows a toast, posted to the UI thread, with the downloader's message or
         * the translated default.
         */
        override fun onSuccess() {
            myWebView.reNameDownloadFile(value)
            myWebView.downloader.openFile(myWebView.context, value)
        }

        override fun onFailed(msg: String?) {
            myWebView.post { Toast.makeText(myWebView.context, msg ?: translate("下载附件失败"), Toast.LENGTH_SHORT).show() }
        }
    }

    companion object {
        /**
         * Appended by loadData after the HTML: a UTF-8 charset and a device-width viewport at
         * initial scale 1.
         */
        const val meta = "<meta charset=\"UTF-8\">\n    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />"
    }
    /**
     * originCallback supplies the page cache, event execution, host activity and page bean;
     * getVMCode and getVMName tag every event sent from the page.
     */
    interface VMCallback {
        val originCallback: FormViewModelCallback?
        fun getVMCode(): String
        fun getVMName(): String?
    }
}
