/*
 * Wires named JavaScript calls from a web page to native controller callbacks, registering them
 * once when the object is built. Each asynchronous handler parses a JSON string into a map,
 * usually takes its "params" entry and hands that to ControllerManager.controllerCallback. When
 * the protocol reports isTabSpu, the handler also hands it to the ControllerCallback stored in
 * TabControllerManager under the protocol object itself. The single synchronous handler,
 * checkPermission, answers the page directly with "1" or "0". If the protocol yields no bridge,
 * the null-safe register calls skip every registration.
 */
package com.ixrenix.smart.engine.web.api

import com.google.gson.Gson
import com.ixrenix.apaas.widget.bridge.tryCatch
import com.ixrenix.smart.engine.web.bridge.CallBack
import com.ixrenix.smart.engine.web.bridge.DomainJavaScriptBridge
import com.ixrenix.smart.engine.web.bridge.DomainJavaScriptSyncBridge
import com.ixrenix.smart.engine.web.bridge.JSHandler
import com.ixrenix.smart.engine.web.bridge.SyncHandler
import com.ixrenix.smart.engine.web.moduleprotocol.ModuleNavigation

/**
 * The protocol is handed to the base class and read back through protocol.get(). The handlers
 * below call it again on each invocation, so they see the protocol's current isTabSpu value rather
 * than a copy taken at construction.
 */
class Module(protocol : JSNativeAPIRegisterProtocol) : JSNativeAPIRegister(protocol){
    init {
        // Both bridges are read once here; if get() returns null, both are null and every
        // registration below becomes a no-op.
        var bridge = this.protocol.get()?.bridge
        var syncBridge = this.protocol.get()?.syncBridge
        // All handlers but checkPermission go on the asynchronous bridge and receive a CallBack;
        // checkPermission needs the sync bridge because it must return its answer as a String.
        operation(bridge)
        linkToModule(bridge)
        linkToPage(bridge)
        stopTextToSpeach(bridge)
        setTextToSpeach(bridge)
        linkToMiniProgram(bridge)
        shareWXMessage(bridge)
        openFile(bridge)
        callPageEvent(bridge)
        showingWebviewPage(bridge)
        checkPermission(syncBridge)
    }

    /**
     * Answers by name alone: "getUserInfoSync" yields an empty string, and any other name, such as
     * "foo", yields "foo mobile  undefined" with two spaces.
     */
    fun parseSyncFuncation(funcationName: String, arguments: String): String {
        when (funcationName) {
            "getUserInfoSync" -> return ""
            else -> return "${funcationName} mobile  undefined"
        }
    }

    private fun operation(bridge: DomainJavaScriptBridge?) {
        bridge?.register("operation",object :JSHandler{
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                println("jsParams:$jsParams")
                // Stays null when jsParams is not a String or the JSON cannot be parsed, so the
                // name lookup below finds nothing and the call is ignored.
                var param : HashMap<String,Any>? = null
                tryCatch {
                    if (jsParams is String) {
                        // Gson reads into an untyped HashMap, so nested objects arrive as maps and
                        // every JSON number arrives as a Double.
                        param = Gson().fromJson(jsParams as String?, HashMap::class.java) as HashMap<String, Any>
                    }
                }
                //判断是否有 name
                (param?.get("name") as? String)?.let {
                    var paramObj = param?.get("params")
                    (paramObj as?  Map<String, Any?>)?.let {
                    }
                    // Only the name "complete" is dispatched; any other name falls through the
                    // when and the page gets no callback from here.
                    when(it){
                        "complete"->{
                            var ctl = ControllerManager.controllerCallback
                            // Unlike the other handlers, this passes the whole parsed map, not
                            // just its "params" entry, together with the page's completion
                            // callback.
                            ctl?.operation(param,complete)
                            // The tab controller is found by using the protocol instance as the
                            // key, so it must have been registered with TabControllerManager.start
                            // under that same object. The global callback has already run, so both
                            // may act on one call.
                            if(protocol.get()?.isTabSpu == true){
                                val ctl = TabControllerManager.controllerStackMap[protocol.get()]
                                ctl?.operation(param,complete)
                            }
                        }
                    }
                }

            }
        })
    }

    /**
     * 小程序调用页面的事件
     */
    private fun callPageEvent(bridge: DomainJavaScriptBridge?){
        bridge?.register("callPageEvent", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                var param : HashMap<String,Any>? = null
                tryCatch {
                    if (jsParams is String) {
                        param = Gson().fromJson(jsParams as String?, HashMap::class.java) as HashMap<String, Any>
                    }
                }
                // A missing or non-object "params" leaves map null, and the callbacks are still
                // invoked with that null.
                val map = param?.get("params") as? Map<String, Any>
                var ctl = ControllerManager.controllerCallback
                ctl?.callPageEvent(map)
                if(protocol.get()?.isTabSpu == true){
                    val ctl = TabControllerManager.controllerStackMap[protocol.get()]
                    ctl?.callPageEvent(map)
                }
            }
        })
    }

    /**
     * 跳转到相应模块
     */
    private fun linkToModule(bridge: DomainJavaScriptBridge?) = bridge?.register("linkToModule", object : JSHandler{
                override fun onCalled(jsParams: Any?, complete: CallBack?) {
                    var param : HashMap<String,Any>? = null
                    tryCatch {
                        if (jsParams is String) {
                            param = Gson().fromJson(jsParams as String?, HashMap::class.java) as HashMap<String, Any>
                        }
                    }
                    // Same parse-then-dispatch path as the other handlers; the global callback is
                    // always tried first, then the tab one.
                    val map = param?.get("params") as? Map<String, Any>
                    ControllerManager.controllerCallback?.linkToModule(map)
                    if(protocol.get()?.isTabSpu == true){
                        val ctl = TabControllerManager.controllerStackMap[protocol.get()]
                        ctl?.linkToModule(map)
                    }

                }
    })


    /**
     * 跳转页面
     */
    private fun linkToPage(bridge: DomainJavaScriptBridge?) = bridge?.register("linkToPage", object : JSHandler{
        override fun onCalled(jsParams: Any?, complete: CallBack?) {

            var param : HashMap<String,Any>? = null
            tryCatch {
                if (jsParams is String) {
                    param = Gson().fromJson(jsParams as String?, HashMap::class.java) as HashMap<String, Any>
                }
            }
            // As in linkToModule, a bad or absent payload reaches linkToPage as a null map rather
            // than being rejected here.
            val map = param?.get("params") as? Map<String, Any>
            ControllerManager.controllerCallback?.linkToPage(map)
            if(protocol.get()?.isTabSpu == true){
                val ctl = TabControllerManager.controllerStackMap[protocol.get()]
                ctl?.linkToPage(map)
            }
        }

    })

    /**
     * 跳转到小程序
     */
    private fun linkToMiniProgram(bridge: DomainJavaScriptBridge?) {
        bridge?.register("linkToMiniProgram",object :JSHandler{
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                var param : HashMap<String,Any>? = null
                tryCatch {
                    if (jsParams is String) {
                        param = Gson().fromJson(jsParams as String?, HashMap::class.java) as HashMap<String, Any>
                    }
                }
                // Exceptions thrown by either controller are caught and printed, so they do not
                // travel back through the bridge.
                try{
                    val map = param?.get("params") as? Map<String, Any>
                    ControllerManager.controllerCallback?.linkToMiniProgram(map)
                    if(protocol.get()?.isTabSpu == true){
                        val ctl = TabControllerManager.controllerStackMap[protocol.get()]
                        ctl?.linkToMiniProgram(map)
                    }
                }catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })

    }

    /**
     * 分享
     */
    private fun shareWXMessage(bridge: DomainJavaScriptBridge?) {
        bridge?.register("shareWXMessage",object :JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                var param : HashMap<String,Any>? = null
                tryCatch {
                    if (jsParams is String) {
                        param = Gson().fromJson(jsParams as String?, HashMap::class.java) as HashMap<String, Any>
                    }
                }
                try{
                    var p: Map<String, Any>? = param?.get("params") as? Map<String, Any>
                    // Defaults to an empty map, so shareMessage never receives null here, unlike
                    // the other handlers, which forward null as is.
                    if (p == null) {
                        p = mutableMapOf<String,Any>()
                    }
                    ControllerManager.controllerCallback?.shareMessage(p)
                    if(protocol.get()?.isTabSpu == true){
                        val ctl = TabControllerManager.controllerStackMap[protocol.get()]
                        ctl?.shareMessage(p )
                    }
                }catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        })
    }

    /**
     * 中止语音朗读
     */
    private fun stopTextToSpeach(bridge: DomainJavaScriptBridge?) {
        bridge?.register("stopTextToSpeach",object : JSHandler{
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                // Takes no arguments; jsParams and complete are ignored and the page gets no
                // completion from this handler.
                ControllerManager.controllerCallback?.stopTextToSpeach()
                if(protocol.get()?.isTabSpu == true){
                    val ctl = TabControllerManager.controllerStackMap[protocol.get()]
                    ctl?.stopTextToSpeach()
                }
            }
        })
    }

    /**
     * TTS开始朗读
     */
    private fun setTextToSpeach(bridge: DomainJavaScriptBridge?) {
        bridge?.register("setTextToSpeach",object :JSHandler{
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                var param : HashMap<String,Any>? = null
                tryCatch {
                    if (jsParams is String) {
                        param = Gson().fromJson(jsParams as String?, HashMap::class.java) as HashMap<String, Any>
                    }
                }
                val map = param?.get("params") as? Map<String, Any>
                // The completion callback is forwarded to both controllers, so each may report
                // back to the page.
                ControllerManager.controllerCallback?.setTextToSpeach(map,complete)
                if(protocol.get()?.isTabSpu == true){
                    val ctl = TabControllerManager.controllerStackMap[protocol.get()]
                    ctl?.setTextToSpeach(map,complete)
                }
            }
        })
    }

    /**
     *   打开文件
     */
    private fun openFile(bridge: DomainJavaScriptBridge?) {
        bridge?.register("openFile",object : JSHandler{
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                try {
                    tryCatch {
                        // Round-trips jsParams through JSON, so a map or other object argument is
                        // accepted and passed whole, not its "params" entry. A String argument
                        // becomes a quoted JSON string, which cannot be read as a map, so it fails
                        // inside tryCatch without dispatching.
                        val param = Gson().fromJson(Gson().toJson(jsParams),HashMap::class.java) as HashMap<String, Any>
                        // The global callback runs before the tab lookup, and both share the same
                        // parsed map and completion callback.
                        ControllerManager.controllerCallback?.openFile(param,complete)
                        if(protocol.get()?.isTabSpu == true){
                            val ctl = TabControllerManager.controllerStackMap[protocol.get()]
                            ctl?.openFile(param,complete)
                        }
                    }
                }catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }


    /**
     * 打开子页面
     */
    private fun showingWebviewPage(bridge: DomainJavaScriptBridge?) {
        bridge?.register("showingWebviewPage",object : JSHandler{
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                var param : HashMap<String,Any>? = null
                tryCatch {
                    if (jsParams is String) {
                        param = Gson().fromJson(jsParams as String?, HashMap::class.java) as HashMap<String, Any>
                    }
                }
                // Same shape as linkToPage: only the "params" object is forwarded, and it is null
                // when absent.
                val map = param?.get("params") as? Map<String, Any>
                ControllerManager.controllerCallback?.showingWebviewPage(map)
                if(protocol.get()?.isTabSpu == true){
                    val ctl = TabControllerManager.controllerStackMap[protocol.get()]
                    ctl?.showingWebviewPage(map)
                }
            }
        })
    }


    /**
     * 权限检测，返回 "1" 有权限，"0" 无权限
     */
    private fun checkPermission(syncBridge: DomainJavaScriptSyncBridge?) = syncBridge?.registerSync("checkPermission", object : SyncHandler {
        override fun onCalledSync(jsParams: Any?): String {
            var param : HashMap<String,Any>? = null
            tryCatch {
                if (jsParams is String) {
                    param = Gson().fromJson(jsParams as String?, HashMap::class.java) as HashMap<String, Any>
                }
            }
            val map = param?.get("params") as? Map<String, Any>
            // Returns "0" early when params or modulekey is missing. Because Gson numbers become
            // Doubles, a numeric key 5 turns into "5.0" through toString.
            var result = map?.get("modulekey") ?: return "0"
            // The Boolean from ModuleNavigation is mapped to the string protocol the page expects:
            // "1" granted, "0" denied.
            return if(ModuleNavigation.checkPermission(result.toString())) "1" else "0"
        }
    })

    /**
     * Sends the page a map holding only status = "complete"; if complete is null, nothing is sent.
     */
    fun executerComplete(complete:CallBack?) {
        var result = mutableMapOf<String, String>()
        result["status"] = "complete"
        complete?.onComplete(result)
    }
}
