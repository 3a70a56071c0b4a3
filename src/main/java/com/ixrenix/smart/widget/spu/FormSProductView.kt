/*
 * Form widget that fills its frame with a DomainWebView built from the event's initial URL, the
 * view group id and the VM callback. Its title comes from the callback's page bean, or a fallback
 * literal, and is then translated. refresh loads the form value as the URL. Back navigation runs
 * through the web view's history, from both the back key and an optional overlaid button. The
 * button's visibility is updated whenever the DomainWebView calls the WebViewFinishListen assigned
 * here. stopTheWorld releases the web view once and empties the frame.
 */
package com.ixrenix.smart.widget.spu

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.tencent.smtt.sdk.WebView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.setCornerRadius
import com.ixrenix.apaas.widget.setFillColor
import com.ixrenix.smart.engine.web.view.DomainWebView
import com.ixrenix.smart.engine.web.view.WebViewFinishListen

class FormSProductView : FrameLayout, FormViewBehavior<String> {

    interface SProductEvent {
        fun needCheckVideoFeature(): Boolean
        fun getInitUrl(context: Context): String
    }

    private fun getFixedContext(context: Context): Context {
        return context
    }

    /**
     * Guards stopTheWorld so release and removeAllViews run at most once.
     */
    private var hasStop: Boolean = false

    lateinit var domainWebView: DomainWebView
    private var title: String = ""
    private var vmCallBack: DomainWebView.VMCallback? = null

    fun getEvent(): SProductEvent? {
        return event
    }

    fun setEvent(event: SProductEvent?) {
        this.event = event
    }

    private var event: SProductEvent? = null

    /**
     * Returns null only while domainWebView is unassigned. The constructor assigns it through
     * initView.
     */
    val webView: WebView? get() {
        if (this::domainWebView.isInitialized){
            return domainWebView.webView
        } else {
            return null
        }
    }

    val navigatorTitle: String get() {
        return title
    }

    private var viewgroupId: String

    /**
     * event and vmCallBack must be stored before initView, because initWebView reads both to build
     * the DomainWebView.
     */
    constructor(context: Context, event: SProductEvent, viewgroupId: String, vmCallBack: DomainWebView.VMCallback) : super(
        context
    ) {
        this.event = event
        this.vmCallBack = vmCallBack
        this.viewgroupId = viewgroupId;
        initView()

    }

    private fun initView() {
        initWebView()
        val originCallback = vmCallBack?.getOriginCallback()
        val tempTitle = originCallback?.getPageBean()?.title ?: "无标题"
        title = tempTitle.translate()
    }

    private fun initWebView() {
        val initUrl = event?.getInitUrl(context)
        domainWebView = DomainWebView(context, initUrl, viewgroupId, vmCallBack)
        addView(this.domainWebView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private var backTv : TextView? = null

    /**
     * Acts only when cangoback is true and the web view exists. The button starts hidden if there
     * is no history yet. Assigning webViewFinishListen replaces any listener the DomainWebView
     * already had.
     */
    fun setCanGoBack(cangoback:Boolean) {
        if (this::domainWebView.isInitialized.and(cangoback)) {
            backTv = TextView(context)
            backTv?.text = "返回"
            backTv?.gravity = Gravity.CENTER
            backTv?.setTextColor(Color.WHITE)
            backTv?.setOnClickListener { goBackPressed() }
            val params = LayoutParams(DisplayUtil.dp2px(50f), DisplayUtil.dp2px(25f))
            val margin = DisplayUtil.dp2px(5f)
            params.setMargins(margin, margin, margin, margin)
            backTv?.setFillColor(ColorUtil.parseColor("#55555555"))?.setCornerRadius(8f)
            addView(backTv, params)
            if (!domainWebView.webView?.canGoBack()!!){
                backTv?.visibility = View.GONE
            }
            domainWebView.webViewFinishListen = object : WebViewFinishListen {
                override fun cangoback() {
                    backTv?.visibility = if (domainWebView.webView.canGoBack()) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * Returns true after stepping back one page. It returns false when the history is empty, so
     * the caller can handle back itself.
     */
    fun goBackPressed() : Boolean {
        if (domainWebView.webView!!.canGoBack()) {
            domainWebView.webView!!.goBack()
            return true
        } else {
            return false
        }
    }

    /**
     * Consumes the back key only when the web view has history. Otherwise the key falls through to
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && domainWebView.webView!!.canGoBack()) {
            domainWebView.webView!!.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Returns null for a null webView or when drawing throws. A null context is replaced by the
     * web view's own.
     */
    fun getWebViewCapture(context: Context?, webView: WebView?): Bitmap? {
        var context = context
        if (webView == null) {
            return null
        }
        if (context == null) {
            context = webView.getContext()
        }
        val bilt = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)
        val canvas = Canvas(bilt!!)
        return try {
            getSystemWebViewBitmap(webView)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }


    /**
     * Measures with UNSPECIFIED specs and lays the view out at the measured size. It then draws
     * into an ARGB_8888 bitmap of that size at 4 bytes per pixel, so a 1080 by 5000 capture takes
     * about 21.6 MB.
     */
    private fun getSystemWebViewBitmap(webView: WebView): Bitmap? {
        //measure
         webView.measure(
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        );

        //layout
        webView.layout(0, 0, webView.measuredWidth, webView.measuredHeight);
        webView.isDrawingCacheEnabled = true;
        webView.buildDrawingCache();

        val captureBitmap =  Bitmap.createBitmap(
            webView.measuredWidth,
            webView.measuredHeight, Bitmap.Config.ARGB_8888);


        val bigCanvas =  Canvas(captureBitmap);
        val paint = Paint();
        val iHeight = captureBitmap.height;
        bigCanvas.drawBitmap(captureBitmap, 0f, iHeight.toFloat(), paint);
        webView.draw(bigCanvas);
        return captureBitmap;
    }

    /**
     * Does nothing before the web view exists. Otherwise data.value is handed to loadRealUrl as
     * the URL.
     */
    override fun refresh(data: FormViewData<String>) {
        if (this::domainWebView.isInitialized){
            domainWebView.loadRealUrl(data.value)
        }
    }

    override fun getView(): View = this

    /**
     * Afterwards the frame has no children, but domainWebView still refers to the released view.
     */
    fun stopTheWorld() {
        if (!this.hasStop){
            domainWebView.release()
            removeAllViews()
            hasStop = true
        }
    }
}
