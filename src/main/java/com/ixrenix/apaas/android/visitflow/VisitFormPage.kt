/*
 * Renders a form page for one visit work step, with a submit button and sometimes a skip menu
 * item. The visit work model is read from VisitWorkNavigation when the page is built. The step is
 * parsed from the navigation params in pageWillRunAfterBinding, so renderPageMenu can check it
 * later. Submit and skip both fire an event whose handler ID comes from the page bean. Before the
 * skip event fires, the reason is stored in a "skipreason" memory VM.
 */
package com.ixrenix.apaas.android.visitflow

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.ixrenix.apaas.android.visitflow.activity.VisitSkipActivity
import com.ixrenix.apaas.android.visitflow.bean.VisitFormPageBean
import com.ixrenix.apaas.android.visitflow.model.VisitWorkModel
import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.view.menu.FormMenuView
import com.ixrenix.apaas.widget.view.menu.MenuItemValue
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll

class VisitFormPage(pageBean: PageBean) : FormPage2(pageBean), FormMenuView.OnMenuItemClickListener {

    private var visitWorkModel: VisitWorkModel? = null
    private var _visitWorkStep :VisitWorkStepModel? = null

    /**
     * The page's callback must implement this for renderSubmitButton to do anything. With any
     * other callback, no submit button is set up.
     */
    interface Callback : FormPage2Callback {
        fun getSubmitButtonContainer() :ViewGroup
        fun getSubmitButton() :Button
    }

    /**
     * Assigned only in renderSubmitButton, so reading it before that, or when the callback does
     * not implement Callback, throws.
     */
    private lateinit var submitBtn: Button

    val visitWorkStep: VisitWorkStepModel?
        get() = _visitWorkStep

    val visitFormPageBean: VisitFormPageBean
        get() = pageBean as VisitFormPageBean

    init {
        this.visitWorkModel = VisitWorkNavigation.visitWorkModel
    }

    override fun pageWillRunAfterBinding(completionCallback: () -> Unit) {
        val params = navigationParams ?: return
        // If the entry is missing or not a map, the step stays null, and renderPageMenu then falls
        // back to the default menu.
        val visitWork = params[VisitWorkConst.visitWorkStep] as? Map<String, String>
        visitWork?.let { _visitWorkStep = VisitWorkStepModel(it) }

        completionCallback()
    }

    override fun renderPageBody() {
        renderSubmitButton()
        super.renderPageBody()
    }

    private fun renderSubmitButton() {
        val callback = this.pageCallback as? VisitFormPage.Callback ?: return

        // The container is shown only when a submit event is configured. The listener is still
        // attached, but a click with an empty code returns at once.
        if (this.visitFormPageBean.submitEventCode.isNotEmpty()) {
            callback.getSubmitButtonContainer().visibility = View.VISIBLE
        }

        submitBtn = callback.getSubmitButton()
        submitBtn.setOnClickListener(OnSubmitSafeClickImp())
    }

    inner class OnSubmitSafeClickImp : OnSafeClickListener() {
        override fun onSafeClick(v: View?) {

            if (visitFormPageBean.submitEventCode.isEmpty()) return

            val eventContext = EventContext()
            eventContext.handlerID = visitFormPageBean.submitEventCode

            this@VisitFormPage.executeEvent(eventContext, null)
        }

    }

    //region 跳过

    override fun renderPageMenu() {

        // Every early return below keeps the default menu. The skip item appears only when the
        // model and step both exist, the permission-with-work-record case does not apply, the work
        // runs in sequence, and the step is an other node that is not must-do.
        val visitWorkModel = this.visitWorkModel
        val vws = this._visitWorkStep
        if (visitWorkModel == null || vws == null) {
            super.renderPageMenu()
            return
        }

        if (SpuCoreControll.checkPermission(SpuCoreControll.VISIT_MODULE_KEY)
                && VisitWorkNavigation.unbelievableVisitWorkStep!!.workRecord != null) {
            super.renderPageMenu()
            return
        }

        //非顺序执行
        if (!visitWorkModel.isExeBySeq) {
            super.renderPageMenu()
            return
        }

        if (!vws.isOtherNode) {
            super.renderPageMenu()
            return
        }

        if (vws.isMustDo()) {
            super.renderPageMenu()
            return
        }

        // With no activity, neither the skip item nor the default menu is rendered.
        val activity = this.activity ?: return
        val fmv = FormMenuView(activity)
        fmv.onMenuItemClickListener = this

        val vs = ArrayList<MenuItemValue>()
        vs.add(MenuItemValue("", "跳过", "1000"))
        val ems = fmv.addMenuItemViews(vs)
        pageCallback.renderPageMenu(ems)
    }

    private fun submitSkipReason(reason: String) {
        //更新vm
        val vm = dataVMSet.readVM { it.firstMemoryVM("skipreason") }
        if (vm != null) {
            vm.updateValue(reason)
        } else {
            dataVMSet.appendVM(MemoryVM("skipreason", reason))
        }

        val eventContext = EventContext()
        eventContext.handlerID = visitFormPageBean.skipEventCode

        executeEvent(eventContext, null)
    }

    /**
     * Public entry point that runs the same path as the skip menu item, with a reason supplied
     * from outside.
     */
    fun recvSkipReason(reason: String) {
        submitSkipReason(reason)
    }

    override fun onClickMenuItem(menuItemV: MenuItemValue, index: Int) {

        //未配置跳过事件
        if (this.visitFormPageBean.skipEventCode.isEmpty()) return

        val activity = this.activity ?: return

        val vws = this._visitWorkStep ?: return
        // Steps that do not allow a written reason are skipped at once with an empty reason.
        // Otherwise VisitSkipActivity is opened to collect one.
        if (!vws.isAllowSkipButWrite) {
            this.submitSkipReason("")
            return
        }

        activity.startActivityForResult(Intent(activity, VisitSkipActivity::class.java), com.ixrenix.apaas.android.visitflow.activity.VisitSkipActivity.requestCode)
    }

    //endregion
}
