/*
 * Renders a page that switches between several sub-pages, each hosted in its own lazily loaded
 * fragment inside a LazyViewPager. renderPageBody first runs the page switch's "onload" event, if
 * there is one, and only when that event completes does it render the title and then the body.
 * When there is more than one sub-page, mode "2" puts a TabLayout bound to the pager above the
 * body; any other mode puts a SegmentedGroup in the title that moves the pager. selectedPageCode
 * tracks the visible sub-page. subPages collects each sub-page, keyed by formID, once its fragment
 * has loaded it.
 */
package com.ixrenix.apaas.engine.bizuiengine.page

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.ixrenix.apaas.base.component.R
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavHelper
import com.ixrenix.apaas.engine.bizuiengine.bean.switchpage.SwitchPageBean
import com.ixrenix.apaas.flylog.probe.sendProbe
import com.ixrenix.apaas.servicese.flyeye.probe.PageLinkProbe
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.SegmentedGroup
import com.ixrenix.apaas.widget.lazytabview.LazyViewPager
import com.ixrenix.apaas.widget.lazytabview.LazyViewPagerCallBack

class FormSwitchPage2(pageBean: SwitchPageBean): FormPage2(pageBean) {

    /**
     * The constructor only accepts a SwitchPageBean, so this cast of the base bean holds as long
     * as the base pageBean is not replaced.
     */
    val switchPageBean: SwitchPageBean
        get() = super.pageBean as SwitchPageBean

    // 页面切换 VM
    private val switchPageVM = SwitchPageVM(pageBean.pageSwitch)

    // 当前选中的分页代码
    var selectedPageCode = ""

    // Pager 内的子页面
    var subPages = mutableMapOf<String, FormPage2>()

    init {
        dataVMSet.appendVM(switchPageVM)
    }

    // 渲染区域 - 由 PageTitle 设置
    var segmentedGroup: SegmentedGroup? = null

    // 子页面容器所在的 Fragment
    var fragment: Fragment? = null

    // 渲染区域 - 由 PageBody 存放
    private lateinit var lazyViewPager: LazyViewPager

    /**
     * Optional container for the tab strip. When it is null, the tabs are inserted at the top of
     * the body instead.
     */
    var tabContentview: ViewGroup? = null

    /**
     * Each LazyPageFragment gets its own instance. It forwards the fragment's menu to this page's
     * callback and records the loaded sub-page.
     */
    inner class PageFragmentCallbackImp: LazyPageFragment.Callback {
        override fun renderPageFragmentMenu(menu: View?) {
            pageCallback.renderPageMenu(menu)
        }

        override fun pageDidLoad(page: FormPage2) {
            subPages[page.formID] = page
        }
    }

    /**
     * With no live activity nothing is rendered. With no referenced sub-pages the base title is
     * used. With one sub-page its title is shown. With several, tab mode shows the plain page
     * title and other modes show segment buttons.
     */
    override fun renderPageTitle() {
        val activity = pageCallback.getActivity() ?: return
        switchPageVM.apply {
            val uiVMList = switchPageVM.getRefItems(uiFlyCodePage)
            if (uiVMList.isEmpty()) {
                super.renderPageTitle()
                return
            }

            if (uiVMList.size > 1) {
                if (switchPageBean.pageSwitch.mode == "2") {
                    // tab样式, tab 需要在 renderPageBody 中渲染
                    pageCallback.renderPageTitle(pageBean.title.orEmpty())
                } else {
                    // 按钮样式
                    segmentedGroup?.apply {
                        // Reuses an existing SegmentedGroup and returns, so a repeated call
                        // creates no second group or listener.
                        pageCallback.renderPageTitle(this)
                        return
                    }
                    // 创建按钮和容器
                    segmentedGroup = SegmentedGroup(activity)
                    // Titles longer than six characters are cut. For example, "Inventory list" (14
                    // characters) becomes "Invent…".
                    val itemTitles = uiVMList.map { uiVM ->
                        if (uiVM.title.length <= 6) {
                            uiVM.title
                        } else {
                            uiVM.title.substring(0, 6)+"…"
                        }
                    }
                    segmentedGroup!!.apply {
                        setTitles(itemTitles)
                        setDefaultPosition(0)

                        // The segment index is used directly as the pager position, because both
                        // are built from the same uiVMList order.
                        setOnSegmentClickListener { _, index ->
                            selectedPageCode = uiVMList[index].pageCode
                            // 子页面容器尚未创建时只记录选中项
                            if (!this@FormSwitchPage2::lazyViewPager.isInitialized) return@setOnSegmentClickListener
                            // Before renderSwitchPageBody has created the pager, a click only
                            // records selectedPageCode.
                            lazyViewPager.currentItem = index
                        }
                    }
                    pageCallback.renderPageTitle(segmentedGroup!!)
                }
            } else {
                // 只有一个子页面时，不显示组件
                pageCallback.renderPageTitle(uiVMList.firstOrNull()?.title ?: pageBean.title.orEmpty())
            }
        }
    }

    /**
     * Creates a new pager on each call and adds it to the body. It builds one fragment per
     * sub-page up front, but each fragment loads its page only on its first resume.
     */
    private fun renderSwitchPageBody() {
        switchPageVM.apply {
            val activity = pageCallback.getActivity() ?: return
            val body = pageCallback.renderBodyToView() as ViewGroup

            // 添加子页面容器
            lazyViewPager = LazyViewPager(activity, fragment).apply {
                id = View.generateViewId()
            }

            // -1, -1 is MATCH_PARENT for width and height, so the pager fills the body.
            body.addView(lazyViewPager, ViewGroup.LayoutParams(-1, -1))

            val uiVMList = getRefItems(uiFlyCodePage)

            val pageFragments = uiVMList.indices.map { index ->
                val pageVM = uiVMList[index]
                var pageGroupId: String? = null
                // When probe group info exists, a link probe is sent from this page to each
                // sub-page, and the group id is passed on as the fragment's fromGroupId. Otherwise
                // fromGroupId stays null.
                pageProbeManager.groupInfo?.apply {
                    pageGroupId = groupId
                    PageLinkProbe(
                            groupId,
                            this.pageCode,
                            this.pageName,
                            toPageCode = pageVM.pageCode,
                            toPageName = pageVM.title,
                            params = navigationParams,
                        ).sendProbe()
                }
                // A null navigationParams becomes an empty map, so every sub-page receives a
                // non-null parameter map.
                val param = FormPageNavHelper.NavParam(pageVM.pageCode, pageVM.title,"", navigationParams ?: emptyMap())
                LazyPageFragment(
                    param,
                    pageGroupId,
                    PageFragmentCallbackImp()
                )
            }


            lazyViewPager.run {
                callback = (object: LazyViewPagerCallBack {
                    override fun viewPagerFragmentCount() = pageFragments.size
                    override fun viewPagerFragment(position: Int) = pageFragments[position]
                    override fun viewPagerTitle(position: Int) = uiVMList[position].title
                    // A tab tapped or swiped to becomes the selected sub-page (back key, menu).
                    override fun viewPagerFragmentSelected(position: Int) { selectedPageCode = uiVMList[position].pageCode }
                })
            }

            // Defaults to the first sub-page. It is an empty string when there are no sub-pages.
            selectedPageCode = uiVMList.firstOrNull()?.pageCode ?: ""
            lazyViewPager.refresh()

            if (uiVMList.size > 1) {
                if (switchPageBean.pageSwitch.mode == "2") {
                    // tab模式 - tab 需要在 renderPageBody 渲染
                    val tabLayout = TabLayout(activity).apply {
                        setBackgroundColor(Color.WHITE)
                        setSelectedTabIndicatorColor(activity.resources.getColor(R.color.primary))
                        tabMode = TabLayout.MODE_FIXED
                        setupWithViewPager(lazyViewPager)
                    }
                    // setupWithViewPager has already synced the tabs to the pager, so the selected
                    // tab gives the visible sub-page.
                    selectedPageCode = uiVMList[tabLayout.selectedTabPosition].pageCode

                    // 有 tab 容器时放到容器中，否则放到 body 顶部
                    tabContentview?.apply {
                        visibility = View.VISIBLE
                        // Index 0 places the tab strip above any existing children, with full
                        // width and a fixed height of 42dp.
                        addView(
                            tabLayout,
                            0,
                            ViewGroup.LayoutParams(
                                -1,
                                DisplayUtil.dp2px(42f)
                            )
                        )
                    } ?: run {
                        body.addView(
                            tabLayout,
                            0,
                            ViewGroup.LayoutParams(
                                -1,
                                DisplayUtil.dp2px(42f)
                            )
                        )
                    }
                }
            } else if (uiVMList.size == 1) {
                selectedPageCode = uiVMList[0].pageCode
            }
        }
    }

    override fun supportPageOverlay(): Boolean = false

    /**
     * The title is rendered here rather than earlier, and whatever result the onload event
     * reports, both the title and the body are still rendered.
     */
    override fun renderPageBody() {
        // onLoad 事件执行完成之后再渲染页面
        runPageSwitchOnLoadEvent(object: EventCompletionCallback {
            override fun handler(result: Boolean) {
                renderPageTitle()
                renderSwitchPageBody()
            }
        })
    }

    /**
     * Only the first event whose trigger is "onload" runs. Without one, the callback fires
     * immediately and synchronously with true.
     */
    private fun runPageSwitchOnLoadEvent(completionCallback: EventCompletionCallback) {
        val eventBean = switchPageBean.pageSwitch.eventList.firstOrNull { it.trigger == "onload" }
        if (eventBean == null) {
            completionCallback.handler(true)
        } else {
            eventHandler.executeEvent(EventContext(eventBean), completionCallback)
        }
    }

}
