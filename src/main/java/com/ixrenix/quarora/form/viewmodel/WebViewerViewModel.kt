/*
 * Drives a form control that shows web content, either by sending a URL request or by rendering
 * inline content. setModel copies the display mode, value and token flag from the bean, and
 * generateUrl turns the value into a URL with an optional token and query parameters. loadContent
 * then picks one of three paths: an http request through handleRequest, a JSON file descriptor
 * that is downloaded or read from the attachment folder, or raw content handed to the viewer.
 * updateValue stores new query or body parameters, or a new value, and reloads; viewDidLoad does
 * the first load once the view exists. It also renders the web view to a bitmap for sharing and
 * records a screenshot whose details fetchUploadFileInfo returns.
 */
package com.ixrenix.quarora.form.viewmodel

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.vm.protocol.ShareContentProviderProtocol
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.widget.view.QuaroraWidgetModelManager
import com.ixrenix.apaas.widget.view.webviewloader.WebViewFile
import com.ixrenix.apaas.widget.view.webviewloader.WebViewFileDownManagerCallBack
import com.ixrenix.apaas.widget.view.webviewloader.WebViewFileDownloader
import com.ixrenix.quarora.form.model.WebViewerBean
import com.ixrenix.quarora.webview.MyWebView
import com.ixrenix.quarora.webview.form.FormWebViewer
import java.io.File
import java.util.ArrayList
import java.util.HashMap

class WebViewerViewModel : FormControlViewModel(), SimpleValueProtocol,
    ShareContentProviderProtocol, FileTakerProtocol {
    companion object {
        private const val TAG: String = "WebViewerViewModel"
    }

    /**
     * Set in setModel; "content" selects the content branch of loadContent, and any other value,
     * null included, goes straight to handleRequest.
     */
    private var displaymode: String? = null
    /**
     * URL or inline content; comes from the model and is replaced when updateValue receives a
     * String.
     */
    private var value: String? = null
    /**
     * True only when the model's hasToken is exactly "1"; it adds the stored token in generateUrl
     * and drops a "token" key in combineString.
     */
    private var hasToken: Boolean = false
    /**
     * Fallback height in dp, reset to 100 on every layoutParamConfig call before the maxHeight
     * clamp.
     */
    private var minHeight: Float = 100f
    /**
     * Taken from the "query" entry of a map passed to updateValue; cleared when a String value
     * arrives.
     */
    private var queryParams: Map<String, Any?>? = null
    /**
     * Body string built by getFilterBodyParams and passed on every handleRequest; it stays null
     * until a map update arrives.
     */
    private var bodyParams: String? = null
    private val webViewFileDownloader: WebViewFileDownloader =
        QuaroraWidgetModelManager.webViewFileDownloader
    /**
     * Filled only by fetchValue("screenshot"), so fetchUploadFileInfo returns nothing until a
     * screenshot has been fetched.
     */
    private var screenShotValue: FormWebViewer.ScreenShotValue? = null

    override fun clone(): Any {
        val cloneValue = super.clone()
        return cloneValue
    }

    /**
     * The cast means any bean other than WebViewerBean throws ClassCastException here.
     */
    override fun setModel(model: ControlBean) {
        super.setModel(model)
        displaymode = (model as WebViewerBean).displayMode
        value = model.value
        hasToken = model.hasToken == "1"
    }

    private val model: WebViewerBean
        get() {
            return super.model as WebViewerBean
        }

    override fun layoutParamConfig(context: Context?): YogaLayoutS.LayoutParams {
        val layoutParams = super.layoutParamConfig(context)
        // The default applies only when neither height nor minHeight is given: 100dp, lowered to
        // maxHeight if that is smaller, e.g. maxHeight "60" gives dp2px(60), while "200" keeps
        // 100.
        if (model.height.isNullOrBlank()
            && model.minHeight.isNullOrBlank()) {
            minHeight=100f
            if (!model.maxHeight.isNullOrBlank() && minHeight > SafeParser.safeToFloat(model.maxHeight)) {
                minHeight = SafeParser.safeToFloat(model.maxHeight)
            }
            layoutParams.setParam(
                YogaLayoutS.LayoutParams.YogaNodeKey.height, DisplayUtil.dp2px(minHeight)
            )
        }

        return layoutParams!!
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        val formWebViewer = FormWebViewer(context)
        // The required flag is true only for "1", and jsVmCallback lets the web view reach this
        // view model's callback, code and name.
        formWebViewer.Builder().setTitle(title).setType(type).setDisplayMode(displaymode)
            .setRequire((!TextUtils.isEmpty(required) && required == "1"))
            .setVMCallBack(jsVmCallback)
        return formWebViewer
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        val formWebViewer: FormWebViewer = formViewBehavior as FormWebViewer
        // The "onload" event fires before the dynamic view is generated and before the first
        // content load.
        execEvent("onload")
        formWebViewer.generateDynamicView()
        loadContent()
        formWebViewer.setViewObservable(this)

    }

    /**
     * The viewer gets the back press first when a view exists; without one the base class decides.
     */
    override fun onVMBackPressed(): Boolean {
        if (behavior != null) {
            return (behavior as FormWebViewer).onVMBackPressed()
        } else {
            return super.onVMBackPressed()
        }
    }

    //webView的回调
     private val jsVmCallback = object :MyWebView.VMCallback {
        // Getters read the view model's fields on each access, so the web view sees their current
        // values.
        override val originCallback: FormViewModelCallback? get() {
            return formViewModelCallback

        }
        override fun getVMCode(): String {
            return code

        }
        override fun getVMName(): String {
           return name

        }
    }

    private fun generateUrl(any: Any?): String {

        if (TextUtils.isEmpty(value)) {
            return ""
        }
        var urlString: String = value!!
        if (urlString.startsWith("http") && hasToken) {
            if (!urlString.contains("token=")) {
                if (!urlString.contains("?")) {
                    urlString = "$urlString?"
                }
                if (!urlString.endsWith("?")) {
                    urlString = "$urlString&"
                }
                urlString += "token=" + TokenStore.token
            }
        }
        //获取查询参数
        return if (any is Map<*, *> && any.size > 0) {
            // The map must be a HashMap at runtime, and combineString may remove its "token" key,
            // which changes the stored queryParams.
            combineString(urlString, any as HashMap<String, Any?>)
        } else {
            urlString
        }
    }

    private fun combineString(
        urlString: String?,
        paramsMap: HashMap<String, Any?>
    ): String {
        var url: String = if (urlString != null) urlString else ""
        if (hasToken || url.contains("token=")) {
            paramsMap.remove("token")
        }
        val paramsList = java.util.ArrayList<String>()
        if (paramsMap.size > 0) {
            if (!url.contains("?")) {
                url = "$url?"
            }
            if (!url.endsWith("?")) {
                url = "$url&"
            }
            for ((key, value) in paramsMap) {
                paramsList.add("$key=$value")
            }
            url += paramsList.joinToString("&")
        }
        return url
    }

    /**
     * 过滤构建bodyParams
     */
    private fun getFilterBodyParams(dataMap: Map<String, Any?>?): String {
        val result = ""
        if (dataMap.isNullOrEmpty()) {
            return result
        }
        val gson = Gson()
        return if (dataMap.size == 1) {
            val keyString: String = dataMap.keys.iterator().next()
            if (keyString == "" || keyString == "null") {
                val valueAny: Any? = dataMap.get(keyString)
                if (model.isJsonType() || valueAny !is Map<*, *>) {
                    gson.toJson(dataMap.get(keyString))
                } else {
                    (combineString(null, valueAny as HashMap<String, Any?>)).removePrefix("?")
                }

            } else {
                gson.toJson(dataMap)
            }
        } else {
            gson.toJson(dataMap)

        }

    }

    private fun loadContent() {
        // The URL is built before the view check. If no view exists yet, an update only stores
        // state and nothing loads until viewDidLoad.
        val strUrl: String = generateUrl(queryParams)
        val wb = behavior ?: return

        if (displaymode == "content") {
            val formWebViewer = wb as FormWebViewer
            // In content mode an empty string loads nothing.
            if (TextUtils.isEmpty(strUrl)) return
            if (strUrl.startsWith("http")) {
                handleRequest(strUrl)
            } else if (isWebViewFile(strUrl)) {
                parseWebViewFileAndLoadData(formWebViewer, strUrl)
            } else {
                formWebViewer.parseLoadMode(strUrl)
                formWebViewer.loadWebContent()
            }
            return
        } else {
            handleRequest(strUrl)
            return
        }
    }

    /**
     * POST is used only when methodType is exactly "post", and the current bodyParams is attached
     * either way.
     */
    private fun handleRequest(url: String) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        val formWebViewer = behavior as FormWebViewer
        // 处理请求,重设控件请求体
        formWebViewer.setRequest(
            url,
            bodyParams, model?.methodType == "post"
        )
        formWebViewer.loadWebContent()
    }

    /**
     * The setter's mixture is ignored; the getter passes the mixture's component, or "" when it is
     * absent.
     */
    override fun updateValue(value: Any?, mixture: SetterPropertyMixture?) {
        return updateValue(value)
    }

    override fun fetchValue(mixture: GetterPropertyMixture?): String? {
        val component: String = mixture?.component ?: ""
        return fetchValue(component)
    }

    /**
     * Returns null when the behavior is not a FormWebViewer, it has no web view, or bitmap
     * creation throws IllegalArgumentException, which Bitmap.createBitmap does for a zero width or
     * height.
     */
    override fun fetchShareContent(): Bitmap? {
        if (behavior is FormWebViewer) {
            val formWebViewer: FormWebViewer = behavior as FormWebViewer
            val myWebView = formWebViewer.webView
            if (myWebView != null) {
                val webView: WebView = myWebView as WebView
                return try {
                    getWebViewBitmap(webView)
                } catch (e: IllegalArgumentException) {
                    null
                }
            }
        }
        return null
    }

    private fun getWebViewBitmap(webView: WebView): Bitmap {
        // 测量 WebView 的实际尺寸
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        // Unconstrained measure specs size the view to its content rather than its on-screen
        // bounds, so the bitmap covers the whole page.
        webView.measure(widthMeasureSpec, heightMeasureSpec)

        // 布局 WebView，使其按照指定的尺寸重新测量和绘制
        webView.layout(
            0,
            0,
            webView.measuredWidth,
            webView.measuredHeight
        )

        webView.isDrawingCacheEnabled = true
        webView.buildDrawingCache()

        // 创建 Bitmap 对象
        val bitmap: Bitmap = Bitmap.createBitmap(
            webView.measuredWidth,
            webView.measuredHeight,
            Bitmap.Config.ARGB_8888
        )

        // 创建 Canvas 对象
        val canvas = Canvas(bitmap)

        val paint = Paint()
        canvas.drawBitmap(bitmap, 0f, webView.measuredHeight.toFloat(), paint)

        // 将 WebView 的内容绘制到 Bitmap 上
        webView.draw(canvas)

        return bitmap

    }

    /**
     * A map replaces both query and body parameters; a missing "query" key gives null and a
     * missing "body" key gives "". A String replaces value and clears the query parameters but
     * keeps bodyParams. Other types store nothing, but content still reloads.
     */
    private fun updateValue(value: Any?) {
        if (value is Map<*, *>) {

            val queryParamMap: Map<String, Any?> = value as Map<String, Any?>
            //获取QueryMap值
            queryParams = queryParamMap["query"] as Map<String, Any?>?
            val bodyParamMap: Map<String, Any?>? = queryParamMap["body"] as Map<String, Any?>?
            bodyParams = getFilterBodyParams(bodyParamMap)
        } else if (value is String) {

            queryParams = null
            this.value = value
        }
        loadContent()
    }

    /**
     * An empty component returns the link itself. "screenshot" records the viewer's
     * screenShotValue and returns the string form of its bitmapFromWebview, or "" when there is no
     * view. Any other component also returns value.
     */
    private fun fetchValue(component: String): String? {
        if (TextUtils.isEmpty(component)) {
            //获取跳转链接
            return value
        }
        if (component == "screenshot") {
            var path: String? = ""
            if (behavior != null) {
                val formWebViewer: FormWebViewer = behavior as FormWebViewer
                screenShotValue = formWebViewer.screenShotValue
                path = formWebViewer.bitmapFromWebview.toString()
            }
            //截屏
            return path
        }
        return value
    }

    //截图上传
    override fun fetchUploadFileInfo(): List<UploadFileInfo> {
        val screenShoot = ArrayList<UploadFileInfo>()
        return (if (screenShotValue == null) screenShoot else {
            screenShoot.add(
                UploadFileInfo(
                    screenShotValue?.createtime ?: "",
                    screenShotValue?.localPath ?: ""
                )
            )
            screenShoot
        })
    }

    /**
     * Uses a substring test rather than parsing, so any string containing all three words
     * qualifies.
     */
    private fun isWebViewFile(json: String?): Boolean {
        return if (json == null || json.isEmpty()) {
            false
        } else json.contains("source") && json.contains("datetime") && json.contains("storage")
    }

    /**
     * The file content is read from ATTACHMENT/source. A missing file is downloaded first, which
     * requires the context to be an Activity, and loaded on success; a failure is only logged, so
     * nothing is shown.
     */
    private fun parseWebViewFileAndLoadData(formWebViewer:FormWebViewer,json:String?){
        if (json == null || json.isEmpty()) {
            return
        }
        val gson = Gson()
        val file = gson.fromJson<WebViewFile>(json, object : TypeToken<WebViewFile>() {}.type)
        if (!webViewFileDownloader.checkExist(file!!)) {
            val activity = context as Activity
            webViewFileDownloader.downLoad(
                activity,
                file,
                object : WebViewFileDownManagerCallBack {
                    override fun onSuccess() {
                        val path: String =
                            PathConstant.ATTACHMENT + "/" + file.source
                        val result: String?
                        result = FileUtil.getFileContent(File(path))
                        formWebViewer.parseLoadMode(result)
                        formWebViewer.loadWebContent()

                    }

                    override fun onFailed(info: String) {
                        Log.d(TAG, "fail to down file" + info)
                    }
                }
            )

        }else{
            val path: String =
                PathConstant.ATTACHMENT + "/" + file.source
            val result: String?
            result = FileUtil.getFileContent(File(path))
            formWebViewer.parseLoadMode(result)
            formWebViewer.loadWebContent()
        }
    }


    /**
     * The viewer is released before the base class release.
     */
    override fun release() {
        val formWebViewer:FormWebViewer? = behavior as? FormWebViewer
        formWebViewer?.release()
        super.release()
    }


}
