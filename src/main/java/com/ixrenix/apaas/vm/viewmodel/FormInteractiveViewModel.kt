/*
 * Backs a form control that shows a web page: it picks the page URL, pushes bound values into the
 * page as JSON with an optional topic, and turns calls from the page into form events, share
 * requests and user-info lookups. Values enter through updateControlValue or updateValue and meet
 * in updateView, which serializes them and calls refresh on the view. Page events come in through
 * callEvent or onRefresh, are turned into a key/value map, wrapped as MemoryVM entries and run by
 * execEvent2. Each event path either calls the completion callback itself or hands it to
 * execEvent2. viewDidLoad registers the measurement callback that drives rotation layout, and
 * release stops the view once.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.category.PageProbeManager
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.vm.WXShareManagerUtil
import com.ixrenix.apaas.vm.model.widget.FormInteractiveBean
import com.ixrenix.apaas.vm.protocol.ShareContentProviderProtocol
import com.ixrenix.apaas.widget.bridge.tryCatch
import com.ixrenix.apaas.widget.view.webview.FormInteractiveView
import java.lang.reflect.Type

class FormInteractiveViewModel : FormControlViewModel(), ShareContentProviderProtocol,
    ComplexValueProtocol, FormInteractiveView.EventCallBack {

    /**
     * Makes sure release calls stopTheWorld at most once per instance.
     */
    private var hasStop = false
    /**
     * Used by getLoadUrl whenever the model topic is empty or null.
     */
    private val defaultUrl = "file:///android_asset/TestWebContent/page.html"
    /**
     * Entry in a map value, or in the first element of a list value, whose string becomes the
     * topic passed to refresh.
     */
    private val internalKey = "__interactive_key"
    /**
     * Model rotation "1" maps to 90 degrees. Any other value, including null, gives 0, and 0 makes
     * updateRotationLayout return without doing anything.
     */
    private fun getRotate(): Int {
        return if ("1" == theModel.rotation) 90 else 0
    }

    /**
     * Swapped size and centering offsets from updateRotationLayout. They stay 0 until a nonzero
     * measurement arrives in 90-degree mode.
     */
    private var rotationWidth = 0
    private var rotationHeight = 0
    private var rotationOffsetX = 0
    private var rotationOffsetY = 0

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Casts on every access, so the model must be a FormInteractiveBean or a ClassCastException is
     * thrown.
     */
    private val theModel: FormInteractiveBean
        get() = model as FormInteractiveBean

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormInteractiveView(context, this)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        val view = formViewBehavior as? FormInteractiveView ?: return
        // The refresh listener is opened only when refreshable is exactly "1". Any other value
        // closes refresh.
        if ("1" == theModel.refreshable) view.openRefreshListener() else view.closeRefresh()
        view.setViewObservable(this)

        // Rotation waits for the view to report its measured size, because the offsets depend on
        // the actual dimensions.
        view.setRotationMode(getRotate(), object : FormInteractiveView.RotationLayoutCallback {
            override fun onLayoutMeasured(actualWidth: Int, actualHeight: Int) {
                updateRotationLayout(actualWidth, actualHeight)
            }
        })
    }

    /**
     * Looks up the event bound to trigger. If there is none, or its handler is empty, it completes
     * at once and runs nothing. Otherwise each param entry becomes a MemoryVM named by its key,
     * and completion waits for execEvent2's callback. Null params give an empty list.
     */
    private fun execCallEvent(
        trigger: String, params: Map<String, Any?>?,
        onComplete: FormInteractiveView.EventCallBackComplete?
    ) {
        val dataVMList = ArrayList<DataVM>()
        val trigEvent = getEvent(trigger)
        if (trigEvent == null || TextUtils.isEmpty(trigEvent.handler)) {
            onComplete?.onComplete()
            return
        }
        for (key in params?.keys ?: emptySet()) dataVMList.add(MemoryVM(key, params?.get(key)))
        execEvent2(trigEvent, dataVMList) { onComplete?.onComplete() }
    }

    /**
     * Swaps width and height for a 90-degree turn and centres the turned box. Example: measured
     * 400x1000 gives rotationWidth 1000 and rotationHeight 400, so offsetX is -(600)/2 = -300 and
     * offsetY is 300. An odd difference is truncated by integer division. If the behavior is not a
     * FormInteractiveView, the fields are still updated but nothing is applied.
     */
    fun updateRotationLayout(actualWidth: Int, actualHeight: Int) {
        if (getRotate() != 90 || actualWidth == 0 || actualHeight == 0) return
        rotationWidth = actualHeight
        rotationHeight = actualWidth
        rotationOffsetX = -(rotationWidth - rotationHeight) / 2
        rotationOffsetY = (rotationWidth - rotationHeight) / 2
        val view = behavior as? FormInteractiveView ?: return
        view.applyRotation(getRotate(), rotationWidth, rotationHeight, rotationOffsetX, rotationOffsetY)
    }

    override fun updateControlValue(value: Any?, setter: FCSetter?) {
        // The setter is ignored, and the whole value goes to the page.
        updateView(value)
    }

    override fun updateValue(values: UpdateValue, setterMixture: SetterMixture?) {
        // A null setter mixture passes an empty key name to fetchMetaValue.
        val keyName = setterMixture?.keyName ?: ""
        updateView(values.fetchMetaValue(keyName))
    }
    /**
     * A map value is sent whole, and its internalKey entry becomes the topic. A list value is sent
     * whole, with the topic taken from its first element. Any other value sends an empty string
     * and a null topic. Example: {"__interactive_key":"chart","x":1} sends that map as JSON with
     * topic "chart". A key value that is not a string leaves the topic null.
     */
    private fun updateView(value: Any?) {
        var topic: String? = null
        var data: Any? = null
        val uValue = UpdateValue(value)
        if (uValue.dataIsMap()) {
            data = uValue.convertToMap()
            topic = uValue.convertToMap()?.get(internalKey) as? String
        }
        // This runs after the map check, so if both checks hold, the list branch overwrites data
        // and topic.
        if (uValue.dataIsList()) {
            val legacyList = uValue.convertToList()
            data = legacyList
            if (!legacyList.isNullOrEmpty())
                topic = legacyList.firstOrNull()?.get(internalKey) as? String
        }
        val dataString = if (data != null) Gson().toJson(data) else ""

        (behavior as? FormInteractiveView)?.refresh(dataString, topic)
    }

    // region 交互编排

    override fun onRefresh(onComplete: FormInteractiveView.EventCallBackComplete) {
        // Runs the "onrefresh" event with no params and passes completion straight through.
        execCallEvent("onrefresh", null, onComplete)
    }
    override fun callEvent(
        trigger: String, params: Any?,
        onComplete: FormInteractiveView.EventCallBackComplete
    ) {

        // The string form of params is treated as JSON text. Null, empty, or the literal
        // "undefined" runs the event with no params.
        val jsonStringOfParams = params?.toString()
        if (jsonStringOfParams.isNullOrEmpty() || jsonStringOfParams == "undefined") {
            Log.d(TAG_CAL_EVENT, "callEvent 空参数直通 trigger=$trigger")
            execCallEvent(trigger, null, onComplete)
            return
        }


        // 对 jsonStringOfParams 兜底校验，防止 fromJson 直接抛出
        val parsed: JsonElement? = try {
            // Malformed text makes fromJson throw. The catch turns that into null, which the next
            // check rejects.
            Gson().fromJson(jsonStringOfParams, JsonElement::class.java)
        } catch (e: Exception) {
            Log.w(
                TAG_CAL_EVENT, "callEvent params 非法 JSON（${e.javaClass.simpleName}），" +
                        "跳过执行直接回调 trigger=$trigger"
            )
            null
        }
        // Top-level arrays, primitives and JSON null do not run the event, but the callback still
        // fires.
        if (parsed == null || !parsed.isJsonObject) {
            Log.w(
                TAG_CAL_EVENT, "callEvent 顶层非 JsonObject（${parsed.gsonTypeName()}），" +
                        "跳过执行直接回调 trigger=$trigger"
            )
            onComplete.onComplete()
            return
        }

        try {
            // Keeps the JSON key order, so the MemoryVM entries are created in the page's order.
            val map = LinkedHashMap<String, Any?>()       // 保留顺序
            val obj = parsed.asJsonObject
            for (key in obj.keySet()) {
                val element = obj.get(key)
                // Primitives become strings: 3 becomes "3" and true becomes "true". Arrays become
                // a List and objects a Map using Gson's default mapping, so a nested number such
                // as 3 arrives as 3.0. JSON null becomes "".
                val value: Any = when {
                    element.isJsonPrimitive -> element.asString
                    element.isJsonArray -> Gson().fromJson(element, List::class.java)
                    element.isJsonObject -> Gson().fromJson(element, Map::class.java)
                    else -> ""                            // 类型未知，按空字符串兜底
                }
                map[key] = value
            }
            execCallEvent(trigger, map, onComplete)
        } catch (e: Exception) {
            Log.w(
                TAG_CAL_EVENT, "callEvent 参数转换异常（${e.javaClass.simpleName}），" +
                        "兜底回调 trigger=$trigger"
            )
            // Any failure during conversion completes without running the event.
            onComplete.onComplete()
        }
    }
    /**
     * Log tag shared by all callEvent diagnostics.
     */
    companion object {
        private const val TAG_CAL_EVENT: String = "InteractiveCallEvent"
    }

    /**
     * Names the rejected top-level JSON type for the log message in callEvent.
     */
    private fun JsonElement?.gsonTypeName(): String = when {
        this == null -> "null"
        this.isJsonObject -> "JsonObject"
        this.isJsonArray -> "JsonArray"
        this.isJsonPrimitive -> "JsonPrimitive"
        else -> "JsonNull"
    }

    override fun getUserInfo(): String {
        // Returns an empty string when no account is signed in. Otherwise it returns a JSON object
        // of account fields, including the token.
        val accoutInfo = UserInfo.accountInfo ?: return ""
        val jsonObject = JsonObject()
        jsonObject.addProperty("accountCode", accoutInfo.accountCode)
        jsonObject.addProperty("userinfoName", accoutInfo.userInfoName)
        jsonObject.addProperty("userinfoID", accoutInfo.userInfoID)
        jsonObject.addProperty("tenantName", accoutInfo.tenantName)
        jsonObject.addProperty("tenantCode", accoutInfo.tenantCode)
        jsonObject.addProperty("orgName", accoutInfo.orgName)
        jsonObject.addProperty("orgCode", accoutInfo.orgCode)
        jsonObject.addProperty("positionID", accoutInfo.positionID)
        jsonObject.addProperty("positionName", accoutInfo.positionName)
        jsonObject.addProperty("mbCode", accoutInfo.mbCode)
        // The JSON key is spelled differently from the property: refPositionID is written as
        // "refpositionID".
        jsonObject.addProperty("refpositionID", accoutInfo.refPositionID)
        jsonObject.addProperty("token", accoutInfo.token)
        return jsonObject.toString()
    }

    /**
     * With topic "demo", the result is "file:" + filesDir + "/" + userId +
     * "/resFiles/demo/page.html". An empty or null topic falls back to the bundled asset page.
     */
    override fun getLoadUrl(context: Context): String {
        val path: String = if (!TextUtils.isEmpty(theModel.topic)) {
            val filepath = context.filesDir
            val account = UserInfo.getUserUniqueID()
            "file:" + filepath + "/" + account + "/resFiles/" + theModel.topic + "/page.html"
        } else {
            defaultUrl
        }
        return path
    }


    // region js调用分享需要处理的方法
    /**
     * js调用分享微信相关信息
     */
    override fun shareWXMessage(jsParams: Any?) {
        // Only a String is parsed. Other types, and parse errors swallowed by tryCatch, leave the
        // map null, so parseShareMessage gets an empty map and returns at once.
        val jsonParamsData = jsParams as? String
        var jsonBridgeData: Map<String, Any>? = null
        tryCatch {
            if (jsonParamsData != null) {
                jsonBridgeData = Gson().fromJson(jsonParamsData, HashMap::class.java as Type)
            }
        }
        try {
            // Expects a payload shaped like {"params":{...}}. The inner object is what drives the
            // share.
            val dataMap = jsonBridgeData?.get("params") as? Map<String, Any>
            parseShareMessage(dataMap ?: mutableMapOf())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 解析信息
     */
    private fun parseShareMessage(dataMap: Map<String, Any>) {
        // "type" picks the kind of share: "1" is text, "2" an image, "3" a web page, "4" a video
        // and "5" a mini program. Each kind returns early unless its required key is present. A
        // "sence" value of "1" is passed as the leading boolean. Gson maps into a HashMap here, so
        // a numeric type such as 1 arrives as 1.0 and matches no branch.
        if (!dataMap.containsKey("type") || dataMap["type"] == null) return
        val shareManagerUtil = WXShareManagerUtil.getInstance()
        //微信分享
        when (dataMap["type"]) {
            "1" -> {
                if (!dataMap.containsKey("text")) return
                shareManagerUtil.shareTextToWX(
                    dataMap["sence"].toString() == "1",
                    dataMap["text"].toString()
                )
            }
            "2" -> {
                if (!dataMap.containsKey("imageData")) return
                var decodeValue = dataMap["imageData"].toString()
                // Only the JPEG data-URL prefix is stripped before Base64 decoding. Base64.decode
                // throws on bad input, and that exception is caught in shareWXMessage.
                decodeValue = decodeValue.replace("data:image/jpeg;base64,".toRegex(), "")
                val decodeByte = Base64.decode(decodeValue, Base64.DEFAULT)
                // decodeByteArray returns null for bytes it cannot decode, and that null bitmap is
                // passed on.
                val bitmap = BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.size)
                shareManagerUtil.shareImageToWX(dataMap["sence"].toString() == "1", bitmap)
            }
            "3" -> {
                if (!dataMap.containsKey("webpageUrl")) return
                // Types 3 to 5 all take their thumbnail from imageData.
                var decodeValue = dataMap["imageData"].toString()
                decodeValue = decodeValue.replace("data:image/jpeg;base64,".toRegex(), "")
                val decodeByte = Base64.decode(decodeValue, Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.size)
                shareManagerUtil.shareUrlToWX(
                    dataMap["sence"].toString() == "1",
                    dataMap["webpageUrl"].toString(), bitmap,
                    dataMap["title"]?.toString() ?: "", dataMap["description"]?.toString() ?: ""
                )
            }
            "4" -> {
                if (!dataMap.containsKey("videoUrl")) return
                var decodeValue = dataMap["imageData"].toString()
                decodeValue = decodeValue.replace("data:image/jpeg;base64,".toRegex(), "")
                val decodeByte = Base64.decode(decodeValue, Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.size)
                shareManagerUtil.shareVideoUrlToWX(
                    dataMap["sence"].toString() == "1",
                    dataMap["videoUrl"].toString(), dataMap["videoLowBandUrl"].toString(), bitmap,
                    dataMap["title"]?.toString() ?: "", dataMap["description"]?.toString() ?: ""
                )
            }
            "5" -> {
                if (!dataMap.containsKey("userName")) return
                var decodeValue = dataMap["imageData"].toString()
                decodeValue = decodeValue.replace("data:image/jpeg;base64,".toRegex(), "")
                val decodeByte = Base64.decode(decodeValue, Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.size)
                shareManagerUtil.shareMiniProgramToWX(
                    if (dataMap.containsKey("webpageUrl")) dataMap["webpageUrl"].toString() else "",
                    dataMap["userName"].toString(),
                    if (dataMap.containsKey("path")) dataMap["path"].toString() else "", bitmap,
                    dataMap["title"]?.toString() ?: "", dataMap["description"]?.toString() ?: ""
                )
            }
        }
    }

    //js调用打开小程序
    override fun linkMiniProgram(jsParams: Any?) {
        // Uses the same {"params":{...}} parsing as shareWXMessage. It stops unless userName is
        // present and its string form is non-empty. path and miniprogramType default to empty
        // strings.
        var jsonParamsData = jsParams as? String
        var jsonBridgeData: Map<String, Any>? = null
        tryCatch {
            if (jsonParamsData != null) {
                jsonBridgeData = Gson().fromJson(jsonParamsData, HashMap::class.java as Type)
            }
        }
        try {
            val dataMap = jsonBridgeData?.get("params") as? Map<String, Any>
            val shareMapData = dataMap ?: mutableMapOf<String,Any>()
            if (!shareMapData.containsKey("userName") || TextUtils.isEmpty(shareMapData["userName"].toString()))
                return
            WXShareManagerUtil.getInstance().linkMiniProgram(
                if (shareMapData.containsKey("userName")) shareMapData["userName"].toString() else "",
                if (shareMapData.containsKey("path")) shareMapData["path"].toString() else "",
                if (shareMapData.containsKey("miniprogramType")) shareMapData["miniprogramType"].toString() else ""
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // region 分享 获取处理的方法
    /**
     * 获取页面的id
     */
    override fun getPageGroupId(): String {
        // Returns an empty string when there is no probe manager or no group id.
        if (formViewModelCallback?.pageProbeManager == null) return ""
        val idmanager = formViewModelCallback?.pageProbeManager as PageProbeManager
        return idmanager.groupId ?: ""
    }

    /**
     * 提供交互组件的Bitmap
     */
    override fun fetchShareContent(): Bitmap? {
        // Returns null when the behavior is not a FormInteractiveView or has no webView. Otherwise
        // it returns a capture of that webView.
        return (behavior as? FormInteractiveView)?.webView?.let {
            return (this.behavior as FormInteractiveView).getWebViewCapture(this.context, it)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun release() {
        super.release()
        // The cast assumes any non-null behavior is a FormInteractiveView.
        if (!hasStop && behavior != null) {
            (behavior as FormInteractiveView).stopTheWorld()
            hasStop = true
        }
    }


}
