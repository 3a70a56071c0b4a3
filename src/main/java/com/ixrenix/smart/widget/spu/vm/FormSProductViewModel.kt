/*
 * Hosts an embedded web page as a form control and answers the calls that page makes back into the
 * app. parseURL builds the page address from module navigation data; it runs when the view loads
 * with both a module key and an index tag set, and again each time updateValue receives new JSON
 * parameters. initView registers a ControllerCallbackImpl with ControllerManager before creating
 * the FormSProductView, and release unregisters it, so the two calls come in pairs. viewgroupId is
 * shared by the view, the tracking parameters sent to the page and the child pages that linkToPage
 * opens. The page sets currentPageNeedRefresh, and onResume reads it.
 */
package com.ixrenix.smart.widget.spu.vm

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.widget.Toast
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.category.PageGroupInfo
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.util.DateUtil
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.radomId
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.GsonUtil
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.vm.WXShareManagerUtil
import com.ixrenix.apaas.vm.protocol.ShareContentProviderProtocol
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.widget.view.attachment.AttachmentValue
import com.ixrenix.smart.engine.web.api.ControllerCallback
import com.ixrenix.smart.engine.web.api.ControllerManager
import com.ixrenix.smart.engine.web.bridge.CallBack
import com.ixrenix.smart.engine.web.moduleprotocol.ModuleDefineInfo
import com.ixrenix.smart.engine.web.moduleprotocol.ModuleNavigation
import com.ixrenix.smart.engine.web.view.DomainWebView
import com.ixrenix.smart.widget.spu.FormSProductView
import com.ixrenix.smart.widget.spu.activity.SProductFormActivity
import com.ixrenix.smart.widget.spu.bean.FormSProductBean
import com.ixrenix.smart.widget.spu.bean.JsParamBean
import com.ixrenix.smart.widget.spu.utils.OpenH5FileAndDownloadUtils
import com.ixrenix.smart.widget.spu.utils.putIndexTag
import com.ixrenix.smart.widget.spu.utils.putModuleKey
import com.ixrenix.smart.widget.spu.utils.putQuery
import com.ixrenix.smart.widget.spu.utils.putTitle
import com.ixrenix.smart.widget.spu.weblogger.WebLogger

/**
 * @Description 嵌入式网页View的viewmodel
 */
class FormSProductViewModel : FormControlViewModel(), ShareContentProviderProtocol,
    SimpleValueProtocol, FormSProductView.SProductEvent {
    /**
     * Generated once per view model instance. It goes to the view, is reported as "distinctid" in
     * getWebInitParams, and is passed inside PageGroupInfo to form pages opened from here.
     */
    val viewgroupId = radomId(FlyEye)
    /**
     * Returned by getInitUrl. setModel replaces it with the model's value whenever that value is
     * non-null; otherwise the bundled asset page remains.
     */
    private var defaultUrl: String = "file:///android_asset/testWeb.html"
    /**
     * Casts on every access, so the bound model must be a FormSProductBean or a ClassCastException
     * is thrown.
     */
    private val theModel: FormSProductBean get() = model as FormSProductBean
    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        model?.value?.let {
            defaultUrl = it
        }
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        (formViewBehavior as FormSProductView).apply {
            // Back navigation inside the page is enabled only when cangoback is exactly "1"; any
            // other value or null disables it.
            setCanGoBack(theModel.cangoback == "1")
            // A URL is built here only when both modulekey and indextag are non-empty; otherwise
            // the view keeps the page from getInitUrl.
            if (!TextUtils.isEmpty(theModel.modulekey) && !TextUtils.isEmpty(theModel.indextag)) {
                val param = JsParamBean()
                param.modulekey = theModel.modulekey
                param.indextag = theModel.indextag
                val url = parseURL(param)
                // An empty result means parseURL found no navigation node or no index query. This
                // return leaves viewDidLoad from inside the inline apply block without refreshing
                // the view.
                if (url.isEmpty()) return
                this.refresh(FormViewData(url))
            }
        }
    }

    override fun viewWillDisplay() {
        super.viewWillDisplay()
        execOnLoad2()
    }

    private var controllerCallback: ControllerCallback? = null
    /**
     * Set by the page through setViewAppearAction. Nothing in this class resets it, so after it is
     * set every later onResume notifies the page.
     */
    var currentPageNeedRefresh = false
    override fun onResume() {
        super.onResume()
        if (currentPageNeedRefresh) {
            (behavior as FormSProductView).domainWebView.bridge?.callJSHandler("controlViewAppearAction")
        }
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        // The callback is created and started before the view exists, so page calls arriving
        // during view construction already have a handler. The !! on the next line relies on this
        // assignment.
        controllerCallback = ControllerCallbackImpl(context)
        ControllerManager.start(controllerCallback!!)
        return FormSProductView(context, this, viewgroupId, jsVmCallback)
    }

    override fun fetchShareContent(): Bitmap? {
        // Returns null when the behavior is not a FormSProductView or when it has no web view;
        // otherwise it returns a capture of the current page.
        val webView = (behavior as? FormSProductView)?.webView
        if (webView != null) {
            return (behavior as FormSProductView).getWebViewCapture(context, webView)
        }
        return null
    }

    override fun release() {
        super.release()
        (behavior as FormSProductView?)?.stopTheWorld()
        if (controllerCallback != null) {
            ControllerManager.end(controllerCallback!!)
            controllerCallback = null
        }
    }


    override fun getInitUrl(context: Context): String {
        return defaultUrl
    }

    override fun needCheckVideoFeature(): Boolean {
        return theModel.needCheckVideoFeature
    }

    /**
     * Initialized when the object is constructed, before initView passes it to the view. Each
     * getter reads the outer view model's current callback, name and code at call time.
     */
    private val jsVmCallback = object : DomainWebView.VMCallback {
        override fun getOriginCallback(): FormViewModelCallback = formViewModelCallback

        override fun getVMName(): String = name

        override fun getVMCode(): String = code
    }


    /**
     * Inner class, so it reads the outer instance's activity, behavior, viewgroupId and
     * currentPageNeedRefresh; the host activity must be present when most of these methods run.
     */
    inner class ControllerCallbackImpl(context: Context) : ControllerCallback {

        override fun openFile(params: Map<String, Any>?, complete: CallBack?) {
            // Each call takes a fresh request code, so concurrent requests do not share a
            // listener.
            val requestCodeByInt = PermissionRequestUtil.getRequestCode()
            val needRequestPermissionList = ArrayList<String>() // 存储需要请求的权限
            needRequestPermissionList.add(Manifest.permission.CAMERA)
            needRequestPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val permissionListener = PermissionRequestUtil.addRequestPermission(
                requestCodeByInt,
                needRequestPermissionList
            ) { granted, resultMap ->
                (granted as Boolean).let {
                    // The lambda gets the grant result as Any and casts it to Boolean, then
                    // returns true after handling it.
                    if (it) { // 权限已经开启
                        try {
                            val exts = JsonObject()
                            // A null params map throws here. The catch below prints the exception,
                            // and complete is never called.
                            exts.addProperty("filename", "${params!!["fileName"]}")
                            exts.addProperty("type", "${params["fileType"]}")
                            exts.addProperty("filesize", "${params["fileSize"]}")
                            var urlStr: String = "${params["fileURL"]}"
                            val part: List<String> = urlStr.split("/")
                            // Only the last path segment is kept as the file name; for a URL
                            // ending in ".../D/X/report.pdf" this stores "report.pdf".
                            exts.addProperty("url", urlStr.substringAfterLast("/"))
                            // Takes the third segment from the end ("D" in the example above) as
                            // the folder date and parses it as yyyyMMdd. A URL with fewer than
                            // three segments throws, which the catch absorbs.
                            val filedate: String = part[part.size - 3]
                            exts.addProperty(
                                "date",
                                DateUtil.getLongFromTime(filedate, "yyyyMMdd")
                            )
                            OpenH5FileAndDownloadUtils.downloadFile(
                                AttachmentValue(exts),
                                activity!!, object :
                                    OpenH5FileAndDownloadUtils.H5DownloadCallBack {
                                    override fun successCallBack(result: Any) {
                                        // The download result goes straight back to the page.
                                        // complete must be non-null here, or this line throws
                                        // inside the download callback.
                                        complete!!.onComplete(result)
                                    }
                                })

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // On denial the user sees a short toast and complete is never invoked, so
                        // the page gets no reply.
                        Toast.makeText(
                            activity!!,
                            "相机或本地存储权限未开启，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                true
            }
            // Starts the permission check against the host activity; the listener above runs with
            // the outcome.
            permissionListener.ensurePermissionGranted(requestCodeByInt, activity!!)
        }

        /**
         * 是否需要刷新
         */
        override fun setViewAppearAction() {
            currentPageNeedRefresh = true
        }

        override fun stopTextToSpeach() {
        }

        override fun setTextToSpeach(data: Map<String, Any>?, callback: CallBack?) {
        }

        override fun linkToMiniProgram(params: Map<String, Any>?) {
            // Does nothing unless userName is present, non-null and non-empty once rendered as
            // text.
            if (params.isNullOrEmpty() || !params.containsKey("userName") || params["userName"] == null || "${params["userName"]}".isEmpty()) {
                return
            }
            // A missing path or miniprogramType is passed on as an empty string.
            WXShareManagerUtil.getInstance().linkMiniProgram(
                if (params.containsKey("userName")) "${params["userName"]}" else "",
                if (params.containsKey("path")) "${params["path"]}" else "",
                if (params.containsKey("miniprogramType")) "${params["miniprogramType"]}" else ""
            )
        }

        override fun shareMessage(dataMap: Map<String, Any>?) {
            // Requires a non-null "type". The when below matches only the strings "1" to "5"; any
            // other value, or a non-String type, shares nothing.
            if (dataMap.isNullOrEmpty() || !dataMap.containsKey("type") || dataMap["type"] == null) {
                return
            }
            val instance = WXShareManagerUtil.getInstance()
            when (dataMap["type"]) {
                "1" -> {
                    // Text share. The first argument is true only when "sence" renders as "1";
                    // every branch below builds this flag the same way.
                    if (!dataMap.containsKey("text")) return
                    instance.shareTextToWX(
                        "${dataMap["sence"]}" == "1",
                        "${dataMap["text"]}"
                    )
                }

                "2" -> {
                    if (!dataMap.containsKey("imageData")) return
                    // Any leading Base64 data-URL header is removed before Base64.decode.
                    val imageDate = "${dataMap["imageData"]}".replace(Regex("^data:[^,]*;base64,"), "")
                    val decode = Base64.decode(imageDate, Base64.DEFAULT)
                    // decodeByteArray yields null for bytes that are not an image, and that null
                    // is passed on. Base64.decode throws on malformed input, and nothing here
                    // catches it.
                    val bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
                    instance.shareImageToWX("${dataMap["sence"]}" == "1", bitmap)
                }

                "3" -> {
                    // Web page share, guarded only by webpageUrl. The thumbnail still comes from
                    // imageData. A missing title or description is rendered by the string template
                    // as "null".
                    if (!dataMap.containsKey("webpageUrl")) return
                    val imageDate = "${dataMap["imageData"]}".replace(Regex("^data:[^,]*;base64,"), "")
                    val decode = Base64.decode(imageDate, Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
                    instance.shareUrlToWX(
                        "${dataMap["sence"]}" == "1",
                        "${dataMap["webpageUrl"]}",
                        bitmap,
                        "${dataMap["title"]}",
                        "${dataMap["description"]}"
                    )
                }

                "4" -> {
                    // Video share. It needs videoUrl, and also sends the low-band URL, a
                    // thumbnail, a title and a description.
                    if (!dataMap.containsKey("videoUrl")) return
                    val imageDate = "${dataMap["imageData"]}".replace(Regex("^data:[^,]*;base64,"), "")
                    val decode = Base64.decode(imageDate, Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
                    instance.shareVideoUrlToWX(
                        "${dataMap["sence"]}" == "1",
                        "${dataMap["videoUrl"]}",
                        "${dataMap["videoLowBandUrl"]}",
                        bitmap,
                        "${dataMap["title"]}",
                        "${dataMap["description"]}"
                    )
                }

                "5" -> {
                    // Mini-program share. webpageUrl and path fall back to empty strings when
                    // absent, but userName is required.
                    if (!dataMap.containsKey("userName")) return
                    val imageDate = "${dataMap["imageData"]}".replace(Regex("^data:[^,]*;base64,"), "")
                    val decode = Base64.decode(imageDate, Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
                    instance.shareMiniProgramToWX(
                        if (dataMap.containsKey("webpageUrl")) "${dataMap["webpageUrl"]}" else "",
                        "${dataMap["userName"]}",
                        if (dataMap.containsKey("path")) "${dataMap["path"]}" else "",
                        bitmap,
                        "${dataMap["title"]}",
                        "${dataMap["description"]}"
                    )
                }
            }
        }


        override fun callPageEvent(params: Map<String, Any>?) {
            if ((params == null || params.containsKey("key")) && !TextUtils.isEmpty("${params?.get("key")}")) {
                val realKey = if (params != null) params["key"] else null
                // Broadcasts to GlobalObservable under the key's text, wrapping the whole params
                // map under "params" so observers see every field the page sent.
                GlobalObservable.postUpdate("$realKey", mutableMapOf("params" to params))
            }
        }


        override fun operation(params: Map<String, Any>?, complete: CallBack?) {

        }

        override fun showingWebviewPage(params: Map<String, Any>?) {
        }

        /**
         * 启动新的FormPageActivity
         * @param params Map<String, Any>?
         */
        override fun linkToPage(params: Map<String, Any>?) {
            // Returns when the map lacks "pagecode" or the code renders as an empty string.
            if ((params != null && !params.containsKey("pagecode")) || "${params?.get("pagecode")}".isEmpty()) {
                return
            }
            val pageCode = params?.get("pagecode")
            val title = params?.get("title")
            var extParams: MutableMap<String, Any?> = linkedMapOf()
            if (!params.isNullOrEmpty() && params.containsKey("__linkparam") && params["pagecode"] != null && "${params["__linkparam"]}".isNotEmpty()) {
                // When __linkparam is present, that map itself becomes the extras, so the title
                // and pagecode below are written into the caller's map.
                extParams = params["__linkparam"] as MutableMap<String, Any?>
            }
            if (title != null && "${params?.get("title")}".isNotEmpty()) {
                extParams["title"] = title
            }

            extParams["pagecode"] = pageCode
            val mutableMapOf = mapOf("__linkparam" to extParams)
            // Codes prefixed "native:" open a native screen with no extras. All others open a form
            // page with {"__linkparam": extras} and a group carrying viewgroupId and the current
            // navigator title.
            if ("$pageCode".startsWith("native:")) {
                NativeActivityEntry.start(activity!!, "$pageCode", null)
            } else {
                FormPageActivityEntry.start(
                    activity!!,
                    "$pageCode",
                    mutableMapOf,
                    PageGroupInfo(viewgroupId, "", (behavior as FormSProductView).navigatorTitle)
                )
            }
        }

        /**
         * 启动新的SProductFormActivity
         * @param data Map<String, Any>?
         */
        override fun linkToModule(data: Map<String, Any>?) {
            // Opens another embedded module screen. The query map is copied, and an absent
            // modulekey or indextag reaches the intent as the text "null".
            val moduletype = data?.get("moduletype")
            val title = data?.get("title") ?: ""
            val params = hashMapOf<String, Any>()
            (data?.get("query") as? Map<String, Any>)?.let { params.putAll(it) }
            val intent = Intent(activity!!, SProductFormActivity::class.java)
            val modulekey = data?.get("modulekey")
            val indextag = data?.get("indextag")
            intent.putModuleKey("$modulekey")
            intent.putIndexTag("$indextag")
            intent.putQuery(params)
            intent.putTitle(title.toString())
            activity!!.startActivity(intent)
        }


        /**
         * 关闭Activity回到原生 不实现该方法
         */
        override fun exitPage() {
        }


        /**
         * 设置Activity导航标题
         */
        override fun setNavigationBarTitle(title: String, activity: Activity?) {
        }

        /**
         * 设置或重置返回按钮 不实现该方法
         */
        override fun setNavigationBarReturnButton(goBack: Boolean) {
        }

        /**
         * 设置右侧按钮
         */
        override fun setNavigationBarRightButton(params: Map<String, Any>?) {
        }


        /**
         * 记录日志
         */
        override fun sendLog(content: Map<String, Any>) {
            // Forwards page log entries unchanged to WebLogger.
            WebLogger.sendLog(content)
        }

        override fun getWebInitParams(): MutableMap<String, Any> {
            // Reads the module key from the host activity's intent, which updateValue rewrites, so
            // the values reported follow the latest module loaded.
            val mModuleKey: String =
                activity!!.intent.getStringExtra("modulekey") ?: ""
            val navInfo: ModuleDefineInfo? =
                ModuleNavigation.getNavigationNode("$mModuleKey").firstOrNull()
            // Account fields come from FlyEye's account probe; viewgroupId is sent as the distinct
            // id.
            val flyEyeUserInfo = FlyEye.accountProbe
            val anonymousId = FlyEye.anonymousId
            return mutableMapOf(
                "client" to "Web",
                "project" to (navInfo?.modulename ?: ""),
                "appid" to mModuleKey,
                "clientver" to (navInfo?.moduleversion ?: ""),
                "anonymousid" to anonymousId,
                "distinctid" to viewgroupId,
                "accountcode" to (flyEyeUserInfo.accountCode),
                "envname" to (flyEyeUserInfo.envName),
                "tenantcode" to (flyEyeUserInfo.tenantCode),
                "tenantname" to (flyEyeUserInfo.tenantName),
                "positionname" to (flyEyeUserInfo.positionName),
                "mbcode" to (flyEyeUserInfo.mbCode),
                "username" to (flyEyeUserInfo.userName),
                "userinfoname" to (flyEyeUserInfo.userinfoName)
            )
        }
    }

    /**
     * 更新JS参数
     * @param data Any
     * @param cxt SetterPropertyMixture?
     */
    override fun updateValue(data: Any?, cxt: SetterPropertyMixture?) {
        // Null data is ignored. Otherwise the value's string form is parsed as a JsParamBean, and
        // a parse that returns null throws on the !!.
        if (data != null) {
            val jsParamBean = GsonUtil.gsonToBean(data.toString(), JsParamBean::class.java)!!
            val url = parseURL(jsParamBean)
            // When no URL can be built, the page is left as is and the module key is not stored
            // either.
            if (url.isEmpty()) return
            behavior?.refresh(FormViewData(url))
            if (!TextUtils.isEmpty(jsParamBean.modulekey)) {
                // Storing the key on the activity intent lets getWebInitParams report the module
                // now shown.
                activity!!.intent.putExtra("modulekey", jsParamBean.modulekey)
            }
        }
    }

    /**
     * 转化URL地址
     * @param jsParamBean JsParamBean
     * @return String
     */
    fun parseURL(jsParamBean: JsParamBean): String {
        //url & query
        val moduleKey = if (TextUtils.isEmpty(jsParamBean.modulekey)) "" else jsParamBean.modulekey
        val indexTag = if (TextUtils.isEmpty(jsParamBean.indextag)) "" else jsParamBean.indextag
        // A query that renders as empty leaves params empty; otherwise the query must be a map,
        // because it is cast and copied into params.
        val query: Any = if (jsParamBean.query.toString().isEmpty()) "" else jsParamBean.query
        val params = linkedMapOf<String, Any>().apply { if (query.toString().isNotEmpty()) putAll(query as MutableMap<String, Any>) }
        val projectInfo = ModuleNavigation.getNavigationNode("$moduleKey")
        // Returns "" when the module key has no navigation node, and likewise below when the index
        // entry has no query; callers treat "" as "do not load".
        if (projectInfo.isEmpty()) return ""
        val projectVersion = projectInfo[0].moduleversion
        val resourceVersion = projectInfo[0].resourceversion

        val navigationList = ModuleNavigation.getNavigationIndex(moduleKey, projectVersion, indexTag)
        if (navigationList.query.isNullOrEmpty()) return ""
        val queryList = linkedMapOf<String, String>()
        // First pass: fixed placeholders take token, version or account values. Any other "${...}"
        // value is looked up in params under that whole placeholder string, and the entry is
        // dropped when it is absent.
        navigationList.query.forEach {
            val value = when {
                it.value == "\${token}" -> TokenStore.token
                it.value == "\${refreshtoken}" -> TokenStore.refreshToken
                it.value == "\${tokenexpires}" -> TokenStore.tokenExpires
                it.value == "\${resourcever}" -> resourceVersion
                it.value == "\${tenantcode}" -> UserInfo.accountInfo?.tenantCode ?: ""
                it.value == "\${accountcode}" -> UserInfo.accountInfo?.accountCode ?: ""
                it.value.startsWith("\${") -> if (it.value.endsWith("}")) (params[it.value]?.toString()) else it.value
                else -> it.value
            }
            if (value != null) {
                queryList[it.key] = value
            }
        }
        // Second pass: a navigation query key that also appears in params takes the caller's
        // value. For example, query {a:"${token}", b:"${x}"} with params {a:"1", "${x}":"7"} gives
        // a=1&b=7.
        navigationList.query.forEach {
            if (params[it.key] != null) {
                queryList[it.key] = params[it.key]!!.toString()
            }
        }
        // Only values are percent-encoded by Uri.encode; keys are joined as they stand.
        val paramList = queryList.map {
            "${it.key}=${Uri.encode(it.value)}"
        }.joinToString("&")
        // An empty node address falls back to the business address of the last logged-in
        // enterprise.
        val prefix = if (projectInfo[0].address.isEmpty()) {
            UserInfoDB.getLastLoginEntInfo().business
        } else {
            projectInfo[0].address
        }
        val cachePath: String
        // Precedence: externalurl as given, then url under the prefix, then
        // prefix/moduleKey/version followed by path and location. With prefix P, module m, version
        // v, path /p, location /i.html and a=1, the result is "P/m/v/p/i.html?a=1&indextag=t".
        if (navigationList.externalurl?.isNotEmpty() == true) {
            cachePath = "${navigationList.externalurl}?$paramList${if (Tracing.isOn()) "&isdebugger=1" else ""}"
        } else if (navigationList.url?.isNotEmpty() == true) {
            cachePath = "$prefix/${navigationList.url}?$paramList${if (Tracing.isOn()) "&isdebugger=1" else ""}"
        } else {
            cachePath = "$prefix/${moduleKey}/${projectVersion}${navigationList.path}${navigationList.location}?$paramList${if (Tracing.isOn()) "&isdebugger=1" else ""}"
        }
        // The indextag is always appended last, after the debugger flag that is added when tracing
        // is on.
        return "$cachePath&indextag=$indexTag"
    }

    /**
     * Back presses go to the view; its result reports whether the press was handled.
     */
    override fun onVMBackPressed(): Boolean = (behavior as FormSProductView).goBackPressed()
}
