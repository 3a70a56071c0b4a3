/*
 * Hosts a dynamically loaded form page inside a lazily loaded tab fragment. On the first resume,
 * FormPageLoader fetches the page for pageCode, and FormPageNavigation then supplies a FormPage2.
 * That page is bound to a callback that gives it the host activity, the inflated content root and
 * the navigation bar for its title and menu. On destroy the page is unbound and unloaded by the
 * same pageCode, so pageCode must be set before the fragment first resumes.
 */
package com.ixrenix.quarora.apaas.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.FormPageLoader
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.engine.bizuiengine.page.FormSwitchPage2
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.widget.lazytabview.LazyTabViewPagerFragment2
import com.ixrenix.apaas.widget.navigationbar.NavigationBar
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.apaas.ui.base.SherlockStructActivity

class FormFragment2: LazyTabViewPagerFragment2() {

    /**
     * Key used both to load and to unload the page; it stays empty unless whoever creates the
     * fragment assigns it.
     */
    var pageCode: String = ""
    /**
     * Null until loadPage runs; once set, it stops onResumeLoadData from loading again and lets
     * the navigation bar be rendered.
     */
    private var formPage: FormPage2? = null
    private var contentView: FormDynamicView? = null
    private var tabContentview: LinearLayout? = null

    /**
     * Uses the fragment's own layoutInflater, not the parameter; the two views found here are
     * later handed to the page by loadPage and the callback.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.fragment_form, container,false).apply {
            contentView = findViewById(R.id.content_form_root)
            tabContentview = findViewById(R.id.tab_content)
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        // Unbinds in the reverse order of loadPage's binding, then releases the page by pageCode
        // even if no page was ever loaded.
        formPage?.unbinding()
        formPage?.unbindFragmentLifecycle(this)
        FormPageNavigation.unloadAPage(pageCode)
    }


    override fun onResumeLoadData(isFirst: Boolean) {
        if (!isFirst) {
            return
        }

        if (null != formPage) {
            return
        }

        // Returns early when detached, because the loader is given requireActivity().
        this@FormFragment2.activity ?: return
        val fragment = this@FormFragment2

        // Loading is asynchronous; any status other than Success leaves formPage null, and later
        // resumes are not first ones, so they do not retry.
        FormPageLoader.loadNoReturn(requireActivity(), pageCode) {
            if (it != FormPageLoader.Status.Success) {
                return@loadNoReturn
            }
            fragment.loadPage()
        }

    }

    private fun loadPage() {
        // Any exception from loading or binding is logged and swallowed, so formPage may be set
        // but not fully bound.
        try {
            formPage = FormPageNavigation.loadAPage(pageCode)
            (formPage as? FormSwitchPage2)?.let {
                it.fragment = this
                it.tabContentview = tabContentview
            }

            formPage?.binding(FormPage2CallbackImp())
            formPage?.bindFragmentLifecycle(this)
        } catch (exception: Exception) {
            // 此处捕获异常
            exception.printStackTraceAndLog()
        }
    }



    override fun onResumeUpdateNavigationBar() {
        val bar = getNavigationBar() ?: return
        // Nothing on the bar changes until a page exists; after that the left button is forced
        // visible and its extension hidden.
        formPage ?: return
        bar.navLeftBtn.visibility = View.VISIBLE
        bar.navLeftExt.visibility = View.GONE
        renderMenuInContainer()
        renderTitleInContainer()

    }



    /**
     * 渲染导航栏的菜单
     */
    private fun renderMenuInContainer() {
        val bar = getNavigationBar() ?: return
        val page = formPage
        if (page == null) {
            bar.setHiddenRightButton(true)
            return
        }

        // The page calls back into renderPageMenu to set the right menu view, and the right button
        // events are cleared after that.
        page.rerenderPageMenu()

        bar.clearRightButtonEvent()

    }

    /**
     * 渲染导航栏的标题
     */
    private fun renderTitleInContainer() {
        formPage?.renderPageTitle()
    }


    private fun getNavigationBar(): NavigationBar? {
        return (activity as? SherlockStructActivity)?.navigationBar
    }


    inner class FormPage2CallbackImp : FormPage2Callback{
        /**
         * Returns null for a finishing or destroyed activity, so the page gets no activity in that
         * state.
         */
        override fun getActivity(): Activity? {
           return this@FormFragment2.activity?.let {
                if (it.isDestroyed || it.isFinishing) {
                    null
                } else {
                    it
                }
            }
        }

        override fun renderBodyToView(): View{
            // Throws if it is called before onCreateView has found the content root.
            return contentView!!
        }

        override fun renderPageMenu(menu: View?) {
            val bar =  this@FormFragment2.getNavigationBar() ?: return
            bar.setRightMenuView(menu)
        }

        override fun renderPageTitle(anyElement: Any) {

            // A String becomes the bar title and a View replaces the centre view; values of any
            // other type are ignored.
            if (anyElement is String) {
                this@FormFragment2.getNavigationBar()?.let {
                    it.setTitle(if (anyElement.isNotEmpty()) anyElement else "")
                }
            } else if  (anyElement is View) {
                this@FormFragment2.getNavigationBar()?.setNavCenterView(anyElement)
            }

        }

    }

}
