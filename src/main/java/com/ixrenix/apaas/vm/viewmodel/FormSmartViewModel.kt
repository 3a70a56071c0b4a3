/*
 * Backs a form control shown by FormSmartView, an embedded web page, and links that page to the
 * form engine. The view pulls its start URL and init config from here and registers a string sink
 * through registerTransferData. Stream values from the engine queue in tmpMsgs and go to that sink
 * as one JSON array, so messages sent before the page subscribes are held. Page events run through
 * executeHandler, and navigation calls are forwarded to the view's web view.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.google.gson.Gson
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCWebviewCtrlProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SmartProtocol
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.vm.model.widget.FormSmartBean
import com.ixrenix.apaas.vm.protocol.ShareContentProviderProtocol
import com.ixrenix.apaas.widget.view.FormSmartView
import com.ixrenix.apaas.widget.view.ultraweb.FormUltraWebView

class FormSmartViewModel : FormControlViewModel(),
    ShareContentProviderProtocol,
    SimpleValueProtocol,
    FormUltraWebView.UltraWebViewEvent,
    FCWebviewCtrlProtocol,
    SmartProtocol,
    FormSmartView.SmartVMCallback
{

    /** 临时流消息队列，如果当前没有订阅者（即h5页面未加载完成），则将消息放入此队列中，待订阅者加载完毕后全部分发 */
    private val tmpMsgs = mutableListOf<Map<String, Any>>()

    // Stays null until registerTransferData runs; until then updateStreamValue only queues.
    private var transferData: ((String) -> Unit)? = null         //smart类型用来与表单引擎进行数据交互

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any = super.clone()

    private val theModel: FormSmartBean
        get() = model as FormSmartBean

    override fun setModel(model: ControlBean?) {
        super.setModel(model)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
    }


    // The same instance is passed twice, serving as both callback interfaces the view expects.
    override fun initView(context: Context): FormViewBehavior<*> = FormSmartView(context,this, this)

    override fun release() {
        super.release()
        // The base release runs first; the web view is then stopped only if a view was created.
        behavior?.let {
            (it as FormSmartView).stopTheWorld()
        }
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
    }

    override val originCallback: FormViewModelCallback? get() = formViewModelCallback

    override fun getVMCode(): String = code

    override fun getVMName(): String = name

    // Only an exact "1" enables retry; null, empty or any other value yields "0".
    override fun getInitConfig(): MutableMap<String, Any?> = mutableMapOf("enableretry" to if (theModel.enableRetry != "1") "0" else "1")

    override fun executeHandler(
        trigger: String,
        params: Map<String, Any?>,
        complete: () -> Unit
    ) {
        // Each param entry becomes one MemoryVM, so {a:1, b:null} gives two entries with the null
        // kept.
        val list = params.keys.map { key -> MemoryVM(key, params[key]) }
        val code = getEvent(trigger)
        execEvent2(code, list, object : EventCompletionCallback {
            override fun handler(result: Boolean) {
                // complete is invoked whether result is true or false.
                complete.invoke()
            }

        })
    }

    override fun registerTransferData(td: ((String) -> Unit)) {
        this.transferData = td
        // With nothing queued, registering only stores the sink; otherwise the backlog goes out as
        // one JSON array and is cleared so it is not resent.
        if (tmpMsgs.isNullOrEmpty())
            return
        transferData?.invoke(Gson().toJson(tmpMsgs))
        tmpMsgs.clear()
    }

    override fun getInitUrl(context: Context): String {
        // The debug path is used only while tracing is on; otherwise the page is index.html in the
        // per-user bundle folder named by topic, and an empty topic gives an empty URL.
        if (theModel.debugPath.isNotEmpty() && Tracing.isOn()) {
            return theModel.debugPath + "?isdebugger=1"
        }
        val bundleID = theModel.topic
        return if (!TextUtils.isEmpty(bundleID)) {
            "file:" + context.filesDir + "/" + UserInfo.getUserUniqueID() +"/resFiles/" + bundleID + "/index.html"
        } else
            ""

    }

    override fun updateStreamValue(value: Any?) {
        if (value !is Map<*, *>)
            return
        tmpMsgs.add(value as Map<String, Any>)
        // Once a sink exists the queue is empty before each add, so each push sends a one-element
        // JSON array.
        transferData?.let {
            transferData?.invoke(Gson().toJson(tmpMsgs))
            tmpMsgs.clear()
        }
    }

    override fun onVMBackPressed(): Boolean = (behavior as FormSmartView).goBackPressed()

    // These navigation calls need the view created with its web view set, or the cast or !!
    // throws.
    override fun canGoBack(): Boolean = (behavior as FormSmartView).webView!!.canGoBack()

    override fun goBack() {
        (behavior as FormSmartView).webView!!.goBack()
    }

    override fun canGoForward(): Boolean = (behavior as FormSmartView).webView!!.canGoForward()

    override fun goForward() {
        (behavior as FormSmartView).webView!!.goForward()
    }

    override fun reload() {
        (behavior as FormSmartView).webView!!.reload()
    }

    override fun fetchShareContent(): Bitmap? = null

    override fun linkMiniProgram(userName: String, path: String, miniprogramType: String) {
    }

    override fun needCheckVideoFeature(): Boolean = false

    override fun parseShareMessage(dataMap: Map<String, Any?>) {
    }

}
