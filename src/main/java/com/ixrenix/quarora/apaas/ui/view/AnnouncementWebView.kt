/*
 * Hosts announcement pages in a Tencent SDK WebView and gives them native features through a
 * JavaScriptBridge: page cache, device and network info, image saving, file and attachment
 * download and preview, WeChat sharing, and form event execution. Construction runs initView and
 * then initBridge. Handlers are registered only when a VMCallback is supplied, and they forward to
 * it, to TokenStore, to WXShareManagerUtil and to the shared AttchmentDownloader. After each page
 * load, the client injects the UltraXTweb.js script, which is read once and then cached. loadUrl
 * records the opened address, and getDeviceInfo compares the current page's origin with it before
 * adding session tokens; attachment reads and renames are checked against a per-user store
 * directory.
 */
package com.ixrenix.quarora.apaas.ui.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.MemoryVM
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
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.appExternalPath
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.appendPathComponets
import com.ixrenix.apaas.utils.reachable.Reachable
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.WXShareManagerUtil
import com.ixrenix.apaas.webview.XtLogWebViewClient
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.bridge.CallBack
import com.ixrenix.apaas.widget.bridge.JSHandler
import com.ixrenix.apaas.widget.bridge.JavaScriptBridge
import com.ixrenix.apaas.widget.bridge.JavaScriptBridgeDelegate
import com.ixrenix.apaas.widget.bridge.tryCatch
import com.ixrenix.apaas.widget.util.WebViewDebugSwitch
import com.ixrenix.apaas.widget.view.QuaroraWidgetModelManager
import com.ixrenix.apaas.widget.view.attachment.AttachmentDownloadCallback
import com.ixrenix.apaas.widget.view.attachment.AttachmentValue
import com.ixrenix.apaas.widget.view.attachment.AttchmentDownloader
import com.ixrenix.apaas.widget.view.rulevalidator.EvnConfig
import java.io.File
import java.io.FileOutputStream
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.UUID
import org.json.JSONObject

/**
 * A null vmCallBack still gives a working view with settings and clients, but the page gets no
 * native handlers.
 */
class AnnouncementWebView @SuppressLint("SetJavaScriptEnabled")
constructor(context: Context, val vmCallBack: AnnouncementWebView.VMCallback?) : WebView(context) {

    /**
     * Stays null unless initBridge gets a non-null vmCallBack; every register call goes through
     * ?., so a missing bridge is skipped without error.
     */
    private var bridge: JavaScriptBridge? = null
    /**
     * Alias of this, used inside the anonymous delegate, where a bare this would mean the delegate
     * object.
     */
    private var webView = this

    // The address that the app itself loaded: getDeviceInfo hands the session only to a page of its origin.
    private var openedUrl: String? = null

    /**
     * Settings and both clients are in place before the bridge is created and its handlers are
     * registered.
     */
    init {
        initView()
        initBridge()
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun initView() {
        val webSettings = settings
        // Needed for the bridge calls and for the script that onPageFinished evaluates.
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
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        // These three settings let file-URL pages read files and reach other origins, so page
        // content loaded from disk can use the same bridge.
        webSettings.allowFileAccess = true
        webSettings.allowUniversalAccessFromFileURLs = true
        webSettings.allowFileAccessFromFileURLs = true
        // In compatibility mode, an https page may still load some http subresources.
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)

        // Removes interfaces that some platform versions add by default, so the page only sees the
        // ones the bridge injects.
        removeJavascriptInterface("searchBoxJavaBridge_")
        removeJavascriptInterface("accessibility")
        removeJavascriptInterface("accessibilityTraversal")

        // 设置WebViewClient
        webViewClient = ViewWebViewClient(
            "",
            radomId(FlyEye),
            "",
            this
        )

        // 设置WebChromeClient
        webChromeClient = ViewWebChromeClient()
    }

    private fun initBridge() {
        // Returning here leaves bridge null; the handlers below all dereference vmCallBack, so
        // none of them are registered.
        if (vmCallBack == null) {
            Log.w(TAG, "vmCallBack is null, bridge will not be initialized.")
            return
        }

        // 调试工具
        WebViewDebugSwitch.apply(context)
        // 初始化JavaScriptBridge
        bridge = JavaScriptBridge(object : JavaScriptBridgeDelegate {
            // Bridge scripts run on this view; their return value is discarded because the
            // callback is null.
            override fun evaluateJavascript(jsScript: String) {
                webView.evaluateJavascript(jsScript, null)
            }

            // The bridge decides names and objects; this view only attaches and detaches them.
            override fun addJavascriptInterface(injector: Any, injectorName: String) {
                webView.addJavascriptInterface(injector, injectorName)
            }

            override fun removeJavascriptInterface(injectorName: String) {
                webView.removeJavascriptInterface(injectorName)
            }
        })

        // 注册getPageCache
        bridge?.register("getPageCache", JSHandler { jsParams, complete ->
            var paramsMap: Map<String, Any>? = null
            // tryCatch swallows parse errors; non-string params leave paramsMap null, so the key
            // falls back to "".
            tryCatch {
                if (jsParams is String) {
                    paramsMap = Gson().fromJson<HashMap<String, Any>?>(
                        jsParams,
                        HashMap::class.java
                    )
                }
            }
            // A missing or non-string "__CacheKey" still triggers a lookup, using the empty key.
            val key = paramsMap?.get("__CacheKey") as? String ?: ""
            val value = vmCallBack?.originCallback?.getPageCache(key)
            val map = LinkedHashMap<String, Any?>()
            // The reply always has a "value" entry, which is null when there is no originCallback
            // or nothing is stored.
            map["value"] = value
            complete?.onComplete(map)
        })

        // 注册setPageCache
        bridge?.register("setPageCache", JSHandler { jsParams, _ ->
            var paramsMap: Map<String, Any>? = null
            tryCatch {
                if (jsParams is String) {
                    paramsMap = Gson().fromJson<HashMap<String, Any>?>(
                        jsParams,
                        HashMap::class.java
                    )
                }
            }
            // The same parsing as getPageCache; the page gets no completion from this handler.
            val key = paramsMap?.get("__CacheKey") as? String ?: ""
            // Gson turns JSON numbers and booleans into non-strings, so such a value fails the
            // cast and is stored as "".
            val value = paramsMap?.get("__CacheValue") as? String ?: ""
            vmCallBack?.originCallback?.setPageCache(key, value)
        })

        // 注册getDeviceInfo（设备信息）
        bridge?.register("getDeviceInfo", JSHandler { _, complete ->
            val resultMap = LinkedHashMap<String, Any?>()
            resultMap["systemVersion"] = "Android ${DeviceUtil.sysVersion}"
            resultMap["deviceInfo"] = DeviceUtil.deviceInfo
            val clientVersion = DeviceUtil.clientVersion
            // Joins the first two entries of clientVersion with no separator; it needs at least
            // two entries.
            resultMap["softVersion"] = clientVersion[0] + clientVersion[1]
            // Session tokens are added only while the shown page shares scheme and authority with
            // openedUrl; the other fields are always sent.
            if (onOpenedOrigin()) {
                resultMap["token"] = TokenStore.token
                resultMap["refreshToken"] = TokenStore.refreshToken
                resultMap["tokenExpires"] = TokenStore.tokenExpires
            }
            // Empty when no enterprise info is stored (see smartCenter).
            resultMap["host"] = smartCenter()
            complete?.onComplete(resultMap)
        })

        // 注册saveImage（保存图片）
        bridge?.register("saveImage", JSHandler { jsParams, complete ->
            val requestCode = PermissionRequestUtil.getRequestCode()
            val permissions = ArrayList<String>()
            permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // 权限请求回调
            PermissionRequestUtil.addRequestPermission(requestCode, permissions) { isSuccess, _ ->
                val resultMap = LinkedHashMap<String, Any?>()
                if (isSuccess) {
                    try {
                        var paramsMap: Map<String, Any>? = null
                        tryCatch {
                            if (jsParams is String) {
                                paramsMap = Gson().fromJson<HashMap<String, Any>?>(jsParams, HashMap::class.java)
                            }
                        }
                        // A missing "params" gives an empty string, which decodes to zero bytes
                        // and still writes a file.
                        val imageData = paramsMap?.get("params") as? String ?: ""
                        // Only a JPEG data-URL prefix is stripped; any other prefix stays in
                        // place, Base64.decode throws, and the catch replies res false.
                        val base64 = imageData.replace("data:image/jpeg;base64,", "")
                        val bytes = Base64.decode(base64, Base64.DEFAULT)
                        // A random name means each save makes a new file instead of overwriting
                        // the last one.
                        val fileName = "${UUID.randomUUID()}.jpg"
                        val filePath = PhotoUtils.getBackupFilePath(File.separatorChar + fileName)
                        // The path is built from a separator plus a name, so the file has a parent
                        // directory to create if it is missing.
                        val parentFile = File(File(filePath).parent!!)
                        if (!parentFile.exists()) {
                            parentFile.mkdir()
                        }
                        // use closes the stream even when write throws, and the catch then reports
                        // the failure.
                        FileOutputStream(filePath).use { file ->
                            file.write(bytes)
                            file.flush()
                        }
                        // The broadcast and the success reply run on the main thread; failures
                        // before this point reply from the catch instead.
                        Dispatcher.mainIfNeed {
                            // The media-scanner broadcast makes the new image visible to gallery
                            // apps.
                            ApplicationContext.getContext().sendBroadcast(
                                Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(File(filePath))
                                )
                            )
                            resultMap["res"] = true
                            complete?.onComplete(resultMap)
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        resultMap["res"] = false
                        complete?.onComplete(resultMap)
                    }
                } else {
                    // A denied permission replies res false and also shows a toast.
                    resultMap["res"] = false
                    complete?.onComplete(resultMap)
                    Toast.makeText(context, "本地存储权限未开启，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT).show()
                }
                true
            }.ensurePermissionGranted(requestCode, context as Activity)
        })

        // 注册openFile（打开文件）
        bridge?.register("openFile", JSHandler { jsParams, complete ->
            val requestCode = PermissionRequestUtil.getRequestCode()
            val permissions = ArrayList<String>()
            permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // 权限请求回调
            PermissionRequestUtil.addRequestPermission(requestCode, permissions) { isSuccess, _ ->
                if (isSuccess) {
                    try {
                        var map: Map<String, Any>? = null
                        tryCatch {
                            // jsParams is round-tripped through Gson, so an object becomes a
                            // HashMap; a plain String serializes as a JSON string literal that
                            // cannot parse as a map, leaving map null, so the !! below throws and
                            // the catch replies status "0".
                            map = Gson().fromJson<HashMap<String, Any>?>(
                                Gson().toJson(jsParams),
                                HashMap::class.java
                            )
                        }
                        val downloadReport = JsonObject()
                        // Missing keys print as "null" through toString rather than failing.
                        downloadReport.addProperty("filename", map!!["fileName"].toString())
                        downloadReport.addProperty("type", map!!["fileType"].toString())
                        downloadReport.addProperty("filesize", map!!["fileSize"].toString())
                        val fileURL = map!!["fileURL"].toString()
                        // The date comes from the third-from-last path segment in yyyyMMdd form;
                        // for "h/s/D/k/f.pdf", the list has 5 parts and index 2 gives "D". A URL
                        // with fewer than three segments throws, and the page gets status "0".
                        val list = fileURL.split("/")
                        // Only the last segment is kept as url, the name under which the
                        // downloader stores the file.
                        downloadReport.addProperty("url", fileURL.substringAfterLast("/"))
                        downloadReport.addProperty(
                            "date",
                            DateUtil.getLongFromTime(list[list.size - 3], "yyyyMMdd")
                        )
                        // downloadFile replies status "1" or "0" and opens the file on success.
                        downloadFile(
                            AttachmentValue(downloadReport), complete
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        complete?.onComplete(linkedMapOf<String, Any?>("status" to "0"))
                    }
                } else {
                    // When permission is denied, this handler only shows a toast; the page gets no
                    // completion.
                    Toast.makeText(context, "本地存储权限未开启，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT).show()
                }
                true
            }.ensurePermissionGranted(requestCode, context as Activity)
        })

        // 注册getNetworkStatus（网络状态）
        bridge?.register("getNetworkStatus", JSHandler { _, complete ->
            val resultMap = LinkedHashMap<String, Any?>()
            // Sent as the string "true" or "false", not as a boolean.
            resultMap["networkStatus"] = Reachable.isNetworkAvailable().toString()
            // A null network type becomes "".
            resultMap["networkType"] = Reachable.getAPNType(context) ?: ""
            complete?.onComplete(resultMap)
        })

        // 注册closeWindow（关闭窗口）
        bridge?.register("closeWindow", JSHandler { _, _ ->
            vmCallBack?.close()
        })

        // 注册shareMessage（分享消息）
        bridge?.register("shareMessage", ShareMessageHandler())

        // 注册setTitle（设置标题）
        bridge?.register("setTitle", JSHandler { jsParams, _ ->
            var paramsMap: Map<String, Any>? = null
            tryCatch {
                if (jsParams is String) {
                    paramsMap = Gson().fromJson<HashMap<String, Any>?>(jsParams, HashMap::class.java)
                }
            }
            try {
                // toString on a missing value gives the text "null", which then becomes the title.
                val title = paramsMap?.get("params").toString()
                // The title changes only when the host activity is a NavigationActivity; otherwise
                // the call does nothing.
                if (vmCallBack?.originCallback?.getActivity() is NavigationActivity)
                    (vmCallBack?.originCallback?.getActivity() as NavigationActivity).navigationBar.setTitle(
                        title
                    )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })

        // 注册executeHandler（执行事件处理器）
        bridge?.register("executeHandler", JSHandler { jsParams, complete ->
            var paramsMap: Map<String, Any>? = null
            tryCatch {
                if (jsParams is String) {
                    paramsMap = Gson().fromJson<HashMap<String, Any>?>(jsParams, HashMap::class.java)
                }
            }
            // A missing handlerName runs with an empty handler ID.
            val handlerID = paramsMap?.get("handlerName") as? String ?: ""
            // A missing or non-map "params" gives no page parameters.
            val paramsMapValue = paramsMap?.get("params") as? Map<*, *> ?: mapOf<String, Any>()

            val eventContext = EventContext()
            eventContext.setHandlerID(handlerID)
            // Each page parameter becomes a MemoryVM; non-string keys become "".
            val vmList = paramsMapValue.map { (k, v) -> MemoryVM(k as? String ?: "", v) }
            eventContext.addParams(vmList)
            // The trigger-control code and name are added after the page's own parameters.
            eventContext.addParams(
                listOf(
                    MemoryVM("__eventTriggerControlCode", vmCallBack!!.getVMCode()),
                    MemoryVM("__eventTriggerControlName", vmCallBack!!.getVMName())
                )
            )
            // The !! calls above cannot throw, because handlers exist only when vmCallBack was
            // non-null. The boolean outcome goes back through ExecuteHandlerCompletion.
            vmCallBack.originCallback?.execEvent(eventContext, ExecuteHandlerCompletion(complete))
        })

        // 注册executeEvent（执行事件处理器）
        bridge?.register("executeEvent", JSHandler { jsParams, complete ->
            var paramsMap: Map<String, Any>? = null
            tryCatch {
                if (jsParams is String) {
                    paramsMap = Gson().fromJson<HashMap<String, Any>?>(jsParams, HashMap::class.java)
                }
            }
            val handlerID = paramsMap?.get("handlerName") as? String ?: ""
            val paramsMapValue = paramsMap?.get("params") as? Map<*, *> ?: mapOf<String, Any>()

            val eventContext = EventContext()
            eventContext.setHandlerID(handlerID)
            val vmList = paramsMapValue.map { (k, v) -> MemoryVM(k as? String ?: "", v) }
            eventContext.addParams(vmList)
            eventContext.addParams(
                listOf(
                    MemoryVM("__eventTriggerControlCode", vmCallBack!!.getVMCode()),
                    MemoryVM("__eventTriggerControlName", vmCallBack!!.getVMName())
                )
            )
            // Builds the same EventContext as executeHandler; only the completion class differs,
            // and both forward the boolean.
            vmCallBack.originCallback?.execEvent(eventContext, ExecuteEventCompletion(complete))
        })

        // 注册shareWXMessage（微信分享）
        bridge?.register("shareWXMessage", JSHandler { jsParams, _ ->
            var paramsMap: Map<String, Any>? = null
            tryCatch {
                if (jsParams is String) {
                    paramsMap = Gson().fromJson<HashMap<String, Any>?>(jsParams, HashMap::class.java)
                }
            }
            try {
                // A missing or non-map "params" gives an empty map, so parseShareMessage finds no
                // "type" and shares nothing.
                val map = paramsMap?.get("params") as? Map<String, Any> ?: mapOf()
                // The page gets no completion from this handler.
                parseShareMessage(map)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })

        // 注册linkMiniProgram（链接小程序）
        bridge?.register("linkMiniProgram", LinkMiniProgramHandler())

        // 注册downloadAttachment（下载附件）
        bridge?.register("downloadAttachment", JSHandler { jsParams, complete ->
            // 支持直接传入 { file: {...}, isBase64: boolean } 结构，也支持 { file: {...} } 或直接文件对象
            var fileMap: Map<String, Any>? = null
            // Base64 output is off unless the page asks for it.
            var isBase64 = false

            tryCatch {
                @Suppress("UNCHECKED_CAST")
                val params = jsParams as? Map<String, Any>
                // The first attempt treats jsParams as a map with a "file" entry; a map without
                // "file" leaves fileMap null, and the string fallback below then does nothing.
                if (params != null) {
                    fileMap = params["file"] as? Map<String, Any>
                    isBase64 = params["isBase64"] as? Boolean ?: false
                }
            }

            if (fileMap == null) {
                // 尝试作为字符串解析
                tryCatch {
                    val jsonStr = jsParams as? String
                    if (jsonStr != null) {
                        @Suppress("UNCHECKED_CAST")
                        val params = Gson().fromJson<HashMap<String, Any>>(jsonStr, HashMap::class.java)
                        // For a JSON string, a missing "file" key means the whole object is taken
                        // as the file description.
                        fileMap = params["file"] as? Map<String, Any> ?: params
                        isBase64 = params["isBase64"] as? Boolean ?: false
                    }
                }
            }

            val file = fileMap
            if (file == null) {
                complete?.onComplete(mapOf("error" to mapOf("message" to "Invalid parameters")))
                return@JSHandler
            }

            // 创建 AttachmentValue 对象
            val report = JsonObject()
            // Both url and filename come from the page's "filename" field.
            report.addProperty("url", (file["filename"] as? String) ?: "")
            report.addProperty("filename", (file["filename"] as? String) ?: "")
            report.addProperty("date", (file["date"] as? String) ?: "")
            report.addProperty("storage", (file["storage"] as? String) ?: "")
            val attachment = AttachmentValue(report)


            // 获取 Activity
            val activity = context as? Activity
            // The downloader needs an Activity, so another context type gets an error reply.
            if (activity == null) {
                complete?.onComplete(mapOf("error" to mapOf("message" to "Activity not available")))
                return@JSHandler
            }

            // 调用 attchmentDownloader
            downloader.download(activity, attachment, object  : AttachmentDownloadCallback {
                override fun onSuccess() {
                    val resultMap = mutableMapOf<String, Any>()
                    // Without isBase64, a successful download replies with an empty map.
                    if (isBase64) {
                        try {
                            // The local copy is looked up as store directory plus the attachment
                            // url.
                            val filePath = File(getStoreDir(), attachment.url).path
                            val file = File(filePath)
                            // The canonical-path check keeps reads inside the store directory,
                            // even when the name contains "..".
                            if (isInsideStoreDir(file) && file.exists()) {
                                val bytes = file.readBytes()
                                val base64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
                                resultMap["base64Data"] = base64
                                resultMap["fileName"] = attachment.filename
                                // fileType is the text after the last dot; with no dot, it is the
                                // text after the last slash, or "". For example, "a.pdf" gives
                                // "pdf", "dir/README" gives "README", and "README" gives "".
                                val extension = attachment.filename.substringAfterLast(".", "")
                                resultMap["fileType"] =
                                    extension.ifEmpty { attachment.filename.substringAfterLast("/", "") }
                                resultMap["fileSize"] = file.length().toString()
                                // Milliseconds since the epoch, as File.lastModified returns.
                                resultMap["lastModifiedDate"] = file.lastModified()
                            } else {
                                resultMap["error"] = mapOf("message" to "File not found")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            resultMap["error"] = mapOf("message" to (e.localizedMessage ?: "Encoding error"))
                        }
                    }
                    complete?.onComplete(resultMap)
                }
                override fun onFailed(msg: String) {
                    // Download failures reach the page as an error map with the downloader's
                    // message.
                    complete?.onComplete(mapOf("error" to mapOf("message" to msg)))
                }
            })
        })

        // 注册checkAttachmentDownloaded（检查文件是否已下载）
        bridge?.register("checkAttachmentDownloaded", JSHandler { jsParams, complete ->
            var fileMap: Map<String, Any>? = null
            // Takes the file object directly, either as a map or as a JSON string, with no "file"
            // wrapper.
            tryCatch {
                @Suppress("UNCHECKED_CAST")
                fileMap = jsParams as? Map<String, Any>
            }
            if (fileMap == null) {
                tryCatch {
                    val jsonStr = jsParams as? String
                    if (jsonStr != null) {
                        @Suppress("UNCHECKED_CAST")
                        fileMap = Gson().fromJson<HashMap<String, Any>>(jsonStr, HashMap::class.java)
                    }
                }
            }

            val file = fileMap
            if (file == null) {
                complete?.onComplete(mapOf("error" to mapOf("message" to "Invalid parameters")))
                return@JSHandler
            }

            val report = JsonObject()
            report.addProperty("url", (file["filename"] as? String) ?: "")
            report.addProperty("filename", (file["filename"] as? String) ?: "")
            report.addProperty("date", (file["date"] as? String) ?: "")
            report.addProperty("storage", (file["storage"] as? String) ?: "")

            val attachmentValue = AttachmentValue(report)
            // Replies only with whether the downloader already holds the file; nothing is
            // downloaded.
            val downloaded = downloader.checkExist(attachmentValue)
            complete?.onComplete(mapOf("downloaded" to downloaded))
        })

        // 注册previewAttachment（预览附件）
        bridge?.register("previewAttachment", JSHandler { jsParams, complete ->
            var fileMap: Map<String, Any>? = null
            tryCatch {
                @Suppress("UNCHECKED_CAST")
                fileMap = jsParams as? Map<String, Any>
            }
            if (fileMap == null) {
                tryCatch {
                    val jsonStr = jsParams as? String
                    if (jsonStr != null) {
                        @Suppress("UNCHECKED_CAST")
                        fileMap = Gson().fromJson<HashMap<String, Any>>(jsonStr, HashMap::class.java)
                    }
                }
            }

            val file = fileMap
            // Bad input shows a toast and still completes, with null.
            if (file == null) {
                android.widget.Toast.makeText(context, "文件信息错误", android.widget.Toast.LENGTH_SHORT).show()
                complete?.onComplete(null)
                return@JSHandler
            }

            val report = JsonObject()
            report.addProperty("url", (file["filename"] as? String) ?: "")
            report.addProperty("filename", (file["filename"] as? String) ?: "")
            report.addProperty("date", (file["date"] as? String) ?: "")
            report.addProperty("storage", (file["storage"] as? String) ?: "")
            val attachmentValue = AttachmentValue(report)

            // 获取 Activity
            val activity = context as? Activity

            // 检查文件是否已存在
            if (downloader.checkExist(attachmentValue)) {
                // 文件已存在，直接打开
                downloader.openFile(context, attachmentValue)
            } else if (activity != null) {
                // 文件不存在，开始下载，完成后打开
                downloader.download(activity, attachmentValue, OpenAttachmentCallback(this, attachmentValue))
            }

            // Completes at once, before any download or open has finished.
            complete?.onComplete(null)
        })
    }

    private var cachedBridgeJs: String? = null

    /**
     * 加载UltraXTweb.js脚本
     */
    internal fun loadXtJSBridge(context: Context): String {
        // The script is cached after the first successful read; a failed read returns "" uncached,
        // so the next page load tries again.
        cachedBridgeJs?.let { return it }

        return try {
            val inputStream = context.assets.open("UltraXTweb.js")
            // available() is taken as the whole asset size, and the buffer is filled with one
            // read.
            val size: Int = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            val str = String(buffer, StandardCharsets.UTF_8)
            cachedBridgeJs = str
            str
        } catch (e: Exception) {
            Log.e(TAG, "Failed to load UltraXTweb.js", e)
            ""
        }
    }

    override fun loadUrl(url: String?) {
        // Recorded before loading, so onOpenedOrigin compares later pages with the address the app
        // chose.
        openedUrl = url
        super.loadUrl(url)
    }

    // Whether the page shown is of the opened page's origin (scheme and host).
    private fun onOpenedOrigin(): Boolean {
        // url is the page shown now; a null on either side parses as about:blank, so before any
        // load both sides match.
        val page = Uri.parse(url ?: "about:blank")
        val opened = Uri.parse(openedUrl ?: "about:blank")
        // Scheme and authority are compared case-insensitively, and the authority includes the
        // port. So https on host A matches https on host a, while http against https or a
        // different port does not match.
        return page.scheme.equals(opened.scheme, true) && (page.authority ?: "").equals(opened.authority ?: "", true)
    }

    fun smartCenter(): String {
        // An empty raw enterprise record means there is no host, so "" is returned.
        val entraw: String = UserInfoDB.getLastLoginEntInfo().entraw
        if (entraw.isEmpty()) {
            return ""
        }
        val respList: MutableList<EvnConfig> = ArrayList()
        // resp_data must hold a JSON array; anything else throws out of this method and out of
        // getDeviceInfo.
        val respJSon = JsonParser.parseString(
            JSONObject(UserInfoDB.getLastLoginEntInfo().entraw).get("resp_data").toString()
        ).getAsJsonArray()
        //返回当前业务系统
        for (jsonElement in respJSon) {
            val traineeMode = Gson().fromJson(jsonElement, EvnConfig::class.java)
            respList.add(traineeMode)
        }
        var business = ""
        // Only the first entry counts, and its business is used only when both envid and business
        // are non-empty.
        if (respList.size > 0) {
            val enverVo = respList.get(0)
            if ((!TextUtils.isEmpty(enverVo.envid) && !TextUtils.isEmpty(enverVo.business))) {
                business = enverVo.business
            }
        }
        return business
    }

    /**
     * 下载文件（使用AttchmentDownloader）
     */
    private fun downloadFile(value: AttachmentValue, complete: CallBack?) {
        // If the file is missing, it downloads, then renames, replies status "1", and opens.
        if (!downloader.checkExist(value)) {
            downloader.download(context as Activity, value, object : AttachmentDownloadCallback {
                override fun onSuccess() {
                    reNameDownloadFile(value)
                    val result = LinkedHashMap<String, Any?>()
                    result["status"] = "1"
                    complete?.onComplete(result)
                    // The file opens only after the page has its reply.
                    downloader.openFile(context, value)
                }

                override fun onFailed(msg: String) {
                    val result = LinkedHashMap<String, Any?>()
                    result["status"] = "0"
                    complete?.onComplete(result)
                    // The failure toast is posted to this view's queue rather than shown from the
                    // callback directly.
                    post {
                        Toast.makeText(context, translate("下载附件失败"), Toast.LENGTH_SHORT).show()
                    }

                }
            })
        } else {
            // An existing file replies before the rename and open steps.
            val result = LinkedHashMap<String, Any?>()
            result["status"] = "1"
            complete?.onComplete(result)
            reNameDownloadFile(value)
            downloader.openFile(context, value)
        }
    }

    internal fun reNameDownloadFile(value: AttachmentValue) {
        // The downloaded file sits at store directory plus url.
        val path = appendPathComponet(getStoreDir()!!, value.url)
        val oldFile = File(path)
        if (oldFile.exists() && isInsideStoreDir(oldFile)) {
            // Keeps the directory and swaps the last segment for the display name; for example,
            // ".../Attachment/k" with filename "r.pdf" becomes ".../Attachment/r.pdf".
            val newName = path.substring(0, path.lastIndexOf("/") + 1) + value.filename
            val newFile = File(newName)
            // Both the old and the new path must resolve inside the store directory.
            if (isInsideStoreDir(newFile)) {
                oldFile.renameTo(newFile)
            }
        }
    }

    private fun isInsideStoreDir(file: File): Boolean {
        // With no store directory, nothing counts as inside; canonical paths resolve ".." and
        // symbolic links.
        val base = File(getStoreDir() ?: return false).canonicalFile
        val target = file.canonicalFile
        // The added separator keeps a sibling such as "Attachment2", and the store directory
        // itself, from matching.
        return target.path.startsWith(base.path + File.separator)
    }

    /**
     * 解析分享消息
     */
    private fun parseShareMessage(dataMap: Map<String, Any>) {
        // type is compared as a string, so a JSON number, which Gson reads as a Double, matches no
        // branch.
        if (dataMap.containsKey("type") && dataMap["type"] != null) {
            val instance = WXShareManagerUtil.getInstance()
            when (dataMap["type"]) {
                "1" -> {
                    // 纯文本分享
                    if (!dataMap.containsKey("text")) return
                    // Only a "sence" of "1" sets the flag; a missing value prints "null", which
                    // gives false.
                    val isFullSet = dataMap["sence"].toString() == "1"
                    instance.shareTextToWX(isFullSet, dataMap["text"].toString())
                }

                "2" -> {
                    // 图片分享
                    if (!dataMap.containsKey("imageData")) return
                    val isFullSet = dataMap["sence"].toString() == "1"
                    // The image must be Base64, with a JPEG data-URL prefix or none.
                    val imageData = dataMap["imageData"].toString().replace("data:image/jpeg;base64,", "")
                    val imageBytes = Base64.decode(imageData, Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                    instance.shareImageToWX(isFullSet, bitmap)
                }

                "3" -> {
                    // 网页分享
                    if (!dataMap.containsKey("webpageUrl")) return
                    val isFullSet = dataMap["sence"].toString() == "1"
                    val imageData = dataMap["imageData"].toString().replace("data:image/jpeg;base64,", "")
                    val imageBytes = Base64.decode(imageData, Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                    instance.shareUrlToWX(
                        isFullSet,
                        dataMap["webpageUrl"].toString(),
                        bitmap,
                        dataMap["title"].toString(),
                        dataMap["description"].toString()
                    )
                }

                "4" -> {
                    // 视频分享
                    if (!dataMap.containsKey("videoUrl")) return
                    val isFullSet = dataMap["sence"].toString() == "1"
                    val imageData = dataMap["imageData"].toString().replace("data:image/jpeg;base64,", "")
                    val imageBytes = Base64.decode(imageData, Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                    instance.shareVideoUrlToWX(
                        isFullSet,
                        dataMap["videoUrl"].toString(),
                        dataMap["videoLowBandUrl"].toString(),
                        bitmap,
                        dataMap["title"].toString(),
                        dataMap["description"].toString()
                    )
                }

                "5" -> {
                    // 小程序分享
                    if (!dataMap.containsKey("userName")) return
                    // The mini-program branch has no "sence" flag; webpageUrl and path default to
                    // "".
                    val imageData = dataMap["imageData"].toString().replace("data:image/jpeg;base64,", "")
                    val imageBytes = Base64.decode(imageData, Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                    instance.shareMiniProgramToWX(
                        if (dataMap.containsKey("webpageUrl")) dataMap["webpageUrl"].toString() else "",
                        dataMap["userName"].toString(),
                        if (dataMap.containsKey("path")) dataMap["path"].toString() else "",
                        bitmap,
                        dataMap["title"].toString(),
                        dataMap["description"].toString()
                    )
                }
            }
        }
    }

    /**
     * The shared downloader from QuaroraWidgetModelManager, used by every attachment handler and
     * callback.
     */
    internal val downloader: AttchmentDownloader = QuaroraWidgetModelManager.attchmentDownloader

    private var _storeDir: String? = null
    /**
     * Synchronized so that concurrent first calls build the path once. It is built as external
     * path / package name / user ID / "Attachment" and then kept for the life of this view.
     */
    @Synchronized
    internal fun getStoreDir(): String? {
        if (TextUtils.isEmpty(_storeDir)) {
            _storeDir = appendPathComponets(
                appExternalPath(),
                ApplicationContext.getContext().packageName,
                UserInfo.getUserUniqueID(),
                "Attachment"
            )
            try {
                // A failure to create the directory is only logged; the path is still returned.
                FileUtil.createDirIfNeed(_storeDir!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return _storeDir
    }

    fun release() {
        // The clients are cleared before destroy, so no client callbacks arrive during teardown.
        webChromeClient = null
        webViewClient = null
        destroy()
    }

    // The page's client: after each load it injects the UltraXTweb bridge script.
    inner class ViewWebViewClient(parentGroupId: String, groupId: String, url: String, private val view: AnnouncementWebView) :
        XtLogWebViewClient(parentGroupId, groupId, url) {
        override fun getWebClientName(): String = "AnnouncementWebView"

        override fun onPageFinished(webView: WebView, url: String?) {
            super.onPageFinished(webView, url)
            // The bridge script is evaluated after every finished load, so each new page gets it;
            // the read comes from the cache after the first load.
            webView.evaluateJavascript(view.loadXtJSBridge(webView.context), null)
        }
    }

    inner class ViewWebChromeClient : WebChromeClient()

    // shareMessage: shares the page's url, title and thumbnail to WeChat.
    inner class ShareMessageHandler : JSHandler {
        override fun onCalled(jsParams: Any?, complete: CallBack?) {
            var cacheDic: HashMap<*, *>? = null
            tryCatch { (jsParams as? String)?.let { cacheDic = Gson().fromJson(it, HashMap::class.java) } }
            try {
                // A missing or non-map "params" gives an empty map; missing fields then print as
                // "null".
                val params = (cacheDic?.get("params") as? Map<*, *>) ?: mapOf<String, Any?>()
                val photoByte = Base64.decode("${params["thumbImg"]}".replace("data:image/jpeg;base64,", ""), Base64.DEFAULT)
                // A "type" of "1" sets the first flag; the page gets no completion.
                WXShareManagerUtil.getInstance().shareUrlToWX(params["type"] == "1", "${params["url"]}",
                    BitmapFactory.decodeByteArray(photoByte, 0, photoByte.size), "${params["title"]}", "${params["description"]}")
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    // linkMiniProgram: opens the WeChat mini program that the page names.
    inner class LinkMiniProgramHandler : JSHandler {
        override fun onCalled(jsParams: Any?, complete: CallBack?) {
            var cacheDic: HashMap<*, *>? = null
            tryCatch { (jsParams as? String)?.let { cacheDic = Gson().fromJson(it, HashMap::class.java) } }
            // Without a "params" map, the handler returns and the page gets no reply.
            val params = (cacheDic?.get("params") as? Map<*, *>) ?: return
            // A userName is required; path and miniprogramType default to "".
            if (!TextUtils.isEmpty(params["userName"]?.toString())) {
                WXShareManagerUtil.getInstance().linkMiniProgram(params["userName"].toString(),
                    params["path"]?.toString() ?: "", params["miniprogramType"]?.toString() ?: "")
            }
        }
    }

    // Hands the outcome of an executeHandler call back to the page.
    inner class ExecuteHandlerCompletion(private val complete: CallBack?) : EventCompletionCallback {
        override fun handler(result: Boolean) {
            // Forwards the engine's boolean unchanged.
            complete?.onComplete(result)
        }
    }

    // Hands the outcome of an executeEvent call back to the page.
    inner class ExecuteEventCompletion(private val complete: CallBack?) : EventCompletionCallback {
        override fun handler(result: Boolean) {
            // Forwards the engine's boolean unchanged.
            complete?.onComplete(result)
        }
    }

    // Opens a downloaded attachment under its own name; tells the user when the download failed.
    inner class OpenAttachmentCallback(private val view: AnnouncementWebView, private val value: AttachmentValue) : AttachmentDownloadCallback {
        override fun onSuccess() {
            // Renames before opening, so the file opens under its display name.
            view.reNameDownloadFile(value)
            view.downloader.openFile(view.context, value)
        }

        override fun onFailed(msg: String?) {
            // Falls back to a default message when the downloader gives none.
            view.post { Toast.makeText(view.context, msg ?: translate("下载附件失败"), Toast.LENGTH_SHORT).show() }
        }
    }

    interface VMCallback {
        /**
         * When this is null, the cache and event handlers skip their calls.
         */
        val originCallback: FormViewModelCallback?

        fun getVMCode(): String
        fun getVMName(): String
        /**
         * Called by the closeWindow handler.
         */
        fun close()
    }
}

/**
 * File-private log tag, used by initBridge and loadXtJSBridge.
 */
private const val TAG = "AnnouncementWebView"
