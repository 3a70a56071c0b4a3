/*
 * Hosts one sub-page of a switching page inside a lazy pager. onCreateView builds a root layout
 * holding a FormDynamicView. The first onResume loads the page definition through FormPageLoader,
 * then creates the FormPage2 via FormPageNavigation and binds it to a callback that renders into
 * that view. Loaded pages are reported through Callback.pageDidLoad. A fragment without a page
 * code, or one recreated from saved state, is marked discard and shows nothing. Begin and end
 * probes are sent on view creation and on destroy.
 */
package com.ixrenix.apaas.engine.bizuiengine.page

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.FormPageLoader
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavHelper
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.flylog.probe.sendProbe
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.extension.radomId
import com.ixrenix.apaas.servicese.flyeye.probe.PageBeginProbe
import com.ixrenix.apaas.servicese.flyeye.probe.PageEndProbe
import com.ixrenix.apaas.widget.lazytabview.LazyViewPagerFragmentAdapter

class LazyPageFragment: LazyViewPagerFragmentAdapter {

    /**
     * Android recreates fragments through the no-argument constructor. The empty pageCode it
     * leaves makes onCreateView discard such an instance.
     */
    constructor() {
        pageCode = ""
        param = null
        callback = null
    }

    constructor(navParam: FormPageNavHelper.NavParam, fromGroupId: String? = null, callback: Callback) {
        this.navParam = navParam
        this.pageCode = navParam.pageCode
        this.param = navParam.param
        this.fromGroupId = fromGroupId
        this.callback = callback
    }

    var navParam: FormPageNavHelper.NavParam? = null
    var fromGroupId: String? = null

    interface Callback {
        fun renderPageFragmentMenu(menu: View?)
        fun pageDidLoad(page: FormPage2)
    }

    val TAG = javaClass.simpleName

    /**
     * A random id generated once per fragment instance. It is used for the probes and when binding
     * the page.
     */
    val groupId: String = FlyEye.radomId()
    val pageCode: String
    val param: Map<String, Any>?
    val callback: Callback?
    lateinit var formDynamicView: FormDynamicView

    var root: LinearLayout? = null
    var formPage: FormPage2? = null
        private set
    /**
     * Page loading is attempted only on the first resume. Later resumes only re-render the menu.
     */
    var isFirstShow = true

    var discard = false

    override var fTag: Any? = null


    inner class FormPage2CallbackImp: FormPage2Callback {
        override fun getActivity(): Activity? {
            // Returns null once the activity is destroyed or finishing, so the page gets no
            // activity to render with.
            return activity?.takeIf { !(it.isDestroyed || it.isFinishing) }
        }

        /**
         * Titles are ignored, because the switching page owns the title area.
         */
        override fun renderPageTitle(anyElement: Any) { }

        override fun renderPageMenu(menu: View?) {
            callback?.renderPageFragmentMenu(menu)
        }

        /**
         * formDynamicView is set in onCreateView. The page is bound only from onResume, which
         * follows view creation, so this lateinit value is already set here.
         */
        override fun renderBodyToView(): View {
            return formDynamicView
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // 没有页面代码或由保存的状态重建时，丢弃该页面
        if (pageCode.isEmpty() || savedInstanceState?.getBoolean("discard") == true) {
            discard = true
            return null
        }

        // Sent on every onCreateView that passes the discard check, including calls that reuse an
        // existing root.
        PageBeginProbe(groupId, navParam?.title ?: "", "", fromGroupId ?: "").sendProbe()

        // If the fragment outlives its view, the existing root and FormDynamicView are returned
        // instead of new ones.
        if (root == null) {

            Log.d(TAG, "onCreateView")

            root = LinearLayout(activity).apply {
                layoutParams = ViewGroup.LayoutParams(-1, -1)
            }

            // formDynamicView
            formDynamicView = FormDynamicView(activity)
            root?.addView(formDynamicView, ViewGroup.LayoutParams(-1, -1))

        }
        return root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("discard", true)
    }

    override fun onResume() {
        super.onResume()

        if (discard) return

        if (isFirstShow) {
            isFirstShow = false
            if (formPage == null) {
                val activity = activity ?: return
                // A failed load finishes the whole host activity. On success, the page is created
                // and then its menu is rendered.
                FormPageLoader.load(activity, pageCode) { status ->
                    if (status != FormPageLoader.Status.Success) {
                        activity.finish()
                        return@load
                    }
                    loadPage()
                    formPage?.rerenderPageMenu()
                }
                // Returns here because the load callback renders the menu itself.
                return
            }
        }
        formPage?.rerenderPageMenu()

    }

    override fun onSelectedPause() {}

    override fun onSelectedResume() {}

    /**
     * Any exception is logged and swallowed, which can leave formPage null. pageDidLoad is called
     * only when a page was created and bound.
     */
    fun loadPage() {
        try {
            formPage = FormPageNavigation.loadAPage(pageCode)
            if (formPage == null) return

            //设置表单页面参数
            formPage!!.navigationParams = param

            formPage!!.binding(FormPage2CallbackImp(), groupId)
            formPage!!.bindFragmentLifecycle(this)
            callback?.pageDidLoad(formPage!!)
        } catch (e: Exception) {
            e.printStackTraceAndLog()
        }
    }

    override fun onPause() {
        super.onPause()
    }


    /**
     * Unbinds the page from the callback and the fragment lifecycle, unloads the page code and
     * sends the end probe for this groupId.
     */
    override fun onDestroy() {
        super.onDestroy()

        formPage?.unbinding()
        formPage?.unbindFragmentLifecycle(this)
        FormPageNavigation.unloadAPage(pageCode)
        PageEndProbe(groupId).sendProbe()
    }

}
