/*
 * Holds the state behind one approval-process detail screen and sends its actions to the step
 * objects. The companion map keeps one instance per code, so every screen that asks for the same
 * code shares it until clearVM runs. initDetailData reads the identifiers from Intent extras.
 * initData or initDataWithoutRequest then supplies the ProcessDetail, and loadForm binds the form
 * page. startNextStep or startAbortPageStep records the chosen Choice and the form's fetched
 * values, which the later submit methods require before they call a step. All step objects share
 * one ApprovalManager, and release cancels it.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.google.gson.Gson
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2Callback
import com.ixrenix.apaas.engine.newapproval.prepareExceASubmitAction
import com.ixrenix.apaas.engine.newapproval.cache.ApprovalCache
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.detail.Choice
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.person.MemberTree
import com.ixrenix.apaas.engine.newapproval.model.person.Person
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.model.rollback.RollbackNode
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.engine.newapproval.step.ApprovalOpinion
import com.ixrenix.apaas.engine.newapproval.step.ApprovalOptions
import com.ixrenix.apaas.engine.newapproval.step.HandlePersonStep
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.engine.newapproval.step.NextApplyStep
import com.ixrenix.apaas.engine.newapproval.step.PredictApplyStep
import com.ixrenix.apaas.engine.newapproval.step.ReviewApplyStep
import com.ixrenix.apaas.engine.newapproval.step.RollbackApplyStep
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.widget.view.objpicker.bean.ExtraProperty
import com.ixrenix.apaas.widget.view.objpicker.bean.Node

class DetailViewModel {

    companion object {
        /**
         * These af_* and flow_type keys name the Intent extras that initDetailData reads into the
         * identifier fields below.
         */
        const val DETAIL_PROCESS_INSTANCE_ID = "af_processinstanceid"
        const val DETAIL_TASK_ID = "af_taskid"
        const val DETAIL_TASK_KEY = "af_taskkey"
        const val DETAIL_APPLY_USER_KEY = "af_applyusercode"
        const val DETAIL_STATUSNAME_KEY = "af_statusname"
        const val DETAIL_PROCESS_INSTANCE_NAME = "af_processinstancename"
        const val DETAIL_PROCESS_DEFINE_ID = "af_processdefineid"
        const val DETAIL_FLOW_TYPE = "flow_type"

        const val DETAIL_RAW = "detail_raw"

        //按编码缓存的详情模型
        private val cache: MutableMap<String, DetailViewModel> = LinkedHashMap()

        /**
         * Returns the instance already stored for code, or creates and stores a new one, so
         * repeated calls with the same code see the same fields; an entry stays in the map until
         * clearVM removes it.
         */
        fun getVM(code: String): DetailViewModel {
            val model: DetailViewModel
            if (cache.containsKey(code)) {
                model = cache[code]!!
            } else {
                model = DetailViewModel()
                cache[code] = model
            }
            return model
        }

        /**
         * After removal, the next getVM with this code builds a fresh instance whose lateinit
         * fields are unset again.
         */
        fun clearVM(code: String) {
            cache.remove(code)
        }
    }

    /**
     * These lateinit fields are only assigned by initDetailData, so reading one before that call
     * throws UninitializedPropertyAccessException.
     */
    lateinit var applyUserCode: String
    lateinit var statusName: String
    lateinit var processInstanceName: String
    private lateinit var processInstanceId: String
    private lateinit var taskId: String
    private lateinit var taskKey: String
    private lateinit var processDefineId: String
    private lateinit var flowType: String


    /**
     * Set by loadForm and unbound by release; startNextStep and startAbortPageStep dereference it
     * with !!, so loadForm must have run first.
     */
    internal var page: FormPage2? = null


    /**
     * Every absent extra becomes an empty string, so all eight lateinit fields are initialized
     * after this call; initData, getFallbackData and rollbackOld depend on that.
     */
    fun initDetailData(intent: Intent) {
        processInstanceId = intent.getStringExtra(DETAIL_PROCESS_INSTANCE_ID) ?: ""
        taskId = intent.getStringExtra(DETAIL_TASK_ID) ?: ""
        taskKey = intent.getStringExtra(DETAIL_TASK_KEY) ?: ""
        processDefineId = intent.getStringExtra(DETAIL_PROCESS_DEFINE_ID) ?: ""
        applyUserCode = intent.getStringExtra(DETAIL_APPLY_USER_KEY) ?: ""
        processInstanceName = intent.getStringExtra(DETAIL_PROCESS_INSTANCE_NAME) ?: ""
        statusName = intent.getStringExtra(DETAIL_STATUSNAME_KEY) ?: ""
        flowType = intent.getStringExtra(DETAIL_FLOW_TYPE) ?: ""
    }


    /**
     * Assigned only by initData on success or by initDataWithoutRequest; loadForm,
     * switchAddAndAgree, isNeedNotify, permissionAdded and getNeedAdd throw if it is read earlier.
     */
    lateinit var processDetail: ProcessDetail
        private set

    /**
     * 加载表单
     */
    @Throws(Exception::class)
    fun loadForm(callback: FormPage2Callback) {
        // The page code in the task's mobile UI config selects the form template; a null page code
        // fails at template!! and the exception reaches the caller, as @Throws declares.
        val template = processDetail.taskUiConfig.mobileui.pagecode
        // Any earlier page is unbound before it is replaced, so calling loadForm again does not
        // leave the previous page bound.
        page?.unbinding()
        page = FormPageNavigation.startAPage(template!!)
        // The link params are assigned before binding(callback), so they are already set when the
        // page is bound; this call also refreshes pageStatus.
        page?.navigationParams = getInitValue(processDetail)
        page?.binding(callback)
    }

    fun release() {
        // Calls cancel on the ApprovalManager that every step object shares, then unbinds the
        // current page if there is one.
        approvalManager.cancel()
        page?.unbinding()
    }

    /**
     * 预测可能的人员选择方式
     */
    fun getPersonHandleType(): NewPersonHandler {
        // Uses the PersonDescri stored by the most recent prediction; it returns
        // NewPersonHandler.NULL when no prediction has produced one.
        return predictApplyStep.personDescri?.let {
            handlePersonStep.getPersonSelectType(it)
        } ?: NewPersonHandler.NULL
    }

    /**
     * 获取临时加签后的人员列表
     */
    fun getAddedSelectionList(callback: CompletionCallback<MemberTree>) {
        nextApplyStep.getAddedMemberList(processDetail, callback)
    }

    /**
     * Starts at "3" and is overwritten on every getInitValue call; only the two draft branches
     * there set "2".
     */
    private var pageStatus = "3"

    fun getPageStatus(): String {
        return pageStatus
    }

    /**
     * 初始化页面link参数
     */
    private fun getInitValue(processDetail: ProcessDetail): Map<String, Map<*, *>> {
        // This map becomes the value under "__linkparam" in the returned navigation params.
        val link = HashMap<String, Any?>()
        val businessKeyName = if (processDetail.taskUiConfig != null) {
            processDetail.taskUiConfig.mobileui.businessobjpropertyname
        } else {
            ""
        }
        // When the config has no business-object property name, the link carries no business key
        // entry.
        businessKeyName?.let {
            link[it] = processDetail.businessKey
        }
        when {
            processDetail.hasHandle -> {//如果是已办页面；
                link["__pagestatus"] = "3"
                pageStatus = "3"
            }
            !TextUtils.isEmpty(flowType) && flowType != "0" -> {
                link["__pagestatus"] = "3"
                pageStatus = "3"
            }
            processDetail.taskKey != null && processDetail.taskKey.equals("af_initiatetask") -> {//是不是草稿
                link["__pagestatus"] = "2"
                pageStatus = "2"
            }
            !TextUtils.isEmpty(processDetail.statusName) && processDetail.statusName.equals("草稿") -> {
                //状态为草稿
                link["__pagestatus"] = "2"
                pageStatus = "2"
            }
            else -> {
                link["__pagestatus"] = "3"
                pageStatus = "3"
            }
        }
        val map = HashMap<String, Map<*, *>>()
        map["__linkparam"] = link
        return map
    }


    /**
     * 使用已有的流程详情初始化，不发起请求
     */
    fun initDataWithoutRequest(detail: ProcessDetail) {
        // Also hands the detail to reviewApplyStep, which every submit method reads. The raw copy
        // is built by serializing to JSON and parsing back into a plain map, where Gson turns
        // numbers into Double.
        processDetail = detail
        reviewApplyStep.processDetail = detail
        reviewApplyStep.processDetailRaw =
            Gson().fromJson(Gson().toJson(processDetail), Map::class.java) as Map<String, Any>
    }

    /**
     * 流程详情数据初始化
     */
    fun initData(callback: CompletionCallback<ProcessDetail>) {
        // Uses the four identifiers from initDetailData, which must have run first. On success
        // only this class's processDetail is assigned here, before the caller's handler runs.
        reviewApplyStep.getFlowStepDetail(processInstanceId, taskId, taskKey, processDefineId,
            object : CompletionCallback<ProcessDetail> {
                override fun successHandler(result: ProcessDetail) {
                    processDetail = result
                    callback.successHandler(result)
                }

                // Runs the callback's default failure handling first, then forwards the same
                // exception to the caller.
                override fun failHandler(e: Exception) {
                    super.failHandler(e)
                    callback.failHandler(e)
                }
            })
    }

    /**
     * 获取审批[意见]选使用的button
     */
    fun getChoiceTitle(): String {
        // Empty until an opinion has been recorded by startNextStep, startAbortPageStep or
        // switchAddAndAgree.
        return approvalOpinion?.choiceName ?: ""
    }

    /**
     * 流程转交中的退回是否需要选择退回节点
     * choiceback 选择
     * forward 续办
     * nopass 不允许
     * directsend 直接退回
     */
    fun getTurnbackChiceable(): Boolean {
        // Each of these four checks reads turnType from the latest prediction. Each returns false
        // when there is no prediction or no turn type: choiceback means choosing a return node,
        // forward means continuing the handling, nopass means not allowed, and directsend means
        // returning directly.
        return predictApplyStep.personDescri?.turnType != null
                && predictApplyStep.personDescri?.turnType == "choiceback"
    }

    /**
     * 流程转交中的退回是否是续办中的退回
     */
    fun getTurnbackIsForward(): Boolean {
        return predictApplyStep.personDescri?.turnType != null
                && predictApplyStep.personDescri?.turnType == "forward"
    }

    /**
     * 流程转交中的退回是否是不允许的退回
     */
    fun getTurnbackIsNoPass(): Boolean {
        return predictApplyStep.personDescri?.turnType != null
                && predictApplyStep.personDescri?.turnType == "nopass"
    }

    /**
     * 流程转交中的退回是否是直接发送
     */
    fun getTurnbackIsDirectsend(): Boolean {
        return predictApplyStep.personDescri?.turnType != null
                && predictApplyStep.personDescri?.turnType == "directsend"
    }

    fun switchAddAndAgree(isAdd: Boolean) {
        // The detail must list a choice with the ADD or AGREE id as needed, or the [0] index
        // throws. The new opinion has empty comments, and bizValue is left unchanged.
        val detail = processDetail
        val choice = if (isAdd) {
            detail.choices.filter {
                it.choiceId == ApprovalOptions.ADD.i.toString()
            }[0]
        } else {
            detail.choices.filter {
                it.choiceId == ApprovalOptions.AGREE.i.toString()
            }[0]
        }
        approvalOpinion = ApprovalOpinion("", choice)
    }

    fun isNeedNotify(): Boolean {
        // True when any listed choice carries the NOTIFY id.
        return processDetail.choices.firstOrNull {
            it.choiceId == ApprovalOptions.NOTIFY.i.toString()
        } != null
    }

    /**
     * Does the same preparation as startNextStep but dispatches nothing. It reads the form values,
     * records the matching choice and hands the detail back.
     */
    fun <T> startAbortPageStep(
        choiceId: ApprovalOptions,
        callback: CompletionCallback<T>
    ) {
        try {
            val detailData = reviewApplyStep.processDetail
            if (detailData == null) {
                callback.failHandler(DetailErrorException("参数异常，审批详情参数异常"))
                return
            }
            // A null submit button code or an unbound page fails at !!; the catch below reports it
            // as a DetailErrorException.
            val submitAction = detailData.taskUiConfig.mobileui.submitbuttoncode
            val fetchedValue = prepareExceASubmitAction(page!!, submitAction!!).second
            var currentChoice: Choice? = null
            // When several choices share the id, the last one wins; when none match, the opinion
            // is built with a null choice.
            for (item in detailData.choices) {
                if (item.choiceId == "${choiceId.i}") {
                    currentChoice = item
                }
            }

            approvalOpinion = ApprovalOpinion("", currentChoice)
            bizValue = fetchedValue
            // The cast to T is unchecked, so the caller's T must accept a ProcessDetail.
            callback.successHandler(detailData as T)
        } catch (e: Exception) {
            // A blank exception message is replaced with the generic "提交失败" text before being
            // wrapped.
            val error = if (TextUtils.isEmpty(e.message)) {
                "提交失败"
            } else {
                e.message!!
            }
            callback.failHandler(DetailErrorException(error))
        }
    }


    /**
     * 流程示之后的下一步请求入口
     */
    fun <T> startNextStep(
        choiceId: ApprovalOptions,
        callback: CompletionCallback<T>,
        comments: String? = null
    ) {
        // Any exception thrown in the preparation or in a synchronous dispatch below is caught at
        // the end and reported once through failHandler.
        try {
            //静态检查
            val detailData = reviewApplyStep.processDetail
            if (detailData == null) {
                callback.failHandler(DetailErrorException("参数异常，审批详情参数异常"))
                return
            }
            val submitAction = detailData.taskUiConfig.mobileui.submitbuttoncode
            val fetchedValue = prepareExceASubmitAction(page!!, submitAction!!).second

            var currentChoice: Choice? = null
            for (item in detailData.choices) {
                if (item.choiceId == "${choiceId.i}") {
                    currentChoice = item
                }
            }

            // Recorded before the dispatch, so the later apply methods see this choice and these
            // form values even when the dispatch only returns the detail.
            this.approvalOpinion = ApprovalOpinion("", currentChoice)
            this.bizValue = fetchedValue

            // AGREE, REJECT and SUBMIT ask for a next-step prediction, so T must be PersonDescri.
            // ROLLBACK, CHANGE, COMMENT and SHARE just return the detail for the screen's next
            // step. Any option not listed leaves the callback uncalled.
            when (choiceId) {
                ApprovalOptions.AGREE,
                ApprovalOptions.REJECT,
                ApprovalOptions.SUBMIT -> {
                    predictApplyStep.predictNextStepInfo(
                        detailData,
                        this.bizValue!!,
                        this.approvalOpinion!!,
                        callback as CompletionCallback<PersonDescri>
                    )
                }

                ApprovalOptions.ROLLBACK -> {
                    callback.successHandler(detailData as T)
                }

                ApprovalOptions.ABORT -> {
                    // An abort needs a non-empty opinion; this fails with DetailBizException,
                    // although the opinion and form values above have already been replaced.
                    if(TextUtils.isEmpty(comments)){
                        callback.failHandler(DetailBizException("请填写审批意见！"))
                        return
                    }
                    // The inner catch forwards applyProcess's own exception unchanged, without the
                    // outer catch's DetailErrorException wrapping.
                    try {
                        applyProcess("", comments!!, "", callback as CompletionCallback<ApplyProcessInstance>)
                    }catch (e:Exception){
                        callback.failHandler(e)
                    }
                }

                ApprovalOptions.WITHDRAW_OLD, ApprovalOptions.WITHDRAW -> {
                    applyWithDrawProcess(
                        comments ?: "",
                        choiceId,
                        callback as CompletionCallback<ApplyProcessInstance>
                    )
                }
                ApprovalOptions.CHANGE -> {
                    callback.successHandler(detailData as T)
                }
                ApprovalOptions.COMMENT -> {
                    callback.successHandler(detailData as T)
                }
                ApprovalOptions.HASTEN -> {
                    applyHasten(callback as CompletionCallback<String>)
                }
                ApprovalOptions.SHARE -> {
                    callback.successHandler(detailData as T)
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            val error = if (TextUtils.isEmpty(e.message)) {
                "提交失败"
            } else {
                e.message!!
            }
            callback.failHandler(DetailErrorException(error))
        }
    }


    //流程流转入口
    private var approvalOpinion: ApprovalOpinion? = null
    /**
     * The form values fetched by the last startNextStep or startAbortPageStep call; every submit
     * method except rollbackChoicePersion refuses to run while it or approvalOpinion is null.
     */
    private var bizValue: FetchedValue? = null
    /**
     * One manager instance is passed to every step object and is used directly by getFallbackData
     * and rollbackOld, so release cancels a single shared object.
     */
    private val approvalManager = ApprovalManager()


    //预测步骤对象
    private var predictApplyStep = PredictApplyStep(approvalManager)

    //实际流转步骤对象
    var reviewApplyStep = ReviewApplyStep(approvalManager)
    /**
     * For ROLLBACK, applyProcess reads this object's rollbackKey and personDescri.
     */
    private var rollbackApplyStep = RollbackApplyStep(approvalManager)
    private var nextApplyStep = NextApplyStep(approvalManager)

    //下一步步骤人员选择步骤
    private var handlePersonStep = HandlePersonStep()

    /**
     * 流程审批提交
     */
    @Throws(Exception::class)
    fun applyProcess(
        nextStepMemberID: String,
        comments: String,
        notifyUsers: String,
        completionCallback: CompletionCallback<ApplyProcessInstance>
    ) {
        // Fills nodeKey and turn with empty strings and delegates to the full overload.
        this.applyProcess(
            nextStepMemberID,
            comments,
            "",
            "",
            notifyUsers,
            completionCallback
        )
    }

    /**
     * 流程审批提交
     */
    @Throws(Exception::class)
    fun applyProcess(
        nextStepMemberID: String,
        comments: String,
        nodeKey: String,
        turn: String?,
        notifyUsers: String,
        completionCallback: CompletionCallback<ApplyProcessInstance>
    ) {
        // Unlike the other submit methods, this one throws on missing state instead of calling the
        // callback, so callers must catch.
        val detailData = reviewApplyStep.processDetail
        val predictPersonDescri = predictApplyStep.personDescri
        var caller: PersonDescri? = null
        var preStepNodeKey = ""
        // Defaults to the predicted turn type; only REJECT and ROLLBACK may replace it with a
        // non-null turn argument.
        var turnType: String = predictPersonDescri?.turnType ?: ""

        if (this.approvalOpinion == null || this.bizValue == null || detailData == null) {
            throw DetailErrorException("参数异常")
        }
        // The comments are written into the shared opinion object, so a later submit that reuses
        // this opinion carries them too.
        approvalOpinion!!.comments = comments

        // Selects who is routed and from which node. AGREE, ADD and SUBMIT use the prediction.
        // REJECT prefers an explicit non-blank nodeKey: with "" it uses the predicted key, and
        // with "n2" it uses "n2". ROLLBACK uses the rollback step. Every other choice sends no
        // caller and an empty key.
        when (approvalOpinion!!.choiceId) {
            ApprovalOptions.AGREE.i,
            ApprovalOptions.ADD.i,
            ApprovalOptions.SUBMIT.i -> {
                caller = predictApplyStep.personDescri
                preStepNodeKey =
                    predictApplyStep.personDescri?.nodeKey ?: ""
            }
            ApprovalOptions.REJECT.i -> {
                caller = predictApplyStep.personDescri
                preStepNodeKey = nodeKey.ifBlank {
                    predictApplyStep.personDescri?.nodeKey ?: ""
                }
                turnType = turn ?: turnType
            }
            ApprovalOptions.ROLLBACK.i -> {
                preStepNodeKey = rollbackApplyStep.rollbackKey ?: ""
                caller = rollbackApplyStep.personDescri
                turnType = turn ?: turnType
            }
            ApprovalOptions.ABORT.i -> {
                caller = null
                preStepNodeKey = ""
            }
            else -> {
                caller = null
                preStepNodeKey = ""
            }
        }

        nextApplyStep.applyProcess(
            this.approvalOpinion!!.choice,
            detailData,
            this.bizValue!!,
            caller,
            nextStepMemberID,
            this.approvalOpinion!!,
            preStepNodeKey,
            turnType,
            notifyUsers,
            completionCallback
        )

    }


    /**
     * 流程收回
     */
    private fun applyWithDrawProcess(
        comments: String,
        optionsId: ApprovalOptions,
        completionCallback: CompletionCallback<ApplyProcessInstance>
    ) {
        val detailData = reviewApplyStep.processDetail
        if (this.approvalOpinion == null || this.bizValue == null || detailData == null) {
            completionCallback.failHandler(DetailErrorException("参数异常"))
            return
        }

        //仅"收回"需要带上对应的选项
        var choice: Choice? = null
        // Only WITHDRAW attaches its listed choice; WITHDRAW_OLD sends null, and getOrNull avoids
        // throwing when no choice matches.
        if (optionsId == ApprovalOptions.WITHDRAW) {
            choice = detailData.choices?.filter {
                it.choiceId == ApprovalOptions.WITHDRAW.i.toString()
            }?.getOrNull(0)
        }
        nextApplyStep.applyWithDrawProcess(
            detailData,
            this.bizValue!!,
            comments,
            choice,
            completionCallback
        )

    }


    /**
     * Requires an earlier startNextStep call, so the opinion and form values are set, and a listed
     * COMMENT choice; the first matching choice is the one sent.
     */
    fun applyWithComment(comments: String, callback: CompletionCallback<ApplyProcessInstance>) {
        val detailData = reviewApplyStep.processDetail
        val currentChoice =
            detailData?.choices?.filter {
                it.choiceId == "${ApprovalOptions.COMMENT.i}"
            }
        if (this.approvalOpinion == null || this.bizValue == null
            || detailData == null || currentChoice.isNullOrEmpty()
        ) {
            callback.failHandler(DetailErrorException("参数异常"))
            return
        }

        nextApplyStep.applyWithCommunicate(
            currentChoice[0],
            detailData,
            this.bizValue!!,
            comments,
            callback
        )
    }

    /**
     * 流程催办
     */
    private fun applyHasten(completionCallback: CompletionCallback<String>) {
        // Reached from startNextStep's HASTEN branch after the opinion and form values have just
        // been recorded, so the check normally passes.
        val detailData = reviewApplyStep.processDetail
        if (this.approvalOpinion == null || this.bizValue == null || detailData == null) {
            completionCallback.failHandler(DetailErrorException("参数异常"))
            return
        }

        reviewApplyStep.applyHastenProcess(
            detailData,
            this.bizValue!!,
            completionCallback
        )
    }

    /**
     * 流程分享
     */
    fun applyShare(users:String,completionCallback: CompletionCallback<String>) {
        // The users string is passed through unchanged; getSelectionsForShareAndCopy produces it
        // in JSON form.
        val detailData = reviewApplyStep.processDetail
        if (this.approvalOpinion == null || this.bizValue == null || detailData == null) {
            completionCallback.failHandler(DetailErrorException("参数异常"))
            return
        }

        reviewApplyStep.applyShareProcess(
            detailData,
            users,
            this.bizValue!!,
            completionCallback
        )
    }


    /**
     * 权限加签时加签群发是否可用
     */
    fun permissionAdded(): Boolean {
        // True when any listed choice carries the COMMUNICATE id.
        val currentChoice =
            processDetail.choices?.filter {
                it.choiceId == "${ApprovalOptions.COMMUNICATE.i}"
            }
        if (currentChoice.isNullOrEmpty()) {
            return false
        }
        return true
    }

    /**
     * 功能权限【加签沟通】
     */
    fun applyWithCommentAdded(nextStepMemberID: String, callback: CompletionCallback<ApplyProcessInstance>) {
        // Works like applyWithComment but with the COMMUNICATE choice, and it also forwards the
        // selected member ids.
        val detailData = reviewApplyStep.processDetail
        val currentChoice =
            detailData?.choices?.filter {
                it.choiceId == "${ApprovalOptions.COMMUNICATE.i}"
            }
        if (this.approvalOpinion == null || this.bizValue == null
            || detailData == null || currentChoice.isNullOrEmpty()
        ) {
            callback.failHandler(DetailErrorException("参数异常"))
            return
        }

        nextApplyStep.applyWithCommAdded(
            currentChoice[0],
            detailData,
            this.bizValue!!,
            callback,
            nextStepMemberID
        )
    }

    fun handlePerson(personDescri: PersonDescri): Pair<NewPersonHandler, String> {
        return handlePersonStep.handlePersonSelect(personDescri)
    }

    fun rollbackChoicePersion(
        rollbackNodeKey: String ,
        completioncCallback: CompletionCallback<PersonDescri>
    ) {
        // Needs only the detail held by reviewApplyStep, not a recorded opinion or form values.
        val detailData = reviewApplyStep.processDetail
        if (detailData == null) {
            completioncCallback.failHandler(DetailErrorException("参数异常"))
            return
        }
        rollbackApplyStep.getRollbackNodeDetail(
            detailData,
            rollbackNodeKey,
            completioncCallback
        )
    }


    /**
     * 流程退回获取步骤
     */
    fun getFallbackData(callback: CompletionCallback<Array<RollbackNode>>) {
        // Uses taskKey and processInstanceId from initDetailData; rollbackOld makes the same
        // request.
        approvalManager.getFallackNodeList(taskKey, processInstanceId, callback)
    }

    /**
     * True when any listed choice carries the ADD id.
     */
    fun getNeedAdd(): Boolean {
        return processDetail.choices.find {
            it.choiceId == ApprovalOptions.ADD.i.toString()
        } != null
    }


    fun getRollbackNodeList(): List<Triple<Int, String, String>> {
        // Reads the cached PersonDescri, not the prediction, and pairs its comma lists by
        // position. Example: nodeKey "a,b" with nodeName "A,B" gives (id1,"a","A") and
        // (id2,"b","B"). nodeName needs at least as many entries as nodeKey, or the index throws.
        return ApprovalCache.personDescri?.let {
            val nodeList = it.nodeName.split(",")
            it.nodeKey.split(",").mapIndexed { index, nodeKey ->
                Triple<Int, String, String>(
                    View.generateViewId(),
                    nodeKey,
                    nodeList[index])
            }

        }?:listOf()
    }

    /**
     * 获取针对可退回节点点人员列表
     */

    fun getNodeRollbackPersonList(key:String,nodeSize:Int): List<Person>?{
        // With several nodes, persons are narrowed to the comma-separated ids in backMembers[key].
        // Example: {"a":"m1,m3"} keeps m1 and m3. The result is null when key has no entry. With
        // one node, every cached person is returned.
        return if (nodeSize>1){
            val pairKeyMemberId =ApprovalCache.personDescri?.backMembers?.get(key)?.split(",")
            return pairKeyMemberId?.let {memberIds ->
                ApprovalCache.personDescri?.persons?.filter {
                    memberIds.contains(it.memberId)
                }
            }
        }else{
            ApprovalCache.personDescri?.persons
        }
    }

    /**
     * 获取可回退节点列表
     */
    fun rollbackOld(callback: CompletionCallback<Array<RollbackNode>>) {
        approvalManager.getFallackNodeList(taskKey, processInstanceId, callback)
    }


    /**
     * Each node is switched back to unchecked, overriding the checked default that
     * mapPersonDescToNode sets.
     */
    fun convertPersonListToNodes(listData:List<Person>):List<Node>{
        return ArrayList<Node>().apply {
            listData.forEach {
                val node = mapPersonDescToNode(it)
                node.isChecked = false
                add(node)
            }
        }
    }

    /**
     * Null org and post parts become empty. Example: orgName "Sales" with a null postName gives
     * the value "Sales " and a trailing space.
     */
    fun mapPersonDescToNode(it: Person): Node {
        return Node().run {
            keyValue = it.memberId
            textValue = it.memberName
            extraProperties = ArrayList<ExtraProperty>().apply {
                add(ExtraProperty().run {
                    name = it.orgId ?: ""
                    title = ""
                    value = "${it.orgName ?: ""} ${it.postName ?: ""}"
                    this
                })
            }
            isChecked = true//默认为选中状态
            this
        }
    }

    /**
     * 获取需要传递给后台的人员字符串
     * @param selection 对象选择器中的选择结果
     * @param originData 根据最原始人员列表界面获取到的数据的转换
     */
    fun getSelectionsForShareAndCopy(selection:List<Node>,originData:MemberTree?):String{
        // Keeps the tree members whose id is among the selected keys, in tree order, and
        // serializes them as a JSON array of id, name and pname. The result is "" when the tree or
        // its member list is null.
        val idList = selection.map {
            it.keyValue
        }
        return originData?.afMembertree?.filter {
            idList.contains(it?.afMemberid)
        }?.map {
            mapOf("id" to it?.afMemberid,
                "name" to it?.afMembername,
                "pname" to it?.afPostname)
        }?.let {
            Gson().toJson(it)
        }?:""
    }
}
