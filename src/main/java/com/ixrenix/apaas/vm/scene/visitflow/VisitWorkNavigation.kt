/*
 * Holds the shared state of one store visit flow: the store info, the visit work, its ordered
 * steps loaded from the offline tables, and the step that is open. prepareNewSteps must run first.
 * It clears old state, loads today's active steps that pass the store's rules, and then attaches
 * today's work records to each step. enterStep records the open step and its parameters, and
 * currentStepSubmitParam builds the submission map from that step. gotoNextStep uses the attached
 * records to skip finished steps, then either leaves the flow by closing pages or opens the next
 * step's edit page.
 */
package com.ixrenix.apaas.vm.scene.visitflow

import android.app.Activity
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.vm.scene.visitflow.model.VisitWorkModel
import com.ixrenix.apaas.vm.scene.visitflow.model.VisitWorkStepModel
import com.ixrenix.apaas.vm.scene.visitflow.model.WorkRecordModel
import java.util.Calendar

object VisitWorkNavigation {

    /**
     * current and param describe the open step; enterStep sets them together and
     * disposeCurrentSteps clears them together.
     */
    var current: VisitWorkStepModel? = null
        private set
    var param: Map<String, Any>? = null
        private set

    var storeInfo: Map<String, String>? = null
        private set

    var visitWorkModel: VisitWorkModel? = null
        private set

    /**
     * Ordered by numeric seq; null until steps are loaded, or when the step query throws.
     */
    var visitWorkStepModels: Array<VisitWorkStepModel>? = null
        private set

    fun prepareNewSteps(storeInfo: Map<String, String>, visitWorkModel: VisitWorkModel) {
        // Clearing first means no steps, records or open step from an earlier store survive if
        // loading returns early.
        disposeSteps()
        this.storeInfo = storeInfo
        this.visitWorkModel = visitWorkModel
        initVisitWorkSteps()
        refreshVisitWorkStepsRecord()
    }

    fun disposeSteps() {
        visitWorkStepModels = null
        storeInfo = null
        visitWorkModel = null
        param = null
        current = null
        disposeCurrentSteps()
    }

    fun disposeCurrentSteps() {
        current = null
        param = null
    }

    private fun initVisitWorkSteps() {
        // Leaves the steps null unless prepareNewSteps has supplied both store and work.
        val storeInfo = this.storeInfo ?: return
        val visitWorkModel = this.visitWorkModel ?: return
        // start of today
        val now = Calendar.getInstance()
        now.timeInMillis = TrueTimeService.getTime()
        now.set(Calendar.HOUR_OF_DAY, 0)
        now.set(Calendar.MINUTE, 0)
        now.set(Calendar.SECOND, 0)
        now.set(Calendar.MILLISECOND, 0)
        val todayZeroTime = now.timeInMillis
        // Keeps steps with status '1' whose window covers today's midnight, with an empty start or
        // end time counting as open. For example, starttime <= midnight with endtime '' matches.
        // Casting seq to int makes "10" sort after "2".
        val sql =
            "select * from pl_visitworkstep where workid = ${sqlLiteral(visitWorkModel.workID)} and status = '1' and ((starttime = '' and endtime = '') or (starttime <= $todayZeroTime and endtime = '') or (starttime = '' and endtime >= $todayZeroTime) or (starttime <= $todayZeroTime and endtime >= $todayZeroTime)) order by cast(seq as int)"
        // A failed query is printed and yields null steps rather than an exception.
        val stepModels = try {
            OfflineData.execSelectSQL(sql)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }?.map {
            VisitWorkStepModel(it)
        }?.filter {
            // Steps whose rules the store info fails are dropped, so every later index refers only
            // to applicable steps.
            VisitWorkRule.caleRule(storeInfo, it.rules)
        }?.toTypedArray()
        this.visitWorkStepModels = stepModels
    }

    private fun refreshVisitWorkStepsRecord() {
        val storeInfo = this.storeInfo ?: return
        val accountInfo = UserInfo.accountInfo ?: return
        val visitWorkModel = this.visitWorkModel ?: return
        val stepModels = this.visitWorkStepModels
        // With no steps there is nothing to match, and no record is touched.
        if (stepModels == null || stepModels.isEmpty()) {
            return
        }
        // Builds the quoted IN list, for example '12','13'.
        val stepids = stepModels.map { sqlLiteral(it.stepID) }.joinToString(",")
        val customerid = storeInfo["id"] ?: ""
        // records are looked up between the start of today and the start of tomorrow
        val nowTime = TrueTimeService.getTime()
        val now = Calendar.getInstance()
        now.timeInMillis = nowTime
        now.set(Calendar.HOUR_OF_DAY, 0)
        now.set(Calendar.MINUTE, 0)
        now.set(Calendar.SECOND, 0)
        now.set(Calendar.MILLISECOND, 0)
        val todayZeroTime = now.timeInMillis
        // Adds a day and truncates again. For example, at 15:30 this gives midnight today and
        // midnight tomorrow.
        now.timeInMillis = nowTime + 24 * 60 * 60 * 1000
        now.set(Calendar.HOUR_OF_DAY, 0)
        now.set(Calendar.MINUTE, 0)
        now.set(Calendar.SECOND, 0)
        now.set(Calendar.MILLISECOND, 0)
        val tomorrowZeroTime = now.timeInMillis

        val sql =
            "select * from kx_visit_workrecord where userid = ${sqlLiteral(accountInfo.mbCode)} and customerid = ${sqlLiteral(customerid)} and visittime >= $todayZeroTime and visittime <= $tomorrowZeroTime and workid = ${sqlLiteral(visitWorkModel.workID)} and stepid in ($stepids) order by cast(visittime as int) desc"
        val workRecords = try {
            OfflineData.execSelectSQL(sql)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }?.map {
            WorkRecordModel(it)
        }

        // If the query fails, the steps keep their earlier records; otherwise each step gets its
        // newest record or null.
        workRecords?.let { workRecordsTmps ->
            stepModels.forEach { vwsm ->
                vwsm.workRecord = workRecordsTmps.filter {
                    it.stepID == vwsm.stepID
                }.firstOrNull()
            }
        }
    }

    fun enterStep(visitWorkStep: VisitWorkStepModel, param: Map<String, Any>?) {
        // Clearing first keeps a previous step's param from surviving if the caller passes null.
        disposeCurrentSteps()
        this.current = visitWorkStep
        this.param = param
    }

    fun currentStep(): VisitWorkStepModel? {
        return this.current
    }

    fun currentStepSubmitParam(): Map<String, Any>? {
        // Returns null with no open step; settings become a list of key-value maps, with the key's
        // value field as key.
        val vwsm = currentStep() ?: return null
        return mapOf(
            VisitWorkConst.visitWorkParams to mapOf(
                "workid" to vwsm.workID,
                "stepid" to vwsm.stepID,
                "stepname" to vwsm.stepName,
                "casecode" to vwsm.caseCode,
                "settings" to vwsm.settings.map {
                    mapOf(
                        "key" to it.key.value,
                        "value" to it.value
                    )
                })
        )
    }

    fun refreshStepStatus() {
        refreshVisitWorkStepsRecord()
        // Records are reloaded before posting, so observers of stepStatusUpdated read fresh state.
        GlobalObservable.postUpdate(VisitWorkConst.stepStatusUpdated)
    }

    fun gotoNextStep(activity: Activity, param: Map<String, String>? = null) {
        // Does nothing when no step is open or the open step is not in the list.
        val cStep = this.current ?: return
        val stepsArr = this.visitWorkStepModels ?: return
        var currentIndex = stepsArr.indexOfFirst {
            it.stepID == cStep.stepID
        }
        if (currentIndex == -1) {
            return
        }

        // These hints only choose how the flow is left once no step remains.
        val type = param?.get("type") ?: ""
        val pageCode = param?.get("pageCode") ?: ""
        val pageCount = param?.get("pageCount") ?: ""

        // skip the following steps that already have a work record
        while (true) {
            // Moves past each completed step after the current one. For example, with A current, B
            // recorded and C unrecorded, the index moves to B and C becomes next.
            if ((currentIndex + 1) >= stepsArr.size || (stepsArr[currentIndex + 1].workRecord == null)) {
                break
            }
            currentIndex += 1
        }

        val nextStepIndex = currentIndex + 1
        if (nextStepIndex >= stepsArr.size) { // no step left: leave the flow
            disposeCurrentSteps()
            // With no hints, it returns to the store detail page if every step has a record,
            // otherwise to the visit list. It closes one page instead when finishToPageByPageType
            // returns false.
            if (type.isEmpty() && pageCode.isEmpty() && pageCount.isEmpty()) {
                val stepModelTmps = stepsArr.filter {
                    it.workRecord == null
                }
                val pageType =
                    if (stepModelTmps.isEmpty()) VisitWorkConst.storeDetailPageType else VisitWorkConst.visitListPageType
                if (!FormPageNavigation.finishToPageByPageType(pageType)) {
                    FormPageNavigation.finishPage()
                }
            } else if (type.isNotEmpty() && pageCode.isNotEmpty()) {
                FormPageNavigation.finishToPage(pageCode)
            } else if (type.isNotEmpty() && pageCount.isNotEmpty()) {
                // A non-numeric count becomes 0.
                FormPageNavigation.finishPageCount(pageCount.toIntOrNull() ?: 0)
            }
            return
        }

        val nextStep = stepsArr[nextStepIndex]
        if (nextStepIndex == stepsArr.size - 1) { // next step is the last one
            // an end node is only entered once every other mandatory step has a record
            if (nextStep.isEndNode) {
                val stepModelTmps = stepsArr.filter {
                    it.isMustDo && it.workRecord == null && it != nextStep
                }
                if (stepModelTmps.isNotEmpty()) {
                    if (!FormPageNavigation.finishToPageByPageType(VisitWorkConst.visitListPageType)) {
                        FormPageNavigation.finishPage()
                    }
                    return
                }
            }
        }

        // Returns to the visit list before opening the next page.
        if (!FormPageNavigation.finishToPageByPageType(VisitWorkConst.visitListPageType)) {
            FormPageNavigation.finishPage()
        }
        // A step without editPageCode is not opened, and current stays cleared only if set
        // earlier.
        nextStep.editPageCode?.let { editPageCode ->
            val params = mutableMapOf<String, Any>()
            params.putAll(this.param ?: mapOf())
            // Caller values override earlier step params on key clashes, and the merged map
            // becomes the new step's param.
            params.putAll(param ?: mapOf())
            FormPageActivityEntry.start(activity, editPageCode, params)
            enterStep(nextStep, params)
        }
    }

    /**
     * Quotes the value and doubles embedded quotes, so O'Neil becomes 'O''Neil'; null becomes
     * 'null'.
     */
    private fun sqlLiteral(value: Any?): String {
        return "'" + value.toString().replace("'", "''") + "'"
    }
}
