/*
 * Hosts a module's web page inside a native screen and connects the page's bridge requests to
 * native actions. onCreate registers a ControllerCallbackImpl with ControllerManager before
 * loading the URL, and onDestroy unregisters that same instance and stops speech. loadWebView
 * produces the URL in one of two ways: it uses a direct H5URL extra, or it builds the URL from the
 * module's navigation index by filling query placeholders from tokens, account data and the
 * intent's query data. The inner callback turns page requests into navigation, sharing, speech,
 * download and button changes. The flags it sets (controlReturnByJs, currentPageNeedRefresh) are
 * later read by onKeyDown, onClickLeftButton and onResume.
 */
package com.ixrenix.smart.widget.spu.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.gson.JsonObject
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.category.PageGroupInfo
import com.ixrenix.apaas.engine.util.DateUtil
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.IActivityProbe
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.GsonUtil
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.WXShareManagerUtil
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.theme.CustomAppTheme
import com.ixrenix.apaas.widget.view.attachment.AttachmentValue
import com.ixrenix.smart.engine.web.activity.DomainBaseActivity
import com.ixrenix.smart.engine.web.api.ControllerCallback
import com.ixrenix.smart.engine.web.api.ControllerManager
import com.ixrenix.smart.engine.web.bridge.CallBack
import com.ixrenix.smart.engine.web.moduleprotocol.ModuleNavigation
import com.ixrenix.smart.engine.web.utils.SystemTTS
import com.ixrenix.smart.widget.spu.utils.OpenH5FileAndDownloadUtils
import com.ixrenix.smart.widget.spu.utils.putIndexTag
import com.ixrenix.smart.widget.spu.utils.putModuleKey
import com.ixrenix.smart.widget.spu.utils.putQuery
import com.ixrenix.smart.widget.spu.utils.putTitle
import com.ixrenix.smart.widget.spu.utils.toMap
import com.ixrenix.smart.widget.spu.weblogger.WebLogger
import java.lang.ref.WeakReference

/**
 * Open so subclasses can override resolveNavigationBarTitle and finishCompletion; both are called
 * by the inner callback.
 */
open class SProductFormActivity : DomainBaseActivity(), IActivityProbe {
    /**
     * Assigned in onCreate, and the same instance must reach ControllerManager.end in onDestroy;
     * it is null before onCreate runs.
     */
    var controllerCallback: ControllerCallback? = null
    /**
     * Empty until loadWebView builds a URL from the navigation index; the H5URL path returns early
     * and leaves this empty.
     */
    var currentURL: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is registered before the page loads, so bridge calls made by the page can
        // be answered by this activity.
        this.controllerCallback = ControllerCallbackImpl(this)
        ControllerManager.start(this.controllerCallback!!)
        startloadUrl()
    }

    /**
     * A non-empty currentURL is reused; otherwise loadWebView is called. On a fresh instance
     * currentURL is always empty, so the first load always goes through loadWebView.
     */
    private fun startloadUrl() {
        this.domainWebView.loadRealUrl(
            if (this.currentURL.isNotEmpty()) this.currentURL else this.loadWebView()
        )
    }

    override fun loadWebView(): String {
        // A direct URL in H5URL takes priority and skips the whole module lookup;
        // showingWebviewPage opens pages this way.
        val url = intent.getStringExtra("H5URL")
        if (!url.isNullOrEmpty() && !TextUtils.isEmpty(url.toString())) {
            return url.toString()
        }
        val modulekey = intent.getStringExtra("modulekey") ?: ""
        val indexTag = intent.getStringExtra("indextag") ?: ""
        // The query bundle becomes a map that may be null, which is why every later lookup on it
        // uses safe calls.
        val sourceQuery = intent.getBundleExtra("query")?.toMap()
        val moduleQueryObjStr = intent.getStringExtra("VISITINSTOREPARAMS") ?: ""
        // VISITINSTOREPARAMS carries a JSON object. Its entries override all other sources in the
        // third pass below.
        val moduleQueryMap =
            if (TextUtils.isEmpty(moduleQueryObjStr)) mutableMapOf() else GsonUtil.gsonToMaps(moduleQueryObjStr)

        // 模块索引
        val mIndex = ModuleNavigation.getNavigationNode(modulekey)
        // A module key with no navigation node yields an empty URL.
        if (mIndex.isEmpty()) {
            return ""
        }
        // Only the first navigation node is used, both for the version here and for the address
        // further down.
        val version = mIndex[0].moduleversion
        var resourcever = mIndex[0].resourceversion

        val navigationIndex = ModuleNavigation.getNavigationIndex(modulekey, version, indexTag!!)
        // An index with no query definitions also yields an empty URL, so every built URL carries
        // at least the keys declared here.
        if (navigationIndex.query == null || navigationIndex.query.isEmpty()) {
            return ""
        }
        // LinkedHashMap keeps the index's declaration order, so the query string lists keys in
        // that order and a later pass replaces a value without moving its key.
        val map: MutableMap<String, String> = LinkedHashMap()
        for (q in navigationIndex.query) {
            // Each declared value is either a known placeholder or something else. For example,
            // "${token}" is replaced by TokenStore.token and "${resourcever}" by the node's
            // resource version.
            val value = when (q.value) {
                "\${token}" -> TokenStore.token
                "\${refreshtoken}" -> TokenStore.refreshToken
                "\${tokenexpires}" -> TokenStore.tokenExpires
                "\${resourcever}" -> resourcever
                "\${tenantcode}" -> UserInfo.accountInfo?.tenantCode ?: ""
                "\${accountcode}" -> UserInfo.accountInfo?.accountCode ?: ""
                "\${datacode}" -> {
                    // The plain key "datacode" in the source query is preferred, and the key
                    // spelled as the placeholder itself is the fallback; visitid and storename
                    // follow the same two-step lookup.
                    val dataCode = sourceQuery?.get("datacode")?.toString()
                    if (TextUtils.isEmpty(dataCode)) {
                        sourceQuery?.get("\${datacode}")?.toString()
                    } else {
                        dataCode.toString()
                    }
                }
                "\${id}" -> sourceQuery?.get("\${id}")?.toString()
                "\${visitid}" -> {
                    val visitid = sourceQuery?.get("visitid")?.toString()
                    if (TextUtils.isEmpty(visitid)) {
                        sourceQuery?.get("\${visitid}")?.toString()
                    } else {
                        visitid.toString()
                    }
                }
                "\${storename}" -> {
                    val storename = sourceQuery?.get("storename")?.toString()
                    if (TextUtils.isEmpty(storename)) {
                        sourceQuery?.get("\${storename}")?.toString()
                    } else {
                        storename.toString()
                    }
                }
                "\${envname}" -> {
                    // The environment name comes from the last stored login record, with an empty
                    // string when it has no name.
                    val loginRecord = UserInfoDB.getLastLoginEntInfo()
                    loginRecord.entName ?: ""
                }
                else -> {
                    // 判断是读取hostquery里面的值还是书写的值
                    if (q.value.startsWith("\${") && q.value.endsWith("}")) {
                        // An unknown placeholder is looked up in the source query under its full
                        // text including the braces. For example, "${shopid}" reads the key
                        // "${shopid}", not "shopid".
                        sourceQuery?.get(q.value.toString())?.toString()
                    } else {
                        q.value.toString()
                    }
                }
            }
            // A null result drops the key from the URL entirely instead of writing an empty value.
            if (value != null) {
                map[q.key] = value
            }
        }

        // Second pass: a source-query entry whose key equals a declared key overrides the
        // placeholder result. Only keys declared in the index are considered.
        for (q in navigationIndex.query) {
            val value = sourceQuery?.get(q.key)
            if (value != null) {
                map[q.key] = value.toString()
            }
        }

        // Third pass, which wins over both earlier passes. For example, if a declared key resolves
        // to "a", the source query holds "b" and VISITINSTOREPARAMS holds "c", the URL carries
        // "c".
        for (q in navigationIndex.query) {
            val value = moduleQueryMap[q.key] as String?
            if (value != null) {
                map[q.key] = value.toString()
            }
        }
        // Produces "k1=v1&k2=v2" in map order.
        val query: String = map.map { it.key + "=" + it.value }.joinToString(separator = "&")
        // 模块里面的链接(modulename)
        val businessUrl =
            if (mIndex[0].address.isEmpty()) UserInfoDB.getLastLoginEntInfo().business else mIndex[0].address
        // There are three URL shapes, chosen in order: an external URL plus the query; the
        // business URL plus the relative url; or the business URL plus module key, version, path
        // and location. For example, module m, version 2, path "/p/" and location "index.html"
        // give business/m/2/p/index.html?query.
        var urlBuilder = if (!TextUtils.isEmpty(navigationIndex.externalurl)) {
            navigationIndex.externalurl + "?" + query
        } else if (!TextUtils.isEmpty(navigationIndex.url)) {
            businessUrl + "/" + navigationIndex.url + "?" + query
        } else {
            businessUrl + "/" + modulekey + "/" + version + navigationIndex.path + navigationIndex.location + "?" + query
        }
        // Both suffixes begin with "&" because the URL already contains "?".
        urlBuilder = urlBuilder.plus(if (Tracing.isOn()) "&isdebugger=1" else "")
        urlBuilder = urlBuilder.plus("&indextag=${indexTag}")
        // Stored so a later startloadUrl reuses this URL instead of rebuilding it.
        this.currentURL = urlBuilder
        // 查询参数中可能带有令牌，只记录不含参数的部分
        Log.d("spu链接", urlBuilder.substringBefore("?"))
        return this.currentURL
    }

    /**
     * setNavigationBarTitle passes the page's title through this hook before applying it. The
     * default leaves it unchanged.
     */
    protected open fun resolveNavigationBarTitle(spuTitle: String): String {
        return spuTitle
    }

    /**
     * operation decides from this result whether to report success and close the screen. The
     * default reports success at once.
     */
    open fun finishCompletion(params: Map<String, Any?>?, callback: (Boolean) -> Unit) {
        callback(true)
    }

    /**
     * When the page controls the back action, the key is sent to JavaScript and onKeyDown returns
     * false without calling super, so the activity's own back handling is skipped. Otherwise the
     * web history is walked back first.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (controlReturnByJs) {
                domainWebView.bridge?.callJSHandler("controlNativeReturnAction")
                return false
            } else {
                // A consumed back key (true) stays inside the web history; the activity is left
                // only when there is no history.
                return if (this.domainWebView.webView!!.canGoBack()) {
                    this.domainWebView.webView!!.goBack()
                    true
                } else {
                    super.onKeyDown(keyCode, event)
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Applies the same rules as the hardware back key, but for the navigation bar's left button.
     */
    override fun onClickLeftButton() {
        if (!controlReturnByJs) {
            if (this.domainWebView.webView?.canGoBack() == true) {
                this.domainWebView.webView?.goBack()
            } else {
                super.onClickLeftButton()
            }
        } else {
            domainWebView.bridge?.callJSHandler("controlNativeReturnAction")
        }
    }

    override fun onResume() {
        super.onResume()
        // Once the page has opted in through setViewAppearAction, every later resume notifies it.
        // The flag is not cleared here.
        if (currentPageNeedRefresh) {
            domainWebView.bridge?.callJSHandler("controlViewAppearAction")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ControllerManager.end(this.controllerCallback!!)
        // Stops any speech started through setTextToSpeach so it does not continue after the
        // screen is gone.
        SystemTTS.getInstance(this).stopSpeak()
    }

    /**
     * Answers the page's bridge calls. Most methods fetch the activity from weakRef first and do
     * nothing once it has been collected.
     */
    inner class ControllerCallbackImpl(activity: SProductFormActivity) : ControllerCallback {
        private val weakRef = WeakReference(activity)

        override fun exitPage() {
            val activity = weakRef.get() ?: return
            activity.finish()
        }

        override fun setNavigationBarReturnButton(returnByJs: Boolean) {
            // Read by onKeyDown and onClickLeftButton to hand back handling to the page.
            weakRef.get()?.controlReturnByJs = returnByJs
        }

        override fun setNavigationBarTitle(title: String, activity: Activity?) {
            val activity1 = weakRef.get() ?: return
            val javaClass = activity1.javaClass
            val javaClass2 = activity?.javaClass
            // A title is applied only when the requesting activity has exactly this activity's
            // class. A null requester never matches.
            if (javaClass != javaClass2) {
                return
            }
            val result = activity1.resolveNavigationBarTitle(title)
            activity1.navigationBar.setTitle(result)
            activity1.domainWebView.setNavigatorTitle(result)
        }

        /**
         * Asks finishCompletion for the outcome and reports it to the page on the UI thread. On
         * success the status is "1" and the screen closes. On failure the status is empty and the
         * screen stays open.
         */
        override fun operation(
            params: Map<String, Any?>?,
            complete: CallBack?
        ) {
            val activity = weakRef.get() ?: return
            activity.finishCompletion(params) { isSuccess ->
                if (isSuccess) {
                    weakRef.get()?.runOnUiThread {
                        val resultMaps: MutableMap<String?, String?> =
                            LinkedHashMap()
                        resultMaps["result"] = "拜访流提交成功"
                        resultMaps["error"] = ""
                        resultMaps["status"] = "1"
                        if (complete != null) {
                            complete.onComplete(resultMaps as MutableMap<String, Any>)
                        }
                        activity.finish()
                    }
                } else {
                    weakRef.get()?.runOnUiThread {
                        val resultMaps: MutableMap<String?, String?> =
                            LinkedHashMap()
                        resultMaps["result"] = "拜访流提交失败"
                        resultMaps["error"] = ""
                        resultMaps["status"] = ""
                        if (complete != null) {
                            complete.onComplete(resultMaps as MutableMap<String, Any>)
                        }
                    }
                }
            }
        }

        override fun callPageEvent(params: Map<String, Any>?) {
            if (params == null) {
                return
            }
            // The key must be present and must not render as empty. Note that a null value renders
            // as "null" and passes this check.
            if (!params.containsKey("key") || TextUtils.isEmpty("${params["key"]}")) {
                return
            }
            // Posts under the key's text with the whole params wrapped under "params". For
            // example, {key: refresh, id: 3} posts "refresh" with {params: {key: refresh, id: 3}}.
            GlobalObservable.postUpdate(
                "${params["key"]}",
                mutableMapOf("params" to params)
            )
        }

        /**
         * Returns the identity fields the page needs at start-up. When the module key has no
         * navigation node, project and clientver fall back to empty strings.
         */
        override fun getWebInitParams(): Map<String, Any?> {
            val intent = this@SProductFormActivity.intent
            val modulekey = intent.getStringExtra("modulekey") ?: ""
            val definition = ModuleNavigation.getNavigationNode(modulekey).firstOrNull()
            val userprobe = FlyEye.accountProbe
            return mutableMapOf(
                "client" to "Web",
                "project" to (definition?.modulename ?: ""),
                "appid" to modulekey,
                "clientver" to (definition?.moduleversion ?: ""),
                "anonymousid" to FlyEye.anonymousId,
                "distinctid" to this@SProductFormActivity.groupId,
                "accountcode" to (userprobe.accountCode),
                "envname" to (userprobe.envName),
                "tenantcode" to (userprobe.tenantCode),
                "tenantname" to (userprobe.tenantName),
                "positionname" to (userprobe.positionName),
                "mbcode" to userprobe.mbCode,
                "username" to (userprobe.userName),
                "userinfoname" to (userprobe.userinfoName)
            )
        }

        override fun sendLog(content: Map<String, Any?>) {
            WebLogger.sendLog(content)
        }

        @Suppress("UNCHECKED_CAST")
        override fun linkToPage(map: Map<String, Any>?) {
            // Continues only when map holds a non-null pagecode that renders as non-empty text.
            if ((map == null || map.containsKey("pagecode")) && null != map?.get("pagecode") && !TextUtils.isEmpty("${map?.get("pagecode")}")) {
                val pageCode = map?.get("pagecode")
                val title = map?.get("title")
                var linkParam: MutableMap<String, Any> = LinkedHashMap()
                if (map != null && map.containsKey("__linkparam") && null != map.get("pagecode") && !TextUtils.isEmpty("${map.get("__linkparam")}")) {
                    // A supplied __linkparam map serves as the base, and title and pagecode are
                    // then written into it.
                    linkParam = map["__linkparam"] as MutableMap<String, Any>
                }
                if (title != null && !TextUtils.isEmpty("${map?.get("title")}")) {
                    linkParam["title"] = title
                }
                linkParam["pagecode"] = pageCode!!
                val linkParams = mapOf<String, Map<String, Any>>("__linkparam" to linkParam)
                // Page codes with the "native:" prefix open a native screen without link
                // parameters. All others open a form page that receives {__linkparam: {...title,
                // pagecode}} and this screen's group and title.
                if ("$pageCode".startsWith("native:")) {
                    NativeActivityEntry.start(this@SProductFormActivity, "$pageCode", null)
                } else {
                    FormPageActivityEntry.start(
                        this@SProductFormActivity,
                        "$pageCode",
                        linkParams,
                        PageGroupInfo(
                            this@SProductFormActivity.groupId,
                            "",
                            this@SProductFormActivity.navigationBarTitle
                        )
                    )
                }
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun linkToModule(map: Map<String, Any>?) {
            // Opens another instance of this activity, whose loadWebView then resolves modulekey
            // and indextag. A missing key is passed as the text "null" because of the string
            // templates.
            val moduletype = map?.get("moduletype")
            val moduleappname = map?.get("title") ?: ""
            val query = HashMap<String, Any>()
            (map?.get("query") as? Map<String, Any>)?.let { query.putAll(it) }
            val intent = Intent(
                this@SProductFormActivity,
                SProductFormActivity::class.java
            )
            intent.putModuleKey("${map?.get("modulekey")}")
            intent.putIndexTag("${map?.get("indextag")}")
            intent.putQuery(query)
            intent.putTitle(moduleappname.toString())
            this@SProductFormActivity.startActivity(intent)
        }

        override fun linkToMiniProgram(params: Map<String, Any>?) {
            if (null == params || params.isEmpty()) {
                return
            }
            // A non-empty userName is required; path and the program type default to empty strings
            // when absent.
            if (!params.containsKey("userName") || params["userName"] == null || TextUtils.isEmpty("${params["userName"]}")) {
                return
            }
            WXShareManagerUtil.getInstance().linkMiniProgram(
                if (params.containsKey("userName")) "${params["userName"]}" else "",
                if (params.containsKey("path")) "${params["path"]}" else "",
                if (params.containsKey("miniprogramType")) "${params["miniprogramType"]}" else ""
            )
        }

        override fun shareMessage(dataMap: Map<String, Any>?) {
            if (null == dataMap || dataMap.isEmpty()) {
                return
            }
            // type is compared with the strings "1" to "5". A non-string value such as the number
            // 1 matches no branch and nothing is shared.
            if (!dataMap.containsKey("type") || dataMap["type"] == null) {
                return
            }
            val shareManagerUtil = WXShareManagerUtil.getInstance()
            when (dataMap["type"]) {
                "1" -> {
                    if (!dataMap.containsKey("text")) {
                        return
                    }
                    // The scene flag is true only when "sence" renders as "1". A missing key
                    // renders as "null", which gives false.
                    shareManagerUtil.shareTextToWX(
                        "${dataMap["sence"]}" == "1",
                        "${dataMap["text"]}"
                    )
                }
                "2" -> {
                    if (!dataMap.containsKey("imageData")) {
                        return
                    }
                    // Any data-URL prefix is removed before decoding. For example,
                    // "data:image/png;base64,AAAA" leaves "AAAA".
                    val imageByte = Base64.decode(
                        "${dataMap["imageData"]}".replace(
                            Regex("^data:[^,]*;base64,"),
                            ""
                        ), Base64.DEFAULT
                    )
                    // decodeByteArray returns null when the bytes are not a decodable image, and
                    // that null is what gets passed on.
                    val imageData = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.size)
                    shareManagerUtil.shareImageToWX(
                        "${dataMap["sence"]}" == "1",
                        imageData
                    )
                }
                "3" -> {
                    if (!dataMap.containsKey("webpageUrl")) {
                        return
                    }
                    // imageData is decoded as a thumbnail here even though only webpageUrl is
                    // checked. The video and mini-program branches do the same.
                    val imageByte = Base64.decode(
                        "${dataMap["imageData"]}".replace(
                            Regex("^data:[^,]*;base64,"),
                            ""
                        ), Base64.DEFAULT
                    )
                    val imageData = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.size)
                    shareManagerUtil.shareUrlToWX(
                        "${dataMap["sence"]}" == "1",
                        "${dataMap["webpageUrl"]}",
                        imageData,
                        "${dataMap["title"]}",
                        "${dataMap["description"]}"
                    )
                }
                "4" -> {
                    if (!dataMap.containsKey("videoUrl")) {
                        return
                    }
                    val imageByte = Base64.decode(
                        "${dataMap["imageData"]}".replace(
                            Regex("^data:[^,]*;base64,"),
                            ""
                        ), Base64.DEFAULT
                    )
                    val imageData = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.size)
                    shareManagerUtil.shareVideoUrlToWX(
                        "${dataMap["sence"]}" == "1",
                        "${dataMap["videoUrl"]}",
                        "${dataMap["videoLowBandUrl"]}",
                        imageData,
                        "${dataMap["title"]}",
                        "${dataMap["description"]}"
                    )
                }
                "5" -> {
                    if (!dataMap.containsKey("userName")) {
                        return
                    }
                    val imageByte = Base64.decode(
                        "${dataMap["imageData"]}".replace(
                            Regex("^data:[^,]*;base64,"),
                            ""
                        ), Base64.DEFAULT
                    )
                    val imageData = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.size)
                    // Unlike the other branches, this call takes no scene flag.
                    shareManagerUtil.shareMiniProgramToWX(
                        if (dataMap.containsKey("webpageUrl")) "${dataMap["webpageUrl"]}" else "",
                        "${dataMap["userName"]}",
                        if (dataMap.containsKey("path")) "${dataMap["path"]}" else "",
                        imageData,
                        "${dataMap["title"]}",
                        "${dataMap["description"]}"
                    )
                }
                else -> {
                }
            }
        }

        override fun setNavigationBarRightButton(params: Map<String, Any>?) {
            // No button is added when both flags are set.
            if (weakRef.get()!!.isShowSkipBtn && weakRef.get()!!.isVisitWork) {
                return
            }
            var buttonText = params?.get("buttonText") as? String ?: ""
            var iconName = params?.get("iconName") as? String ?: ""
            val mTextView = TextView(this@SProductFormActivity)
            mTextView.setCompoundDrawables(
                BitmapDrawable(
                    resources,
                    IconDataManager.getIcon(
                        this@SProductFormActivity,
                        iconName,
                        CustomAppTheme.getThemeTextColor(this@SProductFormActivity),
                        22
                    )
                ).apply {
                    // setCompoundDrawables draws nothing without bounds, so the icon is sized to
                    // its intrinsic dimensions here.
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                },
                null,
                null,
                null
            )
            mTextView.text = translate(buttonText)
            mTextView.setTextColor(Color.WHITE)
            mTextView.textSize = 16f
            mTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
            mTextView.gravity = Gravity.CENTER
            mTextView.setOnClickListener {
                // A tap is forwarded to the page, which decides what the button does.
                weakRef.get()!!.domainWebView.bridge?.callJSHandler("controlNativeRightBtnAction")
            }
            this@SProductFormActivity.navigationBar.setRightMenuView(mTextView)
        }

        override fun setViewAppearAction() {
            // Read by onResume, which then notifies the page on every return to this screen.
            weakRef.get()?.currentPageNeedRefresh = true
        }

        override fun stopTextToSpeach() {
            weakRef.get()?.let {
                SystemTTS.getInstance(it).stopSpeak()
            }
        }

        override fun setTextToSpeach(map: Map<String, Any?>?, complete: CallBack?) {
            val content = map?.get("content")
            // Speech starts on the UI thread. The content is converted with toString, so a missing
            // content is spoken as "null".
            weakRef.get()?.runOnUiThread {
                SystemTTS.getInstance(weakRef.get()).playText(content.toString())
            }

            // When playback reports back, the page receives an empty map on the UI thread.
            SystemTTS.getInstance(weakRef.get()).setPlayControllCallBack {
                val activity = weakRef.get() ?: return@setPlayControllCallBack
                activity.runOnUiThread {
                    val map = LinkedHashMap<String, Any>()
                    complete?.onComplete(map)
                }
            }
        }

        override fun openFile(params: Map<String, Any?>?, complete: CallBack?) {
            // Camera and storage permissions are requested under a fresh request code. The
            // callback runs once the result is known and returns true.
            val requestCode = PermissionRequestUtil.getRequestCode()
            PermissionRequestUtil.addRequestPermission(
                requestCode,
                mutableListOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) { permission, resultMap ->
                if (permission) {
                    try {
                        val jsonObject = JsonObject().apply {
                            addProperty("filename", "${params!!["fileName"]}")
                            addProperty("type", "${params["fileType"]}")
                            addProperty("filesize", "${params["fileSize"]}")
                        }
                        // The stored url is only the last path segment, and the date is parsed as
                        // yyyyMMdd from the third-from-last segment. For example, a/b/X/c/f.pdf
                        // stores f.pdf and parses X.
                        val url = "${params!!["fileURL"]}"
                        val netUrlSplit = url.split("/")
                        jsonObject.addProperty("url", url.substringAfterLast("/"))
                        jsonObject.addProperty(
                            "date", DateUtil.getLongFromTime(
                                netUrlSplit[netUrlSplit.size - 3], "yyyyMMdd"
                            )
                        )
                        val attachmentValue = AttachmentValue(jsonObject)
                        OpenH5FileAndDownloadUtils.downloadFile(
                            attachmentValue,
                            weakRef.get(),
                            object : OpenH5FileAndDownloadUtils.H5DownloadCallBack {
                                override fun successCallBack(result: Any) {
                                    complete!!.onComplete(result)
                                }
                            })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // When permission is denied, only a toast is shown and complete is not called.
                    Toast.makeText(
                        weakRef.get(),
                        "相机或本地存储权限未开启，请到系统设置中开启后再操作！",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return@addRequestPermission true
            }.ensurePermissionGranted(requestCode, this@SProductFormActivity)
        }

        override fun showingWebviewPage(map: Map<String, Any>?) {
            // A missing pageurl renders as "null", which is not empty but contains no "http", so
            // the next check still rejects it.
            val pageurl = "${map?.get("pageurl")}"
            val title = map?.get("title")

            if (TextUtils.isEmpty(pageurl)) {
                return
            }
            if (!pageurl.contains("http")) {
                return
            }

            val intent = Intent(
                this@SProductFormActivity,
                SProductFormActivity::class.java
            )
            // Passing H5URL makes the new instance load this URL directly in loadWebView.
            intent.putExtra("H5URL", pageurl)
            if (null != title && !TextUtils.isEmpty("title")) {
                intent.putExtra("title", title.toString())
            }
            this@SProductFormActivity.startActivity(intent)
        }
    }
}
