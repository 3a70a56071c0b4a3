/*
 * Shows the pages referenced by a page flow as tabs and marks the steps finished today for a bound
 * mark id. renderPageBody reads the mark id from the memory VMs, listens for
 * "__pageprocesscomplete", opens the status DB, runs the flow's onload event and then builds the
 * tabs. Each tab is a LazyPageFragment whose loaded page is recorded in subPages for the cache
 * checks. On completion the selected tab's code is saved under the mark id and today's date, that
 * tab is marked done and the next tab is selected.
 */
package com.ixrenix.apaas.vm.scene.flowPage

import android.view.View
import android.view.ViewGroup
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavHelper
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.LazyPageFragment
import com.ixrenix.apaas.flylog.probe.sendProbe
import com.ixrenix.apaas.servicese.flyeye.probe.PageLinkProbe
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.formatTimestamp
import com.ixrenix.apaas.vm.scene.flowPage.bean.FlowPageBean
import com.ixrenix.apaas.vm.scene.flowPage.db.FlowStatusDB
import com.ixrenix.apaas.widget.lazytabview.LazyViewPagerFragmentAdapter
import com.ixrenix.apaas.widget.view.FormTabPageView2
import com.ixrenix.apaas.widget.view.FormTabPageView2Callback
import java.util.Date
import java.util.LinkedHashMap

/**
 *
 *   desc   : 引用 瀑布流页面
 *
 */
class FormFlowPage(flowPageBean: FlowPageBean) : FormPage2(flowPageBean) {
    /**
     * The constructor only accepts a FlowPageBean, so this cast matches the bean passed to the
     * superclass.
     */
    private val flowPageBean: FlowPageBean
        get() = pageBean as FlowPageBean

    private var tabPageView: FormTabPageView2? = null

    private val flowStatusDB: FlowStatusDB

    /**
     * Appended to dataVMSet in init; its refItems supply the tab titles, codes and cache keys.
     */
    private val flowPageVM: FlowPageVM
    /**
     * Keyed by formID in load order. It is filled only by PageFragmentCallbackImp.pageDidLoad and
     * read by isPageCacheEnable.
     */
    private val subPages: MutableMap<String, FormPage2> = LinkedHashMap()
    //瀑布流 数据id
    private var markID = ""
    /**
     * Page code of the current tab, which pageProcessComplete saves as the finished step.
     */
    private var selectedPageCode = ""

    init {
        flowStatusDB = FlowStatusDB()
        flowPageVM = FlowPageVM(flowPageBean.pageFlow)
        dataVMSet.appendVM(flowPageVM)
    }

    /**
     * 运行流程事件onLoad
     *
     * @param completionCallback 完成回调
     */
    private fun runPageFlowOnLoadEvent(completionCallback: EventCompletionCallback) {
        val pageFlow = flowPageBean.pageFlow
        val list = pageFlow.eventList
        // Only the first event whose trigger is "onload" runs; later matches are ignored.
        val bean = list.firstOrNull{
            it.trigger == "onload"
        }
        val eventHandler = bean?.handler
        // With no onload handler the callback still gets true, so the body is rendered anyway.
        if (bean == null || eventHandler.isNullOrEmpty()) {
            completionCallback.handler(true)
            return;
        }
        val ctx = EventContext(bean)
        super.eventHandler.executeEvent(ctx, completionCallback)
    }

    private fun renderFlowPageBody() {
        val activity_ = pageCallback.getActivity()?: return
        // With no referenced pages, nothing is added to the body and no status is loaded.
        if (flowPageVM.refItems.isEmpty()) {
            return
        }
        val tabPageView = FormTabPageView2(activity_)
        tabPageView.id = View.generateViewId()
        val bodyView = pageCallback.renderBodyToView() as ViewGroup
        // -1 for width and height is MATCH_PARENT, so the tabs fill the body.
        bodyView.addView(tabPageView, ViewGroup.LayoutParams(-1, -1))

        val fragments = flowPageVM.refItems.map {

            val groupInfo = pageProbeManager.groupInfo
            // A probe is sent only when groupInfo exists; otherwise groupID stays null.
            val groupID = groupInfo?.run {
                sendProbe(PageLinkProbe(groupId, pageCode, pageName,"", it.pageCode,  it.title, "", navigationParams))
                groupId
            }
            val entity  =  FormPageNavHelper.NavParam(it.pageCode, it.title, "", navigationParams ?: emptyMap())
           LazyPageFragment(entity, groupID, PageFragmentCallbackImp())
        }
        tabPageView.callback = object : FormTabPageView2Callback {
            override fun getTabPageTitle(position: Int): String {
                return flowPageVM.refItems[position].title
            }

            override fun tabPageCount(): Int {
                return fragments.size
            }

            override fun tabPagerFragment(position: Int): LazyViewPagerFragmentAdapter {
                return fragments[position]
            }

            override fun tabPagerFragmentSelected(position: Int) {
                selectedPageCode = flowPageVM.refItems[position].pageCode
            }
        }
        tabPageView.refresh()
        this.tabPageView = tabPageView
        // Safe to call first() because the empty case returned above; the first tab is the initial
        // selection.
        selectedPageCode = flowPageVM.refItems.first().pageCode
        loadFlowStatus()
    }

    private fun loadFlowStatus() {
        if (markID.isEmpty()) {
            return
        }
        val date = Date()
        val timestampString = date.time.toString()
        // Status is keyed by mark id plus the current time formatted as yMd. A null format result
        // skips the lookup.
        val timestamp = timestampString.formatTimestamp(DateFormat.yMd)
        if (timestamp != null) {
            flowStatusDB.getStatus(markID, timestamp) { status ->
                for ((code) in status) {
                    // Each stored code is matched to its tab; codes with no tab are skipped.
                    val index = flowPageVM.refItems.indexOfFirst { it.pageCode ==code }
                    if (index > -1) {
                        tabPageView?.setCheckSussessResult(index)
                    }
                }
            }
        }
    }

    override fun pageWillRunAfterBinding(completionCallback: () -> Unit) {
        val navigationParams = this.navigationParams
        // Each "__linkparam" entry becomes a MemoryVM, with its key cast to String.
        val linkParmas = navigationParams?.get("__linkparam") as? Map<*, *>
        if (linkParmas != null) {
            val vms = linkParmas.map {
                MemoryVM(it.key as String , it.value)
            }
            this.dataVMSet.appendVM(vms.toTypedArray())
        }
        // Called whether or not link params were present, so binding always continues.
        completionCallback()
    }

    override fun renderPageBody() {
        // markID is empty when there is no bindingMarkKey or no matching memory VM; status loading
        // and saving then do nothing.
        markID = dataVMSet.readVM<String> {
            val firstMemoryVM = it.firstMemoryVM(flowPageBean.pageFlow.bindingMarkKey ?: "")
            firstMemoryVM?.fetchStringValue() ?: ""
        }
        GlobalObservable.addObserver(this, "__pageprocesscomplete") {
            pageProcessComplete()
        }
        // Opened before the onload event runs, so the DB is ready when renderFlowPageBody calls
        // loadFlowStatus.
        flowStatusDB.open()
        runPageFlowOnLoadEvent(object : EventCompletionCallback {
            override fun handler(result: Boolean) {
                // The tabs are rendered whatever the event result is.
                renderFlowPageBody()
            }
        })
    }

    /**
     * 获取页面缓存key
     *
     * @return
     */
    override val pageCacheKey: List<String>
        get() = flowPageVM.refItems.map {it.pageCode}

    /**
     *
     * 是否启用缓存 //任一已加载的引用页面支持缓存即启用
     *
     * @return
     */
    override val isPageCacheEnable: Boolean get() {
        // True only if some already loaded sub page enables caching. Pages not yet loaded don't
        // count, and an empty list gives false.
        val isEnable = flowPageVM.refItems.any {
            subPages[it.pageCode]?.isPageCacheEnable == true
        }
        return  isEnable
    }

    private fun pageProcessComplete() {
        if (markID.isEmpty()) {
            return
        }
        val date = Date()
        val timestampString = date.time.toString()
        // Uses the same yMd date key as loadFlowStatus, so the saved step shows as done on today's
        // reloads.
        val timestamp = timestampString.formatTimestamp(DateFormat.yMd) ?: return
        flowStatusDB.saveStatus(markID, selectedPageCode, timestamp)

        // For example, with three tabs and tab 1 selected, tab 1 is checked and tab 2 selected. At
        // tab 2, the last one, the selection stays.
        var index = flowPageVM.refItems.indexOfFirst { it.pageCode == selectedPageCode }
        tabPageView?.setCheckSussessResult(index)
        if (index < flowPageVM.refItems.size - 1) {
            tabPageView?.selectTabPageAt(index + 1)
        }
    }

    override fun supportPageOverlay(): Boolean {
        return false
    }

    inner class PageFragmentCallbackImp : LazyPageFragment.Callback {
        override fun pageDidLoad(page: FormPage2) {
            // Registers each loaded fragment page for the isPageCacheEnable check.
            subPages[page.formID] = page
        }

        override fun renderPageFragmentMenu(menu: View?) {
            pageCallback.renderPageMenu(menu)
        }
    }
}
