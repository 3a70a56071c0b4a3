package com.ixrenix.apaas.engine.newapproval.ui.newdo

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.engine.newapproval.prepareExceASubmitAction
import com.ixrenix.apaas.engine.newapproval.step.NextApplyStep
import com.ixrenix.apaas.engine.newapproval.step.PredictApplyStep
import com.ixrenix.apaas.engine.newapproval.step.ReviewApplyStep
import com.ixrenix.apaas.engine.newapproval.ui.todo.RefreshTodoList
import com.ixrenix.apaas.engine.pagecache.PageCacheManager
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.GlobalObservable

class ProcessingViewModel(application: Application): AndroidViewModel(application) {

    /**
     * One manager instance is shared by all three steps, and cancel() is forwarded to it.
     */
    private val approvalManager = ApprovalManager()
    private val nextApplyStep  = NextApplyStep(approvalManager)
    /**
     * Public so the screen can reach the process detail it holds; the submit, draft, confirm,
     * abandon and delete paths report failure when that detail is null.
     */
    val reviewApplyStep = ReviewApplyStep(approvalManager)
    private val predictApplyStep = PredictApplyStep(approvalManager)

    /**
     * On success the callback receives the PersonDescri predicted for the next step. On failure it
     * receives the step's Exception or, for a throw inside this method, a String message.
     */
    fun submitOnReviewApply(page: FormPage2, callback:(Boolean, Any?)->Unit) {
        try {
            val processDetail = reviewApplyStep.processDetail
            if (processDetail == null) {
                callback.invoke(false, Exception("参数异常，审批详情参数异常"))
                return
            }
            val buttonCode = processDetail.taskUiConfig.mobileui.submitbuttoncode!!
            // component2() takes the second element of the prepared submit action as the business
            // value. A null value here or a null button code throws NullPointerException, which
            // the catch below turns into a failure.
            val bizValue = prepareExceASubmitAction(page, buttonCode).component2()

            predictApplyStep.predictNextStepInfo(processDetail, bizValue!!, object : CompletionCallback<PersonDescri> {
                override fun successHandler(bizResponseObj: PersonDescri) {
                    callback.invoke(true, bizResponseObj)
                }

                override fun failHandler(exception: Exception) {
                    callback.invoke(false, exception)
                }
            })
        } catch (exception: Exception) {
            // Here the failure payload is a String: the exception message, or a fixed fallback
            // text when the message is null or empty. Other failure paths pass an Exception, so
            // callers must handle both types.
            callback.invoke(false, if (TextUtils.isEmpty(exception.message)) { "提交失败" } else { exception.message!! })
        }
    }

    /**
     * Saves the form as a draft through reviewApplyStep; success passes null as the payload, so
     * the returned instance is discarded.
     */
    fun performDraftBtnClick(page: FormPage2, callback: (Boolean, Any?) -> Unit) {
        try {
            val processDetail = reviewApplyStep.processDetail
            if (processDetail == null) {
                callback.invoke(false, Exception("参数异常，审批详情参数异常"))
                return
            }
            val buttonCode = processDetail.taskUiConfig.mobileui.submitbuttoncode!!
            val bizValue = prepareExceASubmitAction(page, buttonCode).component2()

            reviewApplyStep.applyTempSaveFlowProcess(processDetail, bizValue!!,
                object : CompletionCallback<ApplyProcessInstance?> {
                    override fun successHandler(bizResponseObj: ApplyProcessInstance?) {
                        callback.invoke(true, null)
                    }

                    override fun failHandler(exception: Exception) {
                        // Calls the inherited failHandler first, then reports failure to the
                        // caller.
                        super.failHandler(exception)
                        callback.invoke(false, exception)
                    }
                })
        } catch (exception: Exception) {
            callback.invoke(false, if (TextUtils.isEmpty(exception.message)) { "提交失败" } else { exception.message!! })
        }
    }

    /**
     * Unlike the other actions this has no try/catch, so an exception thrown synchronously reaches
     * the caller. It requires the process detail and predictApplyStep's person and business value
     * all to be non-null; nextStepMemberID is forwarded unchanged to applyProcess.
     */
    fun confirmProcessFromDraft(page: FormPage2, nextStepMemberID: String, callback: (Boolean, Any?) -> Unit) {
        val processDetail = reviewApplyStep.processDetail
        val personDescri = predictApplyStep.personDescri
        val bizValue = predictApplyStep.bizValue

        if (processDetail == null || bizValue == null || personDescri == null) {
            callback.invoke(false, Exception("参数异常"))
            return
        }
        nextApplyStep.applyProcess(processDetail, bizValue, personDescri, nextStepMemberID, object : CompletionCallback<ApplyProcessInstance> {
            override fun successHandler(bizResponseObj: ApplyProcessInstance) {
                //发通知，刷新TodoList
                GlobalObservable.postUpdate(RefreshTodoList.observerKey)
                // The page cache entry keyed by this form's ID is deleted before the caller is
                // told of success.
                PageCacheManager.deleteCache(page.formID)
                callback.invoke(true, bizResponseObj)
            }

            override fun failHandler(exception: Exception) {
                callback.invoke(false, exception)
            }
        })
    }

    /**
     * This callback type returns Any, and its result is ignored. On a synchronous throw the stack
     * trace is printed and the Exception itself is passed, not a String.
     */
    fun applyAbandonProcess(page: FormPage2, abandonComments:String, callback: (Boolean, Any?) -> Any) {
        try {
            val processDetail = reviewApplyStep.processDetail
            if (processDetail == null) {
                callback.invoke(false, Exception("参数异常，审批详情参数异常"))
                return
            }
            val buttonCode = processDetail.taskUiConfig.mobileui.submitbuttoncode!!
            val bizValue = prepareExceASubmitAction(page, buttonCode).component2()

            nextApplyStep.applyAbandonProcess(processDetail, bizValue!!, abandonComments,
                object : CompletionCallback<ApplyProcessInstance> {
                    override fun successHandler(bizResponseObj: ApplyProcessInstance) {
                        callback.invoke(true, bizResponseObj)
                    }

                    override fun failHandler(exception: Exception) {
                        callback.invoke(false, exception)
                    }
                })
        } catch (e: Exception){
            e.printStackTrace()
            callback.invoke(false, e)
        }
    }

    //应用删除审批
    fun applyDeleteProcess(page: FormPage2, callback: (Boolean, Any?) -> Any) {
        // A null or empty delete logic code selects the old delete service keyed by process
        // instance ID; any other value uses the new service with the form's business value. A code
        // of " " is not empty, so it takes the new path here although isDraftDelEnable treats it
        // as blank.
        if (TextUtils.isEmpty(getDeleteLogicCode())) {
            applyOldDeleteProcess(callback)
        } else {
            applyNewDeleteProcess(page, callback)
        }
    }

    private fun getDeleteLogicCode(): String? {
        val processDetail = reviewApplyStep.processDetail
        val uiConfig = processDetail?.taskUiConfig
        // With no process detail the empty string is returned, which sends applyDeleteProcess to
        // the old path, where the missing detail is then reported as a failure.
        return if (uiConfig != null) uiConfig.actions.deletelogiccode else ""
    }

    private fun applyOldDeleteProcess(callback: (Boolean, Any?) -> Any) {
        val processDetail = reviewApplyStep.processDetail
        if (processDetail == null) {
            callback.invoke(false, Exception("参数异常，审批详情参数异常"))
            return
        }
        nextApplyStep.applyOldDeleteProcess(processDetail.processInstanceId, object : CompletionCallback<Boolean> {
            override fun successHandler(bizServiceMethodResponse: Boolean) {
                GlobalObservable.postUpdate(RefreshTodoList.observerKey)
                callback.invoke(true, null)
            }

            override fun failHandler(exception: Exception) {
                // A business error with code "404" is reported as a String asking to update the
                // process service instead of the Exception.
                if (exception is BizHttpBusinessException && "404" == exception.code) {
                    callback.invoke(false, "请更新流程服务")
                } else {
                    callback.invoke(false, exception)
                }
            }
        })
    }

    /**
     * Returns true only when a process detail is loaded and both its delete model code and delete
     * logic code are non-blank.
     */
    fun isDraftDelEnable(): Boolean {
       val processDetail = reviewApplyStep.processDetail?:return false
        val deleteModelCode = processDetail.taskUiConfig.actions.deletemodelcode
        if (deleteModelCode.isBlank()) {
            return false
        }
        val deleteLogicCode = processDetail.taskUiConfig.actions.deletelogiccode
        if (deleteLogicCode.isBlank()) {
            return false
        }
        return true
    }

    private fun applyNewDeleteProcess(page: FormPage2, callback: (Boolean, Any?) -> Any) {
        try {
            val processDetail = reviewApplyStep.processDetail
            if (processDetail == null) {
                callback.invoke(false, Exception("参数异常，审批详情参数异常"))
                return
            }
            val buttonCode = processDetail.taskUiConfig.mobileui.submitbuttoncode!!
            // Same preparation as submit; a null button code or business value throws, and the
            // catch reports that Exception.
            val bizValue = prepareExceASubmitAction(page, buttonCode).component2()

            nextApplyStep.applyNewDeleteProcess(processDetail, bizValue!!,
                object : CompletionCallback<ApplyProcessInstance> {
                    override fun successHandler(bizResponseObj: ApplyProcessInstance) {
                        callback.invoke(true, bizResponseObj)
                    }

                    override fun failHandler(exception: Exception) {
                        callback.invoke(false, exception)
                    }
                })
        } catch (e: Exception){
            e.printStackTrace()
            callback.invoke(false, e)
        }
    }

    /**
     * Forwards to the manager shared by every step, so one call covers requests from all of them.
     */
    fun cancel(){
        approvalManager.cancel()
    }

}
