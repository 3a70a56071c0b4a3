/*
 * Hosts a web page inside a lazily loaded tab fragment and links it to native features. On the
 * first visible resume it registers a ControllerCallbackImpl with TabControllerManager, loads the
 * page address built by loadWebView, and installs a listener that keeps the back controls of the
 * navigation bar in step with the web history. onDestroy ends that registration. The page calls
 * back through ControllerCallbackImpl to share through WXShareManagerUtil, speak text, open
 * modules, pages, files and other web pages, and set the bar's title, right button and back
 * handling. Fields such as pressBack, flag, controlReturnByJs, buttonText and iconName carry state
 * between these callbacks, onPressBack and onResumeUpdateNavigationBar.
 */
package com.ixrenix.quarora.apaas.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.JsonObject
import com.tencent.smtt.sdk.ValueCallback
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.category.PageGroupInfo
import com.ixrenix.apaas.engine.util.DateUtil
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.radomId
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.GsonUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.vm.WXShareManagerUtil
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.lazytabview.LazyTabViewPagerFragment2
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.navigationbar.NavigationBar
import com.ixrenix.apaas.widget.theme.CustomAppTheme
import com.ixrenix.apaas.widget.view.attachment.AttachmentValue
import com.ixrenix.smart.engine.web.api.ControllerCallback
import com.ixrenix.smart.engine.web.api.TabControllerManager
import com.ixrenix.smart.engine.web.bridge.CallBack
import com.ixrenix.smart.engine.web.moduleprotocol.ModuleNavigation
import com.ixrenix.smart.engine.web.utils.SystemTTS
import com.ixrenix.smart.engine.web.view.DomainWebView
import com.ixrenix.smart.engine.web.view.WebViewFinishListen
import com.ixrenix.smart.widget.spu.activity.SProductFormActivity
import com.ixrenix.smart.widget.spu.utils.OpenH5FileAndDownloadUtils
import com.ixrenix.smart.widget.spu.utils.putIndexTag
import com.ixrenix.smart.widget.spu.utils.putModuleKey
import com.ixrenix.smart.widget.spu.utils.putQuery
import com.ixrenix.smart.widget.spu.utils.putTitle
import com.ixrenix.smart.widget.spu.weblogger.WebLogger
import com.ixrenix.quarora.apaas.ui.base.SherlockStructActivity

import java.lang.ref.WeakReference

/**
 * Acts as its own NavigationBarBackListen, so the back image that onResumeUpdateNavigationBar adds
 * to the bar ends in onPressBack below.
 */
class SpuFragment : LazyTabViewPagerFragment2(), NavigationBarBackListen {
    lateinit var domainWebView: DomainWebView
    lateinit var imageBackListenning: NavigationBarBackListen
    /**
     * Set by the page through setViewAppearAction and never cleared. From then on, every onResume
     * sends controlViewAppearAction to the page.
     */
    var currentPageNeedRefresh = false
    /**
     * When true, onPressBack gives the back press to the page's controlNativeReturnAction handler
     * instead of stepping back in the web history.
     */
    var controlReturnByJs = false
    var isVisitWork = false
    var isShowSkipBtn = false
    var controllerCallback: ControllerCallback? = null
    /**
     * Must be assigned before loadWebView reaches its parameter loops. Reading it earlier throws,
     * because it is lateinit.
     */
    lateinit var query: Map<String, Any>
    /**
     * One random id per fragment instance. It is sent to the page as distinctid and passed as the
     * group id when linkToPage opens form pages.
     */
    val groupId = FlyEye.radomId()
    private var navRightText = ""
    var barTitle = ""
    /**
     * Holds the last address built by loadWebView. Once it is set, startloadUrl reloads it as is
     * and does not rebuild it.
     */
    var currentURL = ""
    var H5URL = ""
    var moduleKey = ""
    var indexTag = ""
    var instoreparams = ""
    /**
     * Set by onPressBack and cleared at the end of each cangoback call. It stops the delayed
     * history check from re-showing the back control right after a back step.
     */
    var pressBack = false
    /**
     * Set when the page history has two or more entries while the WebView reports it cannot go
     * back. onResumeUpdateNavigationBar then keeps the back image visible, and
     * setNavigationBarTitle clears it again.
     */
    var flag = false
    /**
     * buttonText and iconName are kept from setNavigationBarRightButton so
     * onResumeUpdateNavigationBar can rebuild the same right button in theme colours.
     */
    var buttonText =""
    var iconName = ""


    companion object {
        const val TITLE = "title"
        const val NAV_RIGHT_TEXT = "NAV_RIGHT_TEXT"
        const val IS_VISIT_WORK = "IS_VISIT_WORK"
    }


    /**
     * Routes clicks through OnSafeClickListener to navBarRightMenuClick. It is used for the plain
     * right text set up on the first load.
     */
    inner class OnNavRightTextSafeClickImp : OnSafeClickListener() {
        override fun onSafeClick(v: View) {
            navBarRightMenuClick()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is created with a fixed starting address and this fragment's groupId. The page
        // actually shown is loaded later by startloadUrl.
        domainWebView = DomainWebView(context, "203.0.113.10:7000/h5/#/?token=YOUR_TOKEN&refreshtoken=YOUR_REFRESH_TOKEN&tokenexpires=2556057600000&ispermission=1&isshowhead=0&isdebugger=1&redirect=%2Fpage%2F1646716014379012096", groupId)
        return domainWebView
    }

    /**
     * Runs on every visible resume. It restores the title saved in onPause, and only on the first
     * run does the one-time setup of callbacks, the URL load and the history listener.
     */
    override fun onResumeLoadData(isFirst: Boolean) {
        getNavigationBar()?.let {
            it.setTitle(barTitle)
        }
        if (isFirst) {
            imageBackListenning = this
            val textView = TextView(context).apply {
                text = navRightText.translate()
                setTextColor(Color.WHITE)
                textSize = 16f
                setOnClickListener(OnNavRightTextSafeClickImp())
            }
            getNavigationBar()?.setRightMenuView(textView)

            this.isShowSkipBtn = true
            // The host is cast directly, so the one-time setup requires the host activity to be a
            // SherlockStructActivity. The same callback object is handed to
            // TabControllerManager.end in onDestroy.
            controllerCallback = ControllerCallbackImpl(activity as SherlockStructActivity)
            TabControllerManager.start(domainWebView, controllerCallback!!)
            startloadUrl()
            domainWebView.isTabSpu = true
            // Called by the web view when a page load finishes. It sets the back controls at once
            // from canGoBack, then checks them again about one second later using
            // window.history.length.
            domainWebView.webViewFinishListen = object : WebViewFinishListen {
                override fun cangoback() {
                    if (!pressBack) {
                        // The delayed check reads pressBack again when it runs. A back press
                        // during that second therefore stops it from setting flag.
                        Handler().postDelayed(Runnable {
                            domainWebView.webView.evaluateJavascript("javascript:(function() { return window.history.length; })();", ValueCallback<String> { s -> // s->1 在一级页面

                                domainWebView.strackSize = s?.toInt() ?: 0
                                if (domainWebView.webView.canGoBack() == true) {
                                    getNavigationBar()?.navLeftExt?.setVisibility(View.VISIBLE)
                                    getNavigationBar()?.navLeftBtn?.setVisibility(View.GONE)
                                } else {
                                    // Covers a history that has grown while canGoBack is false.
                                    // For example, a length of 2 sets flag and shows the back
                                    // image instead of navLeftBtn.
                                    if (domainWebView.strackSize >= 2) {
                                        if (!pressBack) {
                                            flag = true
                                            getNavigationBar()?.navLeftExt?.setVisibility(View.VISIBLE)
                                            getNavigationBar()?.navLeftBtn?.setVisibility(View.GONE)
                                        }
                                    } else {
                                        getNavigationBar()?.navLeftExt?.setVisibility(View.GONE)
                                        getNavigationBar()?.navLeftBtn?.setVisibility(View.VISIBLE)
                                    }
                                }
                            })
                        }, 1000)

                    }
                    if (domainWebView.webView.canGoBack() == true) {
                        getNavigationBar()?.navLeftExt?.setVisibility(View.VISIBLE)
                        getNavigationBar()?.navLeftBtn?.setVisibility(View.GONE)
                    } else {
                        getNavigationBar()?.navLeftExt?.setVisibility(View.GONE)
                        getNavigationBar()?.navLeftBtn?.setVisibility(View.VISIBLE)
                    }
                    // Cleared only after the synchronous part, so the delayed runnable above is
                    // already skipped for the load caused by a back press.
                    pressBack = false
                }
            }
            // Sets the initial back controls before the first page finishes loading, when there is
            // no web history yet.
            if (domainWebView.webView.canGoBack() == false) {
                getNavigationBar()?.navLeftBtn?.setVisibility(View.VISIBLE)
                getNavigationBar()?.navLeftExt?.setVisibility(View.GONE)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (currentPageNeedRefresh) {
            domainWebView.getBridge()?.callJSHandler("controlViewAppearAction")
        }
    }

    override fun onPause() {
        super.onPause()
        // Saves the current bar title so onResumeLoadData can put it back after another page has
        // changed the shared bar.
        barTitle = getNavigationBar()?.getTitle() ?: ""

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the callback that was started in onResumeLoadData and stops any speech still
        // playing.
        TabControllerManager.end(controllerCallback)
        SystemTTS.getInstance(activity).stopSpeak()
    }

    /**
     * 点击返回键
     */
    override fun onPressBack() {
        // Marks the press so that the following cangoback call skips its delayed history check.
        pressBack = true
        if (controlReturnByJs) {
            domainWebView.getBridge()?.callJSHandler("controlNativeReturnAction")
        } else {
            // With no web history the press does nothing here, and leaving the tab is left to the
            // host.
            if (domainWebView.webView.canGoBack() == true) {
                domainWebView.webView.goBack()
            }
        }
    }


    private fun startloadUrl() {
        // A cached currentURL wins. Otherwise loadWebView builds one, and an empty result is
        // loaded as an empty address.
        val loadStr = if (currentURL.isNotEmpty()) currentURL else loadWebView()
        domainWebView.loadRealUrl(loadStr)
    }

    /**
     * Returns H5URL untouched when it is set. Otherwise it needs module navigation data for
     * moduleKey and an index entry for indexTag, and returns an empty string when either is
     * missing.
     */
    fun loadWebView(): String {
        if (!TextUtils.isEmpty(H5URL)) {
            return H5URL
        }
        // instoreparams is JSON text that GsonUtil turns into a map. Its values are applied last
        // below.
        var map: Map<String, Any> = mutableMapOf()
        if (!TextUtils.isEmpty(instoreparams)) {
            map = GsonUtil.gsonToMaps(instoreparams)
        }
        val moduleKey = moduleKey
        val indexTag = indexTag
        val nodeList = ModuleNavigation.getNavigationNode(moduleKey)
        if (nodeList.isEmpty()) {
            return ""
        }

        // Only the first navigation node is used. It supplies the versions and the optional
        // address.
        val moduleversion = nodeList[0].moduleversion

        val resourceversion = nodeList[0].resourceversion
        val indexInfo = ModuleNavigation.getNavigationIndex(moduleKey, moduleversion, indexTag)
        if (indexInfo.query.isNullOrEmpty()) {
            return ""
        }
        // Only keys declared in the index query reach the URL. Each key is filled by three passes,
        // and a later pass overwrites an earlier one. For example, a key declared as token
        // placeholder, also present in query and in instoreparams, ends with the instoreparams
        // value.
        val paramsMap = mutableMapOf<String, Any>()
        //先放固定值
        for (item in indexInfo.query) {
            // Known placeholders take values from the token store, the user and account data or
            // the query map. datacode, storename and visitid first try the plain key in query and
            // then the placeholder spelling as the key.
            val value = when (item.value) {
                "\${token}" -> TokenStore.token
                "\${refreshtoken}" -> TokenStore.refreshToken
                "\${tokenexpires}" -> TokenStore.tokenExpires
                "\${resourcever}" -> resourceversion
                "\${tenantcode}" -> UserInfo.accountInfo?.tenantCode ?: ""
                "\${accountcode}" -> UserInfo.accountInfo?.accountCode ?: ""
                "\${envname}" -> UserInfoDB.getLastLoginEntInfo().entName ?: ""
                "\${datacode}" -> {
                    val result = query["datacode"]?.toString()
                    if (TextUtils.isEmpty(result)) query["\${datacode}"]?.toString() else result
                }
                "\${id}" -> query["\${id}"]?.toString()
                "\${storename}" -> {
                    val result = query["storename"]?.toString()
                    if (TextUtils.isEmpty(result)) query["\${storename}"]?.toString() else result
                }
                "\${visitid}" -> {
                    val result = query["visitid"]?.toString()
                    if (TextUtils.isEmpty(result)) query["\${visitid}"]?.toString() else result
                }
                else -> if (item.value.startsWith("\${") && item.value.endsWith("}")) query[item.value]?.toString() else item.value
            }
            value?.let {
                paramsMap[item.key] = it
            }
        }
        //再放入传入的值
        for (item in indexInfo.query) {
            query[item.key]?.let {
                paramsMap[item.key] = it.toString()
            }
        }
        //最后放入instoreparams中的值
        for (item in indexInfo.query) {
            map[item.key]?.let {
                paramsMap[item.key] = it.toString()
            }
        }

        val query = mutableListOf<String>()
        for ((key, value) in paramsMap) {
            // Each value is URI-encoded. The pairs keep the insertion order of the map, because
            // mutableMapOf keeps order.
            query.add("$key=${Uri.encode(value.toString())}")
        }

        val queryDebugger: String
        queryDebugger = if(Tracing.isOn()){
            "&"+"isdebugger=1"
        }else{
            ""
        }

        val queryStr = query.joinToString("&")

        // An empty node address falls back to the business address of the last logged-in
        // enterprise.
        val business = if(nodeList[0].address.isEmpty()){
            UserInfoDB.getLastLoginEntInfo().business
        }else{
            nodeList[0].address
        }
        // An external URL beats a relative url, which beats the module path. For example,
        // externalurl E with parameters a=1 and b=2 gives E?a=1&b=2.
        val url = when {
            !TextUtils.isEmpty(indexInfo.externalurl) -> indexInfo.externalurl + "?" + queryStr
            !TextUtils.isEmpty(indexInfo.url) -> business + "/" + indexInfo.url + "?" + queryStr
            else -> business + "/" + moduleKey + "/" + moduleversion + indexInfo.path + indexInfo.location + "?" + queryStr
        }

        // The debug flag and indextag are always appended with a leading ampersand. If no
        // parameter survived, the address ends in "?&indextag=…".
        currentURL = url + queryDebugger + "&"+"indextag="+indexTag
        // 只记录不含参数的地址，参数中可能带有token
        Log.d("spu链接", url.substringBefore("?"))
        return currentURL
    }

    /**
     * Holds the host only as a weak reference. The methods below use the fragment's activity
     * property and fields instead.
     */
    inner class ControllerCallbackImpl(activity: SherlockStructActivity) :
        ControllerCallback {
        private val weakRef = WeakReference(activity)
        /**
         * Acts only when type equals one of the strings 1 to 5, so any other value or type does
         * nothing. A sence value of "1" becomes true for the share calls. Each type returns early
         * when its required key is missing.
         */
        override fun shareMessage(dataMap: Map<String, Any>?) {
            if (dataMap != null && !dataMap.isEmpty()) {
                if (dataMap.containsKey("type") && dataMap["type"] != null) {
                    val type = dataMap["type"]
                    if (type == "1") {
                        if (!dataMap.containsKey("text")) {
                            return
                        }
                        WXShareManagerUtil.getInstance().shareTextToWX(dataMap["sence"].toString().equals("1"),dataMap["text"].toString())
                    } else if (type == "2") {
                        if (!dataMap.containsKey("imageData")) {
                            return
                        }
                        val imageStr = dataMap["imageData"].toString()
                        // Only a JPEG data-URI prefix is removed. The rest is decoded with Base64
                        // flag 0, which is DEFAULT, and then into a bitmap.
                        val decodebytes = Base64.decode(imageStr.replace(Regex("data:image/jpeg;base64,"), ""), 0)
                        val bitmap = BitmapFactory.decodeByteArray(decodebytes, 0, decodebytes.size)
                        WXShareManagerUtil.getInstance().shareImageToWX(dataMap["sence"].toString().equals("1"),bitmap)
                    } else if (type == "3") {
                        if (!dataMap.containsKey("webpageUrl")) {
                            return
                        }
                        val imageStr = dataMap["imageData"].toString()
                        val decodebytes = Base64.decode(imageStr.replace(Regex("data:image/jpeg;base64,"), ""), 0)
                        val bitmap = BitmapFactory.decodeByteArray(decodebytes, 0, decodebytes.size)
                        WXShareManagerUtil.getInstance().shareUrlToWX(dataMap["sence"].toString().equals("1"),dataMap["webpageUrl"].toString(),bitmap,dataMap["title"]?.toString() ?: "",dataMap["description"]?.toString() ?: "")
                    } else if (type == "4") {
                        if (!dataMap.containsKey("videoUrl")) {
                            return
                        }
                        val imageStr = dataMap["imageData"].toString()
                        val decodebytes = Base64.decode(imageStr.replace(Regex("data:image/jpeg;base64,"), ""), 0)
                        val bitmap = BitmapFactory.decodeByteArray(decodebytes, 0, decodebytes.size)
                        WXShareManagerUtil.getInstance().shareVideoUrlToWX(dataMap["sence"].toString().equals("1"),dataMap["videoUrl"].toString(),
                            dataMap["videoLowBandUrl"].toString(),bitmap,dataMap["title"]?.toString() ?: "",dataMap["description"]?.toString() ?: "")
                    }else if (type == "5") {
                        if (!dataMap.containsKey("userName")) {
                            return
                        }
                        val imageStr = dataMap["imageData"].toString()
                        val decodebytes = Base64.decode(imageStr.replace(Regex("data:image/jpeg;base64,"), ""), 0)
                        val bitmap = BitmapFactory.decodeByteArray(decodebytes, 0, decodebytes.size)
                        // A mini-program share needs userName. webpageUrl and path fall back to
                        // empty strings when absent.
                        WXShareManagerUtil.getInstance().shareMiniProgramToWX(if (dataMap.containsKey("webpageUrl")) dataMap["webpageUrl"].toString() else "",
                            dataMap["userName"].toString(), if (dataMap.containsKey("path")) dataMap["path"].toString() else "",bitmap,dataMap["title"]?.toString() ?: "",dataMap["description"]?.toString() ?: "")
                    }
                }
            }
        }


        override fun linkToMiniProgram(params: Map<String, Any>?) {
            // Requires a non-blank userName. path and miniprogramType default to empty strings.
            if(params != null && !params.isEmpty() && params.containsKey("userName") && params["userName"] != null && !TextUtils.isEmpty(params["userName"].toString())){
                WXShareManagerUtil.getInstance().linkMiniProgram(if(params.containsKey("userName")) params["userName"].toString() else "",if(params.containsKey("path")) params["path"].toString() else "",if(params.containsKey("miniprogramType")) params["miniprogramType"].toString() else "")
            }
        }

        override fun stopTextToSpeach() {
            SystemTTS.getInstance(activity).stopSpeak()
        }

        /**
         * Speaks the content on the UI thread. It registers a finish callback that reports an
         * empty result map to complete, also on the UI thread.
         */
        override fun setTextToSpeach(map: Map<String, Any>?, complete: CallBack?) {
            val content = map?.get("content")
            activity?.runOnUiThread {
                SystemTTS.getInstance(activity).playText(content.toString())
            }
            SystemTTS.getInstance(activity).setPlayControllCallBack {
                activity?.runOnUiThread {
                    val result = mutableMapOf<String, Any>()
                    complete?.onComplete(result)
                }
            }
        }

        /**
         * The values come from the first navigation node of moduleKey and from FlyEye's account
         * data. Without a node, project and clientver are empty strings.
         */
        override fun getWebInitParams(): MutableMap<String, Any?> {
            val nodeList = ModuleNavigation.getNavigationNode(moduleKey)
            val appInfo = nodeList.firstOrNull()
            val accountProbe= FlyEye.accountProbe
            val anonymousId=FlyEye.anonymousId
            val codepath=appInfo?.modulename?:""
            val clientver=appInfo?.moduleversion ?:""
            val result = mutableMapOf<String, Any?>(
                Pair("client", "Web"),
                Pair("project", codepath),
                Pair("appid", moduleKey),
                Pair("clientver", clientver),
                Pair("anonymousid", anonymousId),
                Pair("distinctid", groupId),
                Pair("accountcode", accountProbe.accountCode),
                Pair("envname", accountProbe.envName),
                Pair("tenantcode", accountProbe.tenantCode),
                Pair("tenantname", accountProbe.tenantName),
                Pair("positionname", accountProbe.positionName),
                Pair("mbcode", accountProbe.mbCode),
                Pair("username", accountProbe.userName),
                Pair("userinfoname", accountProbe.userinfoName)
            )
            return result
        }

        override fun sendLog(content: Map<String, Any>) {
            WebLogger.sendLog(content)
        }

        /**
         * Rebroadcasts the whole params map, wrapped under the key params, to GlobalObservable
         * listeners registered for params["key"]. Nothing happens without a non-blank key.
         */
        override fun callPageEvent(params: Map<String, Any>?) {
            if (params == null) {
                return
            }
            if (params.containsKey("key") && !TextUtils.isEmpty(params["key"].toString())) {
                GlobalObservable.postUpdate((params["key"]).toString(), mutableMapOf(Pair("params", params)))
            }

        }

        override fun setViewAppearAction() {
            currentPageNeedRefresh = true
        }

        override fun linkToModule(map: Map<String, Any>?) {
            val moduleType = map?.get("moduletype")
            val title = map?.get("title") ?: ""
            // The page's query map is copied into a new HashMap before being put on the intent for
            // SProductFormActivity.
            val query = HashMap<String,Any>()
            (map?.get("query") as? Map<String, Any>)?.let { query.putAll(it) }

            val intent = Intent(activity, SProductFormActivity::class.java).apply {
                putModuleKey(map?.get("modulekey").toString())
                putIndexTag((map?.get("indextag") ?: null).toString())
                putQuery(query)
                putTitle(title.toString())
            }
            activity?.startActivity(intent)
        }

        override fun exitPage() {

        }

        //根据pagecode 打开对应页面
        override fun linkToPage(map: Map<String, Any>?) {
            // Needs a non-blank pagecode. A supplied __linkparam map is used directly, so title
            // and pagecode are written into the caller's map.
            if (map != null && map.containsKey("pagecode") && map["pagecode"] != null && (!TextUtils.isEmpty(map["pagecode"].toString()))) {
                val pagecode = map?.get("pagecode")
                val title = map?.get("title")

                var linkparam = mutableMapOf<String,Any?>()
                if (map.containsKey("__linkparam") && map["__linkparam"] != null && (!TextUtils.isEmpty(map["__linkparam"].toString()))) {
                    linkparam = map["__linkparam"] as MutableMap<String,Any?>
                }

                if (title != null && (!TextUtils.isEmpty(map["title"].toString()))) {
                    linkparam["title"] = title
                }
                linkparam["pagecode"] = pagecode

                val params = mapOf(Pair("__linkparam", linkparam))

                // A pagecode beginning with native: opens a native screen. Any other code opens a
                // form page grouped under this fragment's groupId and current title.
                if (pagecode.toString().startsWith("native:")) {
                    activity?.let { NativeActivityEntry.start(it, pagecode.toString(), null) }
                }else {
                    activity?.let {
                        FormPageActivityEntry.start(it, pagecode.toString(), params,PageGroupInfo(groupId, "", getNavigationBar()?.getTitle() ?: ""))
                    }
                }
            }
        }

        /**
         * Clearing barTitle, iconName and flag resets the state that onResumeLoadData and
         * onResumeUpdateNavigationBar would otherwise restore.
         */
        override fun setNavigationBarTitle(title: String, activity: Activity?) {
            barTitle = ""
            iconName = ""
            flag = false
            getNavigationBar()?.setTitle(if(title.length > 0) title else "")
        }


        override fun setNavigationBarRightButton(params: Map<String, Any>?) {
            // isShowSkipBtn becomes true on the first load. After that, pages of a visit-work tab
            // cannot replace the right button.
            if (isShowSkipBtn && isVisitWork) {
                return
            }
            buttonText = params?.get("buttonText")as? String ?: ""
            iconName = params?.get("iconName") as? String ?:""
            val textView = TextView(activity).apply {
                val img = IconDataManager.getIcon(activity, iconName, Color.WHITE,30)
                val lefImg = BitmapDrawable(this@SpuFragment.resources, img)
                lefImg.setBounds(0, 0, lefImg.intrinsicWidth, lefImg.intrinsicHeight)
                setCompoundDrawables(lefImg, null, null, null)
                text = buttonText.translate()
                setTextColor(Color.WHITE)
                textSize = 16f
                setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
                gravity = Gravity.CENTER
                setOnClickListener {
                    // The right button only forwards clicks to the page's
                    // controlNativeRightBtnAction handler.
                    domainWebView.getBridge()?.callJSHandler("controlNativeRightBtnAction")
                }
            }
            getNavigationBar()?.setRightMenuView(textView)
        }

        override fun setNavigationBarReturnButton(returnByJs: Boolean) {
            controlReturnByJs = returnByJs
        }

        override fun operation(params: Map<String, Any>?, complete: CallBack?) {}

        /**
         * Runs only after camera and storage permissions are granted. Without them it shows a
         * short notice and calls complete nowhere.
         */
        override fun openFile(params: Map<String, Any>?, complete: CallBack?) {
            val requestCode = PermissionRequestUtil.getRequestCode()
            val permissions = arrayListOf<String>(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            activity?.let {
                PermissionRequestUtil.addRequestPermission(requestCode, permissions) { granted, map ->
                    if (granted) {
                        try {
                            val json = JsonObject()
                            json.addProperty("filename", params?.get("fileName").toString())
                            json.addProperty("type", params?.get("fileType").toString())
                            json.addProperty("filesize", params?.get("fileSize").toString())
                            val url = params?.get("fileURL").toString()
                            // The date comes from the third-from-last path segment, parsed as
                            // yyyyMMdd. For the path a/b/D/c/f.pdf that is D, and url becomes
                            // f.pdf. A path with fewer than three segments throws, and the catch
                            // only prints it, so complete is not called.
                            val urls = url.split("/")
                            json.addProperty("url", url.substringAfterLast("/"))
                            json.addProperty(
                                "date",
                                DateUtil.getLongFromTime(urls[urls.size - 3], "yyyyMMdd")
                            )
                            val attachementVal = AttachmentValue(json)
                            OpenH5FileAndDownloadUtils.downloadFile(attachementVal, activity, object : OpenH5FileAndDownloadUtils.H5DownloadCallBack {
                                override fun successCallBack(result: Any) {
                                    complete?.onComplete(result)
                                }
                            })
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        Toast.makeText(activity, "相机或本地存储权限未开启，请到系统设置中开启后再操作！", Toast.LENGTH_SHORT).show()
                    }
                    true
                }.ensurePermissionGranted(requestCode, it)
            }
        }

        override fun showingWebviewPage(map: Map<String, Any>?) {
            // A missing pageurl becomes the text null. It fails the http check below, so nothing
            // opens.
            var pageurl = map?.get("pageurl").toString()
            var title = map?.get("title")
            if(TextUtils.isEmpty(pageurl)){
                return
            }
            if(!pageurl.contains("http")){
                return
            }
            val intent = Intent(activity, SProductFormActivity::class.java).apply{
                putExtra("H5URL",pageurl)
                if(title != null && (!TextUtils.isEmpty(title.toString()))){
                    putExtra("title",title.toString())
                }
            }
            activity?.startActivity(intent)
        }

    }

    /**
     * Returns null when the host is not a SherlockStructActivity. This is why the bar calls in
     * this class use safe calls.
     */
    fun getNavigationBar(): NavigationBar? {
        if (activity is SherlockStructActivity) {
            return (activity as SherlockStructActivity).navigationBar
        }
        return null
    }

    open fun navBarRightMenuClick() {

    }

    /**
     * Calls completion at once and does not use result.
     */
    open fun finishCompletion(result:Map<String,Any>?,completion:()->Unit) {
        completion.invoke()
    }

    /**
     * Rebuilds the left back image and the right button each time the bar is refreshed. The right
     * button uses the theme text colour and a 22 icon size instead of the white 30 used by
     * setNavigationBarRightButton.
     */
    override fun onResumeUpdateNavigationBar() {
        getNavigationBar()?:return
        getNavigationBar()!!.setHiddenRightButton(true)
        getNavigationBar()?.navLeftExt?.setVisibility(View.GONE)
        val imageView = ImageView(activity).apply {
            setImageResource(R.drawable.nav_left_white)
            setPadding(60, 0, 0, 0)
            setOnClickListener {
                // Relies on imageBackListenning having been set by the first onResumeLoadData. It
                // routes the tap to this fragment's onPressBack.
                imageBackListenning.onPressBack()
            }
        }

        getNavigationBar()?.addLeftExtView(
            imageView, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
        val textView = TextView(activity).apply {
            val img = IconDataManager.getIcon(activity, iconName, CustomAppTheme.getThemeTextColor(requireContext()),22)
            val lefImg = BitmapDrawable(this@SpuFragment.resources, img)
            lefImg.setBounds(0, 0, lefImg.intrinsicWidth, lefImg.intrinsicHeight)
            setCompoundDrawables(lefImg, null, null, null)
            text = buttonText.translate()
            setTextColor(CustomAppTheme.getThemeTextColor(requireContext()))
            textSize = 16f
            setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
            gravity = Gravity.CENTER
            setOnClickListener {
                domainWebView.getBridge()?.callJSHandler("controlNativeRightBtnAction")
            }
        }
        getNavigationBar()?.setRightMenuView(textView)

        if (domainWebView.webView.canGoBack() == true) {
            getNavigationBar()?.navLeftBtn?.setVisibility(View.GONE)
            getNavigationBar()?.navLeftExt?.setVisibility(View.VISIBLE)
        } else {
            getNavigationBar()?.navLeftBtn?.setVisibility(View.VISIBLE)
            getNavigationBar()?.navLeftExt?.setVisibility(View.GONE)
            // The history length itself is not used. The callback only keeps the back image
            // visible when flag was set by the load listener.
            domainWebView.webView.evaluateJavascript("javascript:(function() { return window.history.length; })();", ValueCallback<String> { value ->
                if (flag) {
                    getNavigationBar()?.navLeftBtn?.setVisibility(View.GONE)
                    getNavigationBar()?.navLeftExt?.setVisibility(View.VISIBLE)
                }
            })
        }
    }
}
