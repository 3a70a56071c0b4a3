/*
 * Backs a web page control: setModel or updateValue sets the URL held in defaultUrl, and
 * getInitUrl hands that URL to the FormUltraWebView that initView builds. The view also gets this
 * object as its event handler and jsVmCallback for the control's code, name and callback.
 * parseShareMessage turns a map of share fields into calls on WXShareManagerUtil. The back,
 * forward and reload methods go straight to the view's WebView, so they assume initView has
 * already run and behavior is a FormUltraWebView.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCWebviewCtrlProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.WXShareManagerUtil
import com.ixrenix.apaas.vm.model.widget.FormUltraWebBean
import com.ixrenix.apaas.vm.protocol.ShareContentProviderProtocol
import com.ixrenix.apaas.widget.view.ultraweb.FormUltraWebView

import kotlin.text.Regex

/**
 * 文件功能描述：网页element视图ViewModel对象
 */
class FormUltraWebViewModel : FormControlViewModel(), ShareContentProviderProtocol, SimpleValueProtocol, FormUltraWebView.UltraWebViewEvent, FCWebviewCtrlProtocol {
    /**
     * Casts model again on every read, so it only works after setModel has stored a
     * FormUltraWebBean.
     */
    private val theModel get() = model as FormUltraWebBean

    //默认加载地址
    private var defaultUrl: String = "file:///android_asset/testWeb.html"

    /**
     * Getters read code, name and the callback at each call, so the view always sees the view
     * model's current values.
     */
    private val jsVmCallback = object : FormUltraWebView.VMCallback {
        override val originCallback: FormViewModelCallback?
            get() = getFormViewModelCallback()

        override fun getVMCode(): String {
            return this@FormUltraWebViewModel.code
        }
        override fun getVMName(): String {
            return this@FormUltraWebViewModel.name
        }
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * 设置网页属性
     */
    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        if (model != null){
            val treeValue = model.value
            // A null control value keeps the previous URL, which is either the bundled asset page
            // or an earlier value.
            if (treeValue != null) defaultUrl = treeValue
        }
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        // Only the exact string "1" enables going back; any other value, null included, gives
        // false.
        super.viewDidLoad(formViewBehavior)
        (formViewBehavior as FormUltraWebView).canGoBack = theModel.cangoback == "1"
    }

    /**
     * 显示网页视图
     * @param context 上下文
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        // The view gets this object as its UltraWebViewEvent handler and jsVmCallback as its
        // VMCallback.
        return FormUltraWebView(context, this, jsVmCallback)
    }

    /**
     * 获取截图
     */
    override fun fetchShareContent(): Bitmap? {
        // The safe casts give null when behavior is missing, is another view type, or has no
        // WebView yet; in that case no capture is taken and null is returned.
        val webView = (behavior as? FormUltraWebView)?.getWebView()
        return if (webView != null) {
            (behavior as FormUltraWebView).getWebViewCapture(
                context,
                webView
            )
        } else {
            null
        }
    }

    /**
     * 释放资源
     */
    override fun release() {
        // The view is stopped after the base release; a null behavior skips that step.
        super.release()
        (behavior as FormUltraWebView?)?.stopTheWorld()
    }

    /**
     * 获取初始加载地址
     */
    override fun getInitUrl(context: Context): String {
        // Returns whichever URL setModel or updateValue stored last.
        return defaultUrl
    }

    /**
     * 打开小程序
     */
    override fun linkMiniProgram(userName: String, path: String, miniprogramType: String) {
        WXShareManagerUtil.getInstance().linkMiniProgram(userName, path, miniprogramType)
    }

    override fun parseShareMessage(dataMap: Map<String, Any?>) {
        // A missing or null type does nothing, and a type other than "1" to "5" matches no branch.
        if (dataMap.containsKey("type") && dataMap["type"] != null) {
            val wx = WXShareManagerUtil.getInstance()
            when (dataMap["type"]) {
                "1" ->
                {
                    if (!dataMap.containsKey("text")) return
                    // The scene flag goes through string templating, so an Int 1 or a String "1"
                    // both give true, while a missing sence key becomes "null" and gives false.
                    wx.shareTextToWX("${dataMap["sence"]}" == "1", "${dataMap["text"]}")
                }
                "2" -> {
                    if (!dataMap.containsKey("imageData")) return
                    val imgUrl = "${dataMap["imageData"]}"
                    // Any leading Base64 data URL prefix is stripped; invalid Base64 makes Base64.decode
                    // throw IllegalArgumentException, and bytes that are not an image make
                    // decodeByteArray return null.
                    val bytes = Base64.decode(imgUrl.replace(Regex("^data:[^,]*;base64,"), ""), Base64.DEFAULT)
                    // The bitmap is null when the decoded bytes are not an image.
                    val data = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            wx.shareImageToWX("${dataMap["sence"]}" == "1", data)
                }
                "3" -> {
                    if (!dataMap.containsKey("webpageUrl")) return
                    // Only webpageUrl is checked here; imageData is read without a presence check.
                    val imgUrl = "${dataMap["imageData"]}"
                    val bytes = Base64.decode(imgUrl.replace(Regex("^data:[^,]*;base64,"), ""), Base64.DEFAULT)
                    val data = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    // A missing title or description is formatted as the text "null".
                    wx.shareUrlToWX("${dataMap["sence"]}" == "1", "${dataMap["webpageUrl"]}", data,
                            "${dataMap["title"]}", "${dataMap["description"]}")
                }
                "4" -> {
                    if (!dataMap.containsKey("videoUrl")) return
                    val imgUrl = "${dataMap["imageData"]}"
                    val bytes = Base64.decode(imgUrl.replace(Regex("^data:[^,]*;base64,"), ""), Base64.DEFAULT)
                    val data = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    wx.shareVideoUrlToWX("${dataMap["sence"]}" == "1", "${dataMap["videoUrl"]}",
                            "${dataMap["videoLowBandUrl"]}", data,
                            "${dataMap["title"]}", "${dataMap["description"]}")
                }
                "5" -> {
                    if (!dataMap.containsKey("userName")) return
                    val imgUrl = "${dataMap["imageData"]}"
                    val bytes = Base64.decode(imgUrl.replace(Regex("^data:[^,]*;base64,"), ""), Base64.DEFAULT)
                    val data = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    // A missing webpageUrl or path becomes an empty string, unlike title and
                    // description.
                    wx.shareMiniProgramToWX(if (dataMap.containsKey("webpageUrl")) "${dataMap["webpageUrl"]}" else "",
                            "${dataMap["userName"]}",
                            if (dataMap.containsKey("path")) "${dataMap["path"]}" else "",
                            data, "${dataMap["title"]}", "${dataMap["description"]}")
                }
            }
        }
    }

    /**
     * 判断视频播放是否需要检测视频功能权限
     * @return true 需要 false 不需要
     */
    override fun needCheckVideoFeature(): Boolean {
        // Read straight from the bean, with no state of its own.
        return theModel.needCheckVideoFeature
    }

    /**
     * 更新值
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        if (value != null) {
            // The value must be a String, and any other type throws ClassCastException; a null
            // value keeps the URL and skips the refresh.
            defaultUrl = value as String
            behavior?.refresh(FormViewData(defaultUrl))
        }
    }

    override fun onVMBackPressed(): Boolean {
        // The answer comes entirely from the view's own back handling.
        return (behavior as FormUltraWebView).goBackPressed()
    }
    override fun canGoBack(): Boolean{
        // The non-null assertion throws if the view has no WebView yet; goBack, canGoForward,
        // goForward and reload share this rule.
        return (behavior as FormUltraWebView).getWebView()!!.canGoBack()
    }

    override fun goBack(){
        (behavior as FormUltraWebView).getWebView()!!.goBack()
    }

    override fun canGoForward(): Boolean{
        return (behavior as FormUltraWebView).getWebView()!!.canGoForward()
    }

    override fun goForward(){
        (behavior as FormUltraWebView).getWebView()!!.goForward()
    }

    override fun reload(){
        (behavior as FormUltraWebView).getWebView()!!.reload()
    }
}
