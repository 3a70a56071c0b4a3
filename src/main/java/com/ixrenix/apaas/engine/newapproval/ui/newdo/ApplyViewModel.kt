/*
 * Drives a new application through four step objects that share one ApprovalManager. preApplyStep
 * supplies the UI info; newApplyStep creates the process instance or draft from the collected form
 * value; predictApplyStep finds the next approver; and nextApplyStep commits the submission.
 * Submitting takes two calls: submitOnNewApply creates or reuses the instance and returns the
 * predicted PersonDescri, then applyProcessConfirm sends the chosen member and afterwards runs the
 * submit button's event. Between calls, state lives in the step objects, and every result comes
 * back as callback(success, errOrCode).
 */
package com.ixrenix.apaas.engine.newapproval.ui.newdo

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.category.executeExpression
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.newapproval.executeEventExceptLogicCode
import com.ixrenix.apaas.engine.newapproval.findButtonHandlerEventCode
import com.ixrenix.apaas.engine.newapproval.prepareExceASubmitAction
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.NewUiInfo
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.engine.newapproval.step.NewApplyStep
import com.ixrenix.apaas.engine.newapproval.step.NextApplyStep
import com.ixrenix.apaas.engine.newapproval.step.PreApplyStep
import com.ixrenix.apaas.engine.newapproval.step.PredictApplyStep
import com.ixrenix.apaas.engine.newapproval.ui.todo.RefreshTodoList
import com.ixrenix.apaas.engine.pagecache.PageCacheManager
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.GlobalObservable

class ApplyViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Every step is built with this one manager, so cancel() acts on the manager they all use.
     */
    private val approvalManager = ApprovalManager()

    /**
     * Its uiInfo must be set before submit, draft or confirm; otherwise those calls report a
     * parameter error instead of running.
     */
    val preApplyStep = PreApplyStep(approvalManager)
    private val newApplyStep = NewApplyStep(approvalManager)
    private val predictApplyStep = PredictApplyStep(approvalManager)
    private val nextApplyStep = NextApplyStep(approvalManager)

    /*****
     *
     *  Step1: 提交
     */
    fun submitOnNewApply(
        page: FormPage2,
        callback: (success: Boolean, errOrCode: Any?) -> Unit
    ) {
        // Exceptions thrown synchronously, including from the !! on submitbuttoncode or the
        // prepared value, become callback(false, e); asynchronous failures arrive through
        // failHandler instead.
        try {
            val uiInfo = preApplyStep.uiInfo
                ?: return callback.invoke(false, Exception("参数异常，界面参数异常"))
            val submitCode = uiInfo.mobileUi.submitbuttoncode //提交按钮
            val (_, value) = prepareExceASubmitAction(
                page,
                submitCode!!
            )
            // If an earlier submit already stored an instance and value, no new instance is
            // created; prediction runs with resubmit = true on the stored instance, using the
            // freshly collected value.
            if (newApplyStep.bizValue != null && newApplyStep.applyProcess != null) {
                predictNextStepInfo(newApplyStep.applyProcess!!, value!!, true, callback)
            } else {
                // First submit: creates the instance, then predicts with resubmit = false.
                applyProcess(page, uiInfo, value, callback)
            }
        } catch (e: Exception) {
            callback.invoke(false, e)
        }
    }

    fun performDraftBtnClick(
        page: FormPage2,
        callback: (success: Boolean, errOrCode: Any?) -> Unit
    ) {
        try {
            val uiInfo = preApplyStep.uiInfo
                ?: return callback.invoke(false, Exception("参数异常，界面参数异常"))
            val submitCode = uiInfo.mobileUi.submitbuttoncode //提交按钮
            // Prepared with false as the third argument, and saved as a draft straight away, with
            // no next-step prediction.
            val (_, value) = prepareExceASubmitAction(
                page,
                submitCode!!,
                false
            )
            applyDraftProcess(page, uiInfo, value, callback)
        } catch (e: Exception) {
            callback.invoke(false, e)
        }
    }


    /**
     * resubmit chooses predictNextStepInfoWithFile over predictNextStepInfo, and both deliver the
     * PersonDescri as errOrCode on success.
     */
    private fun predictNextStepInfo(
        applyProcessInstance: ApplyProcessInstance,
        bizValue: FetchedValue,
        resubmit: Boolean,
        callback: (success: Boolean, errOrCode: Any?) -> Any?
    ) {
        val includeCallback =
            object : CompletionCallback<PersonDescri> {
                override fun successHandler(result: PersonDescri) {
                    callback.invoke(true, result)
                }

                override fun failHandler(e: Exception) {
                    callback.invoke(false, e)
                }
            }
        if (resubmit) {
            predictApplyStep.predictNextStepInfoWithFile(
                applyProcessInstance = applyProcessInstance,
                bizValue = bizValue,
                callback = includeCallback
            )
        } else {
            predictApplyStep.predictNextStepInfo(
                applyProcessInstance = applyProcessInstance,
                bizValue = bizValue,
                callback = includeCallback
            )
        }
    }

    private fun applyProcess(
        page: FormPage2,
        uiInfo: NewUiInfo,
        bizValue: FetchedValue?,
        callback: (success: Boolean, errOrCode: Any?) -> Any?
    ) {
        // With no instanceNameRule, defineName is used; otherwise the rule is evaluated on the
        // page. For example, a rule that evaluates to "" falls back to defineName.
        val ruleId = uiInfo.instanceNameRule
        val defineName = if (TextUtils.isEmpty(ruleId)) uiInfo.defineName else
            page.executeExpression(ruleId!!)
        val name2Apply = if (TextUtils.isEmpty(defineName)) uiInfo.defineName else
            defineName
        // If both the evaluated name and defineName are null, the !! throws; since this runs
        // inside submitOnNewApply's try, that reaches the callback as a failure.
        newApplyStep.applyFlowProcess(name2Apply!!, uiInfo, bizValue!!, object :
            CompletionCallback<ApplyProcessInstance> {
            override fun successHandler(result: ApplyProcessInstance) {
                predictNextStepInfo(result!!, bizValue, false, callback)
            }

            override fun failHandler(e: Exception) {
                callback.invoke(false, e)
            }
        })
    }

    /**
     * Must follow a successful submitOnNewApply, because it needs the instance, value, uiInfo and
     * personDescri stored by earlier steps, and it fails with a parameter error if any of them is
     * null.
     */
    fun applyProcessConfirm(
        page: FormPage2,
        nextStepMemberID: String,
        callback: (success: Boolean, errOrCode: Any?) -> Any?
    ) {
        val applyProcessInstance = newApplyStep.applyProcess
        val bizValue = newApplyStep.bizValue
        val uiInfo = preApplyStep.uiInfo
        val personDescri = predictApplyStep.personDescri
        if (applyProcessInstance != null &&
            bizValue != null &&
            uiInfo != null && personDescri != null
        ) {
            nextApplyStep.applyProcess(
                applyProcessInstance,
                uiInfo,
                bizValue,
                personDescri,
                nextStepMemberID,
                object : CompletionCallback<ApplyProcessInstance> {
                    override fun successHandler(result: ApplyProcessInstance) {
                        val submitCode = uiInfo.mobileUi.submitbuttoncode //提交按钮
                        var method = findButtonHandlerEventCode(
                            page,
                            submitCode!!
                        )
                        // A missing handler code becomes "", so the event still runs and the
                        // callback still gets a string.
                        method = if (TextUtils.isEmpty(method)) "" else method
                        executeEventExceptLogicCode(
                            page,
                            EventContext(method),
                            object :
                                EventCompletionCallback {
                                override fun handler(result: Boolean) {
                                    GlobalObservable.postUpdate(RefreshTodoList.observerKey)
                                    //提交成功后删除页面缓存
                                    PageCacheManager.deleteCache(page.pageCacheKey.toTypedArray())
                                    // On success, errOrCode carries the submit button's event
                                    // code, not the instance.
                                    callback.invoke(true, method)
                                }
                            })
                    }

                    override fun failHandler(e: Exception) {
                        callback.invoke(false, e)
                    }
                })
        } else {
            callback.invoke(false, Exception("参数异常"))
        }
    }

    /**
     * page is dereferenced only when a naming rule is set, and a null page with a rule throws.
     */
    private fun applyDraftProcess(
        page: FormPage2?,
        uiInfo: NewUiInfo,
        bizValue: FetchedValue?,
        callback: (success: Boolean, errOrCode: Any?) -> Any?
    ) {
        val ruleId = uiInfo.instanceNameRule
        val defineName = if (TextUtils.isEmpty(ruleId)) uiInfo.defineName else
            page!!.executeExpression(ruleId!!)
        val name2Apply = if (TextUtils.isEmpty(defineName)) uiInfo.defineName else
            defineName
        newApplyStep.applyDraftProcess(
            name2Apply!!,
            uiInfo,
            bizValue!!,
            object : CompletionCallback<ApplyProcessInstance> {
                override fun successHandler(result: ApplyProcessInstance) {
                    callback.invoke(true, result)
                }

                override fun failHandler(e: Exception) {
                    callback.invoke(false, e)
                }
            })
    }

    /**
     * Calls cancel on the shared manager.
     */
    fun cancel() {
        approvalManager.cancel()
    }

}
