/*
 * Hosts a dynamic form page inside a lazily loaded tab and keeps the activity's navigation bar in
 * step with it. On the first resume it asks FormPageLoader to load the page for pageCode. Only on
 * Success does it fetch the FormPage2 from FormPageNavigation, bind a callback and tie the page to
 * this fragment's lifecycle; onDestroy undoes those bindings and unloads the page. The inner
 * callback gives the page the form root view, the live activity, and hooks for the title and the
 * right menu. While formPage is null, navigation bar updates are skipped.
 */
package com.ixrenix.quarora.apaas.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.FormPageLoader
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.widget.lazytabview.LazyTabViewPagerFragment2
import com.ixrenix.apaas.widget.navigationbar.NavigationBar
import com.ixrenix.apaas.widget.view.navigation.NavigationContentMenu
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.apaas.ui.base.SherlockStructActivity

class BusinessHomeFragment2: LazyTabViewPagerFragment2() {

    /**
     * Root the form body renders into; renderBodyToView throws if this is still null.
     */
    private var contentView: FormDynamicView? = null

    /**
     * Non-null only after a successful load; it guards against reloading and gates navigation bar
     * updates.
     */
    private var formPage: FormPage2? = null

    /**
     * Position menu in the title area; while it is non-null, renderPageTitle leaves the title
     * alone.
     */
    var menuView: NavigationContentMenu? = null

    /**
     * Key used to load, fetch and unload the page, so it has to be set before the first resume.
     */
    var pageCode: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        layoutInflater.inflate(R.layout.fragment_form, container, false).let { view ->
            this.contentView = view.findViewById(R.id.content_form_root)
            return view
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // With formPage null, only the unload by pageCode runs.
        formPage?.unbinding()
        formPage?.unbindFragmentLifecycle(this)
        FormPageNavigation.unloadAPage(pageCode)
    }

    /**
     * 页面resume时加载数据，仅在首次显示时加载
     *  [first] 是否首次显示当前页
     */
    override fun onResumeLoadData(first: Boolean) {
        if (!first) return
        // 重复赋值保护
        if (formPage != null) return
        // If the fragment is detached here, nothing is loaded now, and later resumes return early
        // because first is false.
        val activity = this.activity
        if (activity == null) {
            return
        }
        // Any status other than Success leaves formPage null, so the page is never bound.
        FormPageLoader.loadNoReturn(activity, pageCode) {
            when(it) {
                FormPageLoader.Status.Success -> {
                    loadPage()
                }
                else -> { }
            }
        }
    }

    private fun loadPage() {
        try {
            formPage = FormPageNavigation.loadAPage(pageCode)
            // loadAPage may return null, and then no callback is bound.
            if (formPage == null) return
            formPage?.binding(FormPage2CallbackImp())
            formPage?.bindFragmentLifecycle(this)
        } catch (e: Exception) {
            e.printStackTraceAndLog()
        }
    }

    /**
     * 页面resume更新标题栏和菜单
     */
    override fun onResumeUpdateNavigationBar() {
        val navigationBar = this.getNavigationBar() ?: return
        if (formPage == null) {
            // 还未初始化不需要更新
            return
        }
        renderMenuInContainer()
        // 更新标题栏岗位
        navigationBar.navLeftBtn.visibility = View.VISIBLE
        navigationBar.navLeftExt.visibility = View.GONE
        // The position menu needs both the account and the current position; if either is missing,
        // only the button visibility changes.
        if (UserInfo.accountInfo == null) return
        UserInfo.position ?: return
        val accountInfo = UserInfo.accountInfo!!
        val positions = accountInfo.positions
        val currentPosition = UserInfo.position!!.positionID
        val items = ArrayList<String>()
        // index stays 0 if no ID matches. Example: positions A, B, C with current B give items [A,
        // B, C] and index 1.
        var index = 0
        for (i in positions.indices) {
            val info = positions[i]
            items.add(info.positionName)

            if (currentPosition == info.positionID) {
                index = i
            }
        }
        //只有一个岗位时不显示岗位菜单
        if (positions.size == 1) {
            navigationBar.setTitle(positions[0].positionName)
            return
        }
        // Each call builds a new menu that replaces the previous centre view.
        menuView = NavigationContentMenu(this.activity)
        menuView!!.setMenu(items)
        menuView?.setPosition(index)
        // currentPosition is captured when the menu is built. Picking a different position posts
        // "positionRelogin" with its ID; picking the same one does nothing.
        menuView?.setOnTitleSelectListener { position, name ->
            val value = positions[position].positionID
            if (currentPosition != value) {
                GlobalObservable.postUpdate("positionRelogin", value)
            }
        }

        navigationBar.setNavCenterView(menuView!!)
    }

    private fun renderMenuInContainer() {
        val navigationBar = this.getNavigationBar() ?: return
        if (formPage == null) {
            // 未加载成功隐藏右边菜单栏
            navigationBar.setHiddenRightButton(true)
            return
        }
        formPage?.rerenderPageMenu()
        navigationBar.clearRightButtonEvent()
    }

    private fun getNavigationBar(): NavigationBar? {
        // Null when the activity is absent or of another type, which turns every bar update into a
        // no-op.
        return (this.activity as? SherlockStructActivity)?.navigationBar
    }

    inner class FormPage2CallbackImp: FormPage2Callback {
        override fun getActivity(): Activity? {
            val activity = this@BusinessHomeFragment2.activity
            // A finishing or destroyed activity is reported as null.
            if (activity == null || activity.isDestroyed || activity.isFinishing) {
                return null
            }
            return activity
        }

        override fun renderBodyToView(): View {
            return this@BusinessHomeFragment2.contentView!!
        }

        override fun renderPageTitle(anyElement: Any) {
            // 岗位菜单控件存在优先岗位菜单控件
            if (this@BusinessHomeFragment2.menuView != null) return
            // Only String titles are applied; any other type is ignored.
            if (anyElement is String) {
                this@BusinessHomeFragment2.getNavigationBar()?.setTitle(if(anyElement.isNotEmpty()) anyElement as String else "")
            }
        }

        override fun renderPageMenu(menu: View?) {
            this@BusinessHomeFragment2.getNavigationBar()?.setRightMenuView(menu)
        }
    }

}
