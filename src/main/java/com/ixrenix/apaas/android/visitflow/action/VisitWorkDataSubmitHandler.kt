/*
 * Handles a visit-flow form submit action. It validates the form's getter fields, collects their
 * values and stamps visit-wide identifiers into them, then hands them to BizModelActor for
 * submission. Shared visit state lives in VisitWorkNavigation (visitCustomerStatusId,
 * enterDayMultiTimestamp, the step models), and this handler both reads and sets it before the
 * request goes out. The submit is asynchronous: exceHandler returns an AsyncActionResult at once,
 * and a later success or fail callback completes it. On success the callback writes results back
 * through the setters, clears the page cache, saves a visit record and navigates. Tracing goes
 * through spanProbe at each stage, and the probe helpers swallow their own exceptions.
 */
package com.ixrenix.apaas.android.visitflow.action

import android.app.Activity
import com.ixrenix.apaas.android.visitflow.StepSubmitParam
import com.ixrenix.apaas.android.visitflow.VisitFormPage
import com.ixrenix.apaas.android.visitflow.VisitWorkConst
import com.ixrenix.apaas.android.visitflow.VisitWorkNavigation
import com.ixrenix.apaas.android.visitflow.bean.VisitWorkDataSubmitBean
import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.ValueUpdater
import com.ixrenix.apaas.engine.bizuiengine.ValueValidator
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.catchcheat.DIStoreChase
import com.ixrenix.apaas.engine.bizuiengine.exception.ConstrainException
import com.ixrenix.apaas.engine.bizuiengine.firststroreinfo.VisitStoreInfoProbe
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.modelactor.BizModelActor
import com.ixrenix.apaas.engine.bizuiengine.modelactor.SubmitMethod
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.pagetrace.actionprobe.VisitWorkDataSubmitProbe
import com.ixrenix.apaas.engine.form.handler.RequestResultTipHandler
import com.ixrenix.apaas.engine.persistence.ServiceID
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.widget.ActivityNavigation
import com.ixrenix.apaas.widget.showError
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll

/**
 * Action handler for VisitWorkDataSubmitBean actions. The action bean passed in must be of that
 * type, because the cast on entry sits outside the try and would throw to the caller.
 */
class VisitWorkDataSubmitHandler : ActionHandler() {
    private var detailProbe: VisitWorkDataSubmitProbe? = null
    /**
     * Runs synchronously up to the submit request. Any exception before the callback is
     * registered, including a ConstrainException from validate, is caught below and becomes an
     * ERROR result with an error tip. After execBizSubmit2 is called, the returned
     * AsyncActionResult is completed through nofityResult: true on success (also after
     * navigation), false on failure.
     */
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        val dsAb = actionBean as VisitWorkDataSubmitBean
        // Created before the try so that both callbacks can complete it. It is returned only when
        // no exception escapes the synchronous part.
        val asyncActionResult = AsyncActionResult()
        try {
            // 校验数据
            validate(formPage, eventContext, dsAb)

            // 上传数据
            // 1. 根据提交字段，收集当前form层的字段值
            var inputParams = getInputParams(formPage, eventContext, dsAb)
            // May fall back to VisitWorkNavigation.unbelievableVisitWorkStep and may be null. When
            // it is null, no status id, timestamp or step settings are applied.
            val visitstep = getCurrentVisitWorkStep(formPage)
            var settingParams = emptyMap<String, Any>()
            if (visitstep != null) {
                // visitCustomerStatusId 为空时，从签到步骤记录或签到数据中获取，都没有则生成新的
                if (VisitWorkNavigation.visitCustomerStatusId.isEmpty()) {
                    // For a non-start step the id comes from the start step's work record: the
                    // first model marked as start node, or else the first model overall.
                    // visitWorkStepModels must be non-null here, and first() throws on an empty
                    // list.
                    if (!visitstep.isStartNode()) {
                        val startStep = VisitWorkNavigation.visitWorkStepModels!!.firstOrNull {
                            it.isStartNode()
                        } ?: VisitWorkNavigation.visitWorkStepModels!!.first()
                        VisitWorkNavigation.visitCustomerStatusId =
                            startStep.workRecord?.visitcustomerstatusid ?: ServiceID.getID()
                    } else {
                        // `as String?` throws on a non-String value; null or a missing page falls
                        // back to ServiceID.getID().
                        VisitWorkNavigation.visitCustomerStatusId =
                            inputParams.bizData["kx_kq_storeinandout"].let {
                                it as? Map<*, *>
                            }?.let {
                                it["customerstatusid"]
                            } as String? ?: ServiceID.getID()
                    }
                }
                // enterDayMultiTimestamp 大于0时，给bizData中所有含customerstatusid的页面写入当前customerstatusid
                if (VisitWorkNavigation.enterDayMultiTimestamp > 0) {
                    // Works on a copy so each page entry can be replaced; appendBizData then
                    // merges the copy back into inputParams. Only entries that already contain
                    // customerstatusid are rewritten, and all others pass through unchanged.
                    val newBizData = inputParams.bizData.toMutableMap()
                    for (pageCode in newBizData.keys) {
                        val fieldsMap = newBizData[pageCode]
                        // A page value may be a single field map or a list of row maps. Both
                        // shapes are handled, and any other value is left as it is.
                        if (fieldsMap is Map<*, *>) {
                            if (fieldsMap.containsKey("customerstatusid")) {
                                newBizData[pageCode] =
                                    (fieldsMap as Map<String, Any>).toMutableMap()
                                        .apply {
                                            put(
                                                "customerstatusid",
                                                VisitWorkNavigation.visitCustomerStatusId
                                            )
                                        }
                            }
                        } else if (fieldsMap is List<*>) {
                            // Matching rows are replaced by index in a copied list, so the
                            // original row maps are not mutated.
                            newBizData[pageCode] = fieldsMap.toMutableList().apply {
                                this.forEachIndexed { index, field ->
                                    if (field is Map<*, *>) {
                                        if (field.containsKey("customerstatusid")) {
                                            this[index] =
                                                (field as Map<String, Any>).toMutableMap()
                                                    .apply {
                                                        put(
                                                            "customerstatusid",
                                                            VisitWorkNavigation.visitCustomerStatusId
                                                        )
                                                    }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    inputParams.appendBizData(newBizData)

                    // 签到开始时，保存签到时间戳，向下取整到秒
                    if (visitstep.isStartNode()) {
                        // Reads the sign-in time from the rewritten data. When it is absent or
                        // null, the current trusted time string is used. Either value must parse
                        // as a Long; otherwise toLong throws and the whole submit ends in the
                        // catch below.
                        val signinTime = newBizData["kx_kq_storeinandout"].let {
                            it as? Map<*, *>
                        }?.let {
                            it["signintime"]
                        } as String? ?: TrueTimeService.getTrueTime()
                        // Integer division drops the millisecond part: 12345 / 1000 * 1000 =
                        // 12000.
                        VisitWorkNavigation.enterDayMultiTimestamp =
                            signinTime.toLong() / 1000 * 1000
                    }
                }

                // Computed only when a step exists; otherwise the empty map is appended.
                settingParams = StepSubmitParam.paramFrom(visitstep) ?: emptyMap()
            }
            // 附加参数
            inputParams.appendBizData(settingParams)

            // 记录埋点
            // 1. 记录表单提交内容
            recordRequest(formPage, actionBean, inputParams)
            // 4. DiStore流程监控
            recordDIStoreChase(formPage, actionBean, inputParams)
            // 5. 提交数据
            val submitMethod = SubmitMethod(dsAb.queue, dsAb.mode)
            // The page title and the action's desc, joined by a single space.
            val requestDesc = "${formPage.title} ${dsAb.desc}"
            var showHint = false
            // An empty isShowHint counts the same as "1", so the progress dialog is shown by
            // default. showHint tells both callbacks whether they must close it.
            if (dsAb.isShowHint.isEmpty() || dsAb.isShowHint == "1") {
                showHint = true
                val message =
                    if (dsAb.processHint.isNotEmpty()) dsAb.processHint else "正在提交数据，请稍候..."
                ProgressDialog.Continue.open(activity, message)
            }

            recordRequest(formPage, dsAb, inputParams)

            var submitTime = ""
            // Pages whose title contains 签到 also send a store-info probe and take signintime as
            // the fallback submit time. Titles containing 签退 take signouttime. Both checks run in
            // order, so a title containing both ends up with signouttime.
            if (formPage.pageBean.title?.contains("签到") == true) {
                recordVisitStoreInfo(formPage, getCurrentVisitWorkStep(formPage), inputParams)
                submitTime = inputParams.bizData["kx_kq_storeinandout"].let {
                    it as? Map<*, *>
                }?.let {
                    it["signintime"]
                } as String? ?: ""
            }
            if (formPage.pageBean.title?.contains("签退") == true) {
                submitTime = inputParams.bizData["kx_kq_storeinandout"].let {
                    it as? Map<*, *>
                }?.let {
                    it["signouttime"]
                } as String? ?: ""
            }

            // spanProbe?.nextSpan() hands the request its own span. The callback object below
            // receives either the result map or the exception once the submit finishes.
            BizModelActor(formPage.taskRequest, formPage.formID, spanProbe?.nextSpan())
                .execBizSubmit2(dsAb.logicCode, requestDesc, submitMethod, inputParams, object : CompletionCallback<Map<String, Any>> {
                    override fun successHandler(result: Map<String, Any>) {
                        // Steps in this callback run in this order: trace the result, close the
                        // dialog, write outputs, clean the cache, show the tip, refresh step
                        // status, save the visit record, then navigate.
                        recordResponse(formPage, result, null)

                        if (showHint) {
                            ProgressDialog.Continue.close()
                        }

                        // 回写数据
                        setOutputData(formPage, eventContext, actionBean as VisitWorkDataSubmitBean, result)

                        // 根据缓存配置和事件类型判断是否需要清除当前缓存
                        if (formPage.cacheOperation.cacheSetting.submitEvents.isNotEmpty()) {
                            // When submitEvents is configured, the cache is cleaned only if the
                            // triggering event's code is listed. When none are configured, it is
                            // always cleaned.
                            if (formPage.cacheOperation.cacheSetting.submitEvents.contains(eventContext.eventBean?.code)) {
                                formPage.cacheOperation.execCleanPageCacheImmediate()
                            }
                        } else {
                            formPage.cacheOperation.execCleanPageCacheImmediate()
                        }

                        // 使用自定义的通用数据渲染展示
                        RequestResultTipHandler.showTip(activity, result)
                        // The trace map is the page's group info plus traceid and spanid (empty
                        // strings when there is no span). If group info is missing, an empty map
                        // is sent instead.
                        VisitWorkNavigation.refreshStepStatus(mutableMapOf(
                            "trace" to (formPage.pageProbeManager.groupInfo?.toMap(true)?.toMutableMap()?.apply {
                                this.putAll(mutableMapOf(
                                    "traceid" to (spanProbe?.traceId ?: ""),
                                    "spanid" to (spanProbe?.spanId ?: ""),
                                ))
                            } ?: mapOf<String, Any>()),
                        ))
                        //记录拜访日志
                        val currentVisitWorkStep = getCurrentVisitWorkStep(formPage)
                        // The step is looked up again here. The visit record and navigation run
                        // only when it is found.
                        if (currentVisitWorkStep != null) {
                            // 拜访记录
                            if (SpuCoreControll.checkPermission(
                                    SpuCoreControll.VISIT_MODULE_KEY
                                )
                            ) {
                                // Builds the visit record from every page in bizData, scanning
                                // each row for list pages and the map itself for map pages.
                                // customerstatusid, workrecordid and workid are copied as they
                                // are, visitactualid becomes actualvisitid, and visittime becomes
                                // submittertime. Later pages and rows overwrite earlier ones that
                                // share a key.
                                val visitContent = mutableMapOf<String, Any?>()
                                inputParams.bizData.values.forEach {
                                    // Only ArrayList values and HashMap values (LinkedHashMap
                                    // included, as a subclass) are read; values of other types are
                                    // skipped.
                                    if (it is ArrayList<*>) {
                                        val valueArr = it as MutableList<MutableMap<String, Any?>>
                                        valueArr.forEach { v ->
                                            for (key in v.keys) {
                                                when (key) {
                                                    "customerstatusid", "workrecordid", "workid" -> {
                                                        visitContent[key] = v[key]
                                                    }

                                                    "visitactualid" -> {
                                                        visitContent["actualvisitid"] = v[key]
                                                    }

                                                    "visittime" -> {
                                                        visitContent["submittertime"] = v[key]
                                                    }
                                                }
                                            }
                                        }
                                    } else if (it is HashMap<*, *>) {
                                        val valueHashMap = it as HashMap<String, Any?>
                                        for (key in valueHashMap.keys) {
                                            when (key) {
                                                "customerstatusid", "workrecordid", "workid" -> {
                                                    visitContent[key] = valueHashMap[key]
                                                }

                                                "visitactualid" -> {
                                                    visitContent["actualvisitid"] = valueHashMap[key]
                                                }

                                                "visittime" -> {
                                                    visitContent["submittertime"] = valueHashMap[key]
                                                }
                                            }
                                        }
                                    }
                                }
                                visitContent["visitcontent"] =
                                    currentVisitWorkStep.stepName ?: ""
                                visitContent["stepid"] = currentVisitWorkStep.stepID ?: ""
                                visitContent["casecode"] =
                                    currentVisitWorkStep.caseCode ?: ""
                                // The settings come from visitstep, the step resolved before the
                                // submit, not from currentVisitWorkStep. Each setting becomes a
                                // map whose key holds the key's value and whose value holds the
                                // setting value.
                                if (!visitstep!!.settings.isNullOrEmpty()) {
                                    val vwsettingList = mutableListOf<MutableMap<String, Any?>>()
                                    visitstep!!.settings.map {
                                        val hash = mutableMapOf<String, Any?>()
                                        hash["key"] = it.key.value
                                        hash["value"] = it.value
                                        vwsettingList.add(hash)
                                    }
                                    visitContent["settings"] = vwsettingList
                                }
                                // The 签到/签退 time is used only when no visittime was found in
                                // bizData, and it may be an empty string.
                                if (!visitContent.containsKey("submittertime")) {
                                    visitContent["submittertime"] = submitTime
                                }
                                // Passes the same queue flag that the form submit used.
                                VisitWorkNavigation.saveVisitWorkRecord(
                                    visitContent, submitMethod.isQueue, "", "${formPage.title}-${dsAb.desc}",
                                )
                            }

                            // 跳转
                            if (formPage.pageBean.type == VisitWorkConst.submitFormPageType) {
                                // 通过settings 中的 isReturnList 选择该表单提交成功后是否跳转到拜访列表
                                val backToVisitList = if (visitstep != null) {
                                    // A missing step or a missing ISRETURNLIST setting yields "",
                                    // which keeps the normal step navigation.
                                    visitstep.settings?.firstOrNull {
                                        it.key == VisitWorkStepModel.Setting.KeyType.ISRETURNLIST
                                    }?.value ?: ""
                                } else ""

                                // Returning to the list completes the action and skips all
                                // nextStep handling. With the visit module permission, activities
                                // are finished back to VisitStepFormActivity; without it, form
                                // pages are closed back to the visit list page type.
                                if (backToVisitList == "1") {
                                    // 判断当前是否打开了拜访工具
                                    if (SpuCoreControll.checkPermission(SpuCoreControll.VISIT_MODULE_KEY)) {
                                        ActivityNavigation.finishToActivity("VisitStepFormActivity")
                                    } else {
                                        FormPageNavigation.finishToPageByPageType(VisitWorkConst.visitListPageType)
                                    }
                                    asyncActionResult.nofityResult(true)
                                    return
                                }
                                // 判断跳转模式
                                // 1 获取表单页面的条件
                                var extendProps = mutableMapOf<String, String>()
                                if (checkCondition(formPage.uiFlyCodePage, dsAb.nextStep.condition)) {
                                    extendProps["type"] = dsAb.nextStep.type
                                    extendProps["pageCode"] = dsAb.nextStep.pageCode
                                    extendProps["pageCount"] = dsAb.nextStep.pageCount

                                    // For type link, the first link wins whose own condition holds
                                    // and whose flowname equals the current work name. If none
                                    // matches, or the step is null, control falls through to the
                                    // return check and then to gotoNextStep.
                                    if ("link" == dsAb.nextStep.type) {
                                        val linkbean = dsAb.nextStep.links.firstOrNull {
                                            checkCondition(
                                                formPage.uiFlyCodePage,
                                                it.condition
                                            ) &&
                                                    it.flowname == VisitWorkNavigation.visitWorkModel?.workName
                                        }
                                        if (linkbean != null && visitstep != null) {
                                            VisitWorkNavigation.goLinkNextStep(
                                                activity,
                                                visitstep,
                                                linkbean,
                                                extendProps
                                            )
                                            asyncActionResult.nofityResult(true)
                                            return
                                        }
                                    }
                                    // A return jump is skipped when laststepeffect is true, and
                                    // control then falls through to gotoNextStep.
                                    if ("return" == dsAb.nextStep.type && checkCondition(
                                            formPage.uiFlyCodePage,
                                            dsAb.nextStep.condition
                                        ) &&
                                        !dsAb.nextStep.laststepeffect
                                    ) {
                                        // Without a step, only a log entry is written before
                                        // returning.
                                        if (visitstep != null) {
                                            VisitWorkNavigation.goReturnStep(
                                                activity,
                                                visitstep,
                                                extendProps
                                            )
                                            asyncActionResult.nofityResult(true)
                                        } else {
                                            spanProbe?.addLog("当前步骤信息为空")
                                        }
                                        return
                                    }
                                }
                                // Default path: move to the next step, with empty extendProps when
                                // the condition failed.
                                if (visitstep != null) {
                                    VisitWorkNavigation.gotoNextStep(
                                        activity,
                                        visitstep,
                                        extendProps
                                    )
                                } else {
                                    spanProbe?.addLog("当前步骤信息为空")
                                }
                            } else {
                                spanProbe?.addLog("无法转跳,表单类型不为${VisitWorkConst.submitFormPageType}")
                            }
                        }
                        // Reached for non-submit pages, when no current step is found, and after
                        // gotoNextStep. In each of these cases the action completes as success.
                        asyncActionResult.nofityResult(true)
                    }

                    // Traces the exception, closes the dialog if it was opened, and shows a
                    // failure hint before the action completes as false.
                    override fun failHandler(e: Exception) {
                        recordResponse(formPage, null, e)
                        if (showHint) {
                            ProgressDialog.Continue.close()
                        }
                        //异常弹窗提示
                        showFailHint(activity, formPage, actionBean, e)
                        asyncActionResult.nofityResult(false)
                    }
                })
        } catch (e: Exception) {
            spanProbe?.printStackTraceAndLog(e)

            // 校验错误提示第一条错误信息
            if (e is ConstrainException) {
                val tip = e.errorMessage.firstOrNull() ?: "校验错误"
                activity.showError(tip)
            } else {
                showFailHint(activity, formPage, actionBean, e)
            }
            // Synchronous failures return an ERROR result, so the AsyncActionResult is not
            // returned in that case.
            return ActionResult(ActionResult.Type.ERROR)
        }
        return asyncActionResult
    }

    /**
     * Fetches values for the action's getters while holding read access to the page's data
     * view-models. Each getter is paired with the event context as a GetterMixture, and the
     * fetched result is appended to a new FetchedValue.
     */
    private fun getInputParams(
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: VisitWorkDataSubmitBean
    ): FetchedValue {
        val fetchedValue = FetchedValue()

        formPage.dataVMSet.readVM { dataVMs ->
            val getter = actionBean.getter
            val getterMixtures =
                getter.map { GetterMixture(eventContext, it) }
            val result = ValueFetcher.fetchGettersValue(
                formPage.uiFlyCodePage,
                dataVMs,
                getterMixtures
            )
            fetchedValue.appendFetchedValue(result)
        }
        return fetchedValue
    }

    /**
     * Writes the submit result back into the page's data view-models under write access, using the
     * action's setters paired with the event context. It is called only from the success callback.
     */
    private fun setOutputData(
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: VisitWorkDataSubmitBean,
        data: Map<String, Any>
    ) {
        formPage.dataVMSet.writeVM { dataVMs ->
            val setter = actionBean.setter
            val setterMixtures =
                setter.map { SetterMixture(eventContext, it) }
            ValueUpdater.updateSettersValue(
                formPage.formID,
                dataVMs,
                setterMixtures,
                data
            )
        }
    }

    /**
     * Validates the same getter list that getInputParams later reads. An exception thrown here,
     * such as ConstrainException, stops exceHandler before anything is collected or submitted.
     */
    private fun validate(
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: VisitWorkDataSubmitBean
    ) {
        formPage.dataVMSet.readVM { dataVMs ->
            val validator = actionBean.getter
            val validatorMixtures =
                validator.map { GetterMixture(eventContext, it) }
            ValueValidator.validateGettersValue(
                formPage.formID,
                dataVMs,
                validatorMixtures
            )
        }
    }

    /**
     * Sends the action's raw definition and the collected values to DIStoreChase. Exceptions are
     * printed and swallowed, so this step cannot abort the submit.
     */
    private fun recordDIStoreChase(
        formPage: FormPage2,
        actionBean: VisitWorkDataSubmitBean,
        fetchedValue: FetchedValue
    ) {
        try {
            val rawValue = actionBean.rawValue
            DIStoreChase.submit(formPage, rawValue, fetchedValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a store-info probe from the page's group id, code and title (empty strings when
     * absent) and from the step, work name, store info and bizData, then sends it asynchronously.
     * It is called only for 签到 pages, and its errors are printed and swallowed.
     */
    private fun recordVisitStoreInfo(
        formPage: FormPage2?,
        visitstep: VisitWorkStepModel?,
        fetchedValue: FetchedValue?,
    ) {
        try {
            val visitStoreInfo =
                VisitStoreInfoProbe(
                    formPage?.pageProbeManager?.groupId ?: "",
                    formPage?.pageBean?.code ?: "",
                    formPage?.pageBean?.title ?: "",
                )

            visitStoreInfo.setProperties(
                visitstep?.workID,
                visitstep?.stepID,
                visitstep?.stepName,
                VisitWorkNavigation.visitWorkModel?.workName,
                VisitWorkNavigation.storeInfo,
                fetchedValue?.bizData
            )
            FlyEye.sendProbeAsync { visitStoreInfo }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Attaches the collected bizdata and the file info, each file converted with toMap, to the
     * current span as attributes.
     */
    private fun recordRequest(
        formPage: FormPage2,
        actionBean: VisitWorkDataSubmitBean,
        fetchedValue: FetchedValue
    ) {
        try {
            spanProbe?.setAttribute(
                mapOf(
                    "bizdata" to fetchedValue.bizData,
                    "fileinfo" to fetchedValue.fileInfo.map { it.toMap() }
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Records the result, or an empty map when there is none, and the exception when one is given.
     * Both callbacks use it.
     */
    private fun recordResponse(
        formPage: FormPage2,
        result: Map<String, Any>?,
        expection: Exception?
    ) {
        try {
            spanProbe?.setAttribute("result", result ?: mapOf<String,Any>())
            expection?.let {
                spanProbe?.recordException(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resolves the current step in priority order: the VisitFormPage's own step, then a map stored
     * under VisitWorkConst.visitWorkStep in navigationParams, then
     * VisitWorkNavigation.unbelievableVisitWorkStep. Only the last case logs an event, and it can
     * still return null.
     */
    private fun getCurrentVisitWorkStep(formPage: FormPage2): VisitWorkStepModel? {
        val cft = formPage as? VisitFormPage
        if (cft?.visitWorkStep != null) {
            return cft.visitWorkStep
        }

        if (formPage.navigationParams != null) {
            val cftParam = formPage.navigationParams!![VisitWorkConst.visitWorkStep]

            if (cftParam != null && cftParam is Map<*, *>) {
                // A navigation parameter builds a fresh model on each call, so changes made to a
                // returned model are not kept between calls.
                return VisitWorkStepModel(cftParam as Map<String, String>)
            }
        }

        val unbelieveStep = VisitWorkNavigation.unbelievableVisitWorkStep

        spanProbe?.addEvent(
            "log", mutableMapOf(
                "tip" to "使用不可信步骤信息",
                "vws" to (unbelieveStep?.raw ?: mapOf<String, Any>())
            )
        )

        return unbelieveStep
    }
}
