/*
 * Runs a visit-flow form page that adds a submit button and, for optional steps, a skip menu to
 * the base form page. Before rendering, it reads the current step from VisitWorkNavigation and
 * parses the visit work passed in navigation params; both decide whether the skip menu appears.
 * Submitting or skipping fires the bean's submit or skip event code, and a skip first stores its
 * reason in a memory view model named skipreason.
 */
package com.ixrenix.apaas.vm.scene.visitflow

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.vm.scene.visitflow.activity.VisitSkipActivity
import com.ixrenix.apaas.vm.scene.visitflow.bean.VisitFormPageBean
import com.ixrenix.apaas.vm.scene.visitflow.model.VisitWorkModel
import com.ixrenix.apaas.vm.scene.visitflow.model.VisitWorkStepModel
import com.ixrenix.apaas.widget.OnSafeClickListener

/**
 * @description 业务页面
 */
class VisitFormPage(pageBean: PageBean) : FormPage2(pageBean) {

    /**
     * A page callback implementing this supplies the button and its container; with any other
     * callback no submit button is wired.
     */
    interface Callback : FormPage2Callback{
        val submitButtonContainer: ViewGroup
        val submitButton: Button
    }

    /**
     * Casts on each read, so the page must be built with a VisitFormPageBean or any access throws
     * ClassCastException.
     */
    val visitFormPageBean: VisitFormPageBean
        get() = pageBean as VisitFormPageBean

    /**
     * Assigned only in renderSubmitButton, and only when the callback implements Callback.
     */
    private lateinit var submitBtn: Button

    private var visitWorkStep: VisitWorkStepModel? = null
    private var visitWorkModel: VisitWorkModel? = null

    override fun pageWillRunAfterBinding(completionCallback: () -> Unit) {
        visitWorkStep = VisitWorkNavigation.currentStep()
        val visitWorkJson = navigationParams?.get(VisitWorkConst.visitWork) as? String
        if (visitWorkJson != null) {
            try {
                // A malformed JSON string leaves visitWorkModel null, which later makes
                // renderPageMenu fall back to the default menu.
                visitWorkModel = VisitWorkModel(Gson().fromJson(visitWorkJson, Map::class.java) as Map<String, String>)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        completionCallback()
    }

    override fun renderPageBody() {
        renderSubmitButton()
        super.renderPageBody()
    }

    private fun renderSubmitButton() {
        val callback = pageCallback as? Callback
        if (callback != null) {
            val submitButtonContainer = callback.submitButtonContainer
            // The container is only ever made visible here, never hidden, so its starting
            // visibility comes from the host.
            if (visitFormPageBean.submitEventCode.isNotEmpty()) {
                submitButtonContainer.visibility = View.VISIBLE
            }
            submitBtn = callback.submitButton
            submitBtn.setOnClickListener(OnSumbitSafeClickImp())
        }
    }

    override fun renderPageMenu() {
        // Local copies let the nullable mutable properties smart-cast after the null check.
        val visitWorkModel = visitWorkModel
        val visitWorkStep = visitWorkStep
        if (visitWorkModel == null || visitWorkStep == null) {
            super.renderPageMenu()
            return
        }

        if (!visitWorkModel.isExeBySeq) {
            super.renderPageMenu()
            return
        }

        // A custom Skip menu replaces the default only for a sequential visit whose step is an
        // other node that is not mandatory.
        if (visitWorkStep.isOtherNode) {
            if (!visitWorkStep.isMustDo) {
                activity?.let {
                    val textView = TextView(it)
                    textView.text = "跳过"
                    textView.setTextColor(Color.WHITE)
                    textView.textSize = 16f
                    textView.setOnClickListener(OnSkipSafeClickImp())
                    pageCallback.renderPageMenu(textView)
                }
            } else {
                super.renderPageMenu()
            }
        } else {
            super.renderPageMenu()
        }
    }

    inner class OnSumbitSafeClickImp : OnSafeClickListener() {
        override fun onSafeClick(v: View?) {
            if (visitFormPageBean.submitEventCode.isEmpty()) return
            val eventContext = EventContext()
            eventContext.handlerID = visitFormPageBean.submitEventCode
            this@VisitFormPage.executeEvent(eventContext, null)
        }
    }

    inner class OnSkipSafeClickImp : OnSafeClickListener(){
        override fun onSafeClick(v: View?) {
            if (visitFormPageBean.skipEventCode.isEmpty()) return
            val visitWorkStep = visitWorkStep ?: return
            // Steps that require a written reason open VisitSkipActivity for a result; the others
            // skip at once with an empty reason.
            if (visitWorkStep.isAllowSkipButWrite) {
                activity?.let {
                    val intent = Intent(it, VisitSkipActivity::class.java)
                    it.startActivityForResult(intent,
                        VisitSkipActivity.requestCode)
                }
            } else {
                submitSkipReason("")
            }
        }
    }

    private fun submitSkipReason(reason: String)  {
        // Reuses an existing skipreason view model if present, so repeated skips overwrite the
        // same value rather than adding another.
        val memoryVM = dataVMSet.readVM {
            it.firstMemoryVM("skipreason")
        } as MemoryVM?
        if (memoryVM != null) {
            memoryVM.updateValue(reason)
        } else {
            dataVMSet.appendVM(MemoryVM("skipreason", reason))
        }
        // The reason is stored before the event runs, so the skip handler can read it.
        val eventContext = EventContext()
        eventContext.handlerID = visitFormPageBean.skipEventCode
        this.executeEvent(eventContext, null)
    }

    /**
     * Public entry that stores the given reason and fires the skip event, the same as an immediate
     * skip.
     */
    fun recvSkipReason(reason: String) {
        submitSkipReason(reason)
    }



}
