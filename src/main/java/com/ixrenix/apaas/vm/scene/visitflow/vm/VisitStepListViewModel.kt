/*
 * Drives the visit step list page, using the step data held in VisitWorkNavigation. On load it
 * reads store info and the JSON visit work from the navigation parameters, asks
 * VisitWorkNavigation to prepare the steps, and refreshes the list whenever a step-status-updated
 * event fires. The callback answers the list's row count and row configuration, and it handles
 * taps. A tap passes the selectability, revisit and edit-form checks, then opens the step's edit
 * form page and records the entered step. release unregisters the observer and disposes the steps.
 */
package com.ixrenix.apaas.vm.scene.visitflow.vm

import android.content.Context
import com.google.gson.Gson
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.linkParamKey
import com.ixrenix.apaas.engine.bizuiengine.pageStatusEdit
import com.ixrenix.apaas.engine.bizuiengine.pageStatusKey
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.formatTimestamp
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.vm.scene.visitflow.VisitWorkConst
import com.ixrenix.apaas.vm.scene.visitflow.VisitWorkNavigation
import com.ixrenix.apaas.vm.scene.visitflow.model.VisitWorkModel
import com.ixrenix.apaas.vm.scene.visitflow.model.VisitWorkStepModel
import com.ixrenix.apaas.vm.scene.visitflow.model.WorkRecordModel
import com.ixrenix.apaas.vm.scene.visitflow.widget.VisitStepListView
import com.ixrenix.apaas.widget.showInfo

class VisitStepListViewModel: FormViewModel() {

    override fun initView(context: Context): FormViewBehavior<*> {
        val view = VisitStepListView(context)
        view.callback = VisitStepListViewCallbakImp()
        return view
    }

    /**
     * Disposing the steps clears the shared data that the callback reads, so the list has nothing
     * to show after release.
     */
    override fun release() {
        super.release()
        GlobalObservable.deleteObserver(this)
        VisitWorkNavigation.disposeSteps()
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        super.viewDidLoad(formViewBehavior)

        // metaName holds the name of a second parameter key, and that key's value is the store
        // info map.
        val navigationParam = formViewModelCallback?.navigationParam ?: return
        val metaName = navigationParam["metaName"] as? String
        if (metaName.isNullOrEmpty()) return
        val storeInfo = navigationParam[metaName] as? Map<String, String>
        var visitWork: VisitWorkModel? = null

        // A failed parse or cast is only printed, which leaves visitWork null so no steps are
        // prepared.
        try {
            val visitWorkJson = navigationParam[VisitWorkConst.visitWork] as? String
            val visitWorkData = Gson().fromJson(visitWorkJson, Map::class.java) as Map<String, String>
            visitWork = VisitWorkModel(visitWorkData)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        // Steps are prepared only when both inputs are present, otherwise the list stays empty.
        if (storeInfo != null && visitWork != null) {
            VisitWorkNavigation.prepareNewSteps(storeInfo, visitWork)
        }
        // The observer is registered even when preparation was skipped. Each stepStatusUpdated
        // event re-renders the list from the current step data.
        GlobalObservable.addObserver(this, VisitWorkConst.stepStatusUpdated, { behavior.view?.let { view -> (view as? VisitStepListView)?.refresh() } })
    }

    inner class VisitStepListViewCallbakImp: VisitStepListView.Callback {
        /**
         * The count is 0 until prepareNewSteps has run, and again after disposeSteps.
         */
        override fun numberItemOfList(): Int {
            return VisitWorkNavigation.visitWorkStepModels?.size ?: 0
        }

        override fun clickedItemAtIndex(index: Int) {
            val visitWork = VisitWorkNavigation.visitWorkModel ?: return
            val visitWorkSteps = VisitWorkNavigation.visitWorkStepModels ?: return
            val storeInfo = VisitWorkNavigation.storeInfo ?: return

            // This applies the same rule that greys out rows, so a tap on a disabled row does
            // nothing.
            if (!visitWorkStepIsSelectable(visitWork, visitWorkSteps, index)) {
                return
            }

            // 检查可重复拜访
            val visitStep = visitWorkSteps[index]
            val selectedRecord = visitStep.workRecord
            // Without the revisit option, a step whose record is already VISITED cannot be opened
            // again.
            if (!visitWork.isRevisit && selectedRecord != null) {
                if (selectedRecord.visitStatus == WorkRecordModel.VisitStatusType.VISITED) { showInfo(formViewModelCallback?.activity ?: return, "不能重复拜访"); return }
            }

            // 检查编辑表单
            val editPageCode = visitStep.editPageCode ?: kotlin.run { showInfo(formViewModelCallback?.activity ?: return, "没有配置编辑表单"); return }

            // 参数
            val pathMap = mutableMapOf<String, String>()
            // The store info is copied so that adding page-status keys never changes the shared
            // storeInfo map.
            pathMap.putAll(storeInfo)
            if (selectedRecord != null) {
                // A VISITED or VISITING record opens the form in edit status on its
                // visitcontentid. Records with no status or a skipped status open a fresh form.
                if (selectedRecord.visitStatus == WorkRecordModel.VisitStatusType.VISITED || selectedRecord.visitStatus == WorkRecordModel.VisitStatusType.VISITING) {
                    pathMap[pageStatusKey] = pageStatusEdit
                    pathMap["visitcontentid"] = selectedRecord.visitContentID
                }
            }

            // The visit work is serialised back to JSON, the same shape that viewDidLoad parses
            // from its navigation parameters.
            val navigationParam = mapOf(
                linkParamKey to pathMap,
                VisitWorkConst.visitWork to Gson().toJson(visitWork.raw)
            )

            try {
                val activity = formViewModelCallback?.activity
                if (activity != null) {
                    FormPageActivityEntry.start(activity, editPageCode, navigationParam)
                }
                // enterStep still runs when the activity is null, and then no page was started. An
                // exception from either call is shown as an alert only if an activity exists.
                VisitWorkNavigation.enterStep(visitStep, navigationParam)
            } catch (exception: Exception) {
                showExceptionAlert(formViewModelCallback?.activity ?: return, exception)
            }
        }

        /**
         * If no steps are prepared, this returns a blank, unselectable UNKNOW row.
         */
        override fun viewHolderConfigForIndex(index: Int): VisitStepListView.ViewHolderConfig {
            val visitWork = VisitWorkNavigation.visitWorkModel
                ?: return VisitStepListView.ViewHolderConfig(VisitStepListView.ViewHolderConfig.StatueType.UNKNOW,
                    "", "", false, false)
            val visitWorkSteps = VisitWorkNavigation.visitWorkStepModels
                ?: return VisitStepListView.ViewHolderConfig(VisitStepListView.ViewHolderConfig.StatueType.UNKNOW,
                    "", "", false, false)

            val visitStep = visitWorkSteps[index]

            val stepName = visitStep.stepName
            var stepState = VisitStepListView.ViewHolderConfig.StatueType.UNKNOW
            var stepSelectable = visitWorkStepIsSelectable(visitWork, visitWorkSteps, index)
            // Start and end nodes are always shown as must-do, whatever their own flag says.
            val stepMustDo = visitStep.isMustDo || visitStep.isStartNode || visitStep.isEndNode
            val selectedRecord = visitStep.workRecord
            var stepVisitTime = ""

            if (selectedRecord != null) {
                // VISITING and NONE records show the same UNKNOW state as a step with no record.
                stepState = when (selectedRecord.visitStatus) {
                    WorkRecordModel.VisitStatusType.VISITED -> VisitStepListView.ViewHolderConfig.StatueType.FINISH
                    WorkRecordModel.VisitStatusType.SKIP -> VisitStepListView.ViewHolderConfig.StatueType.SKIP
                    else -> VisitStepListView.ViewHolderConfig.StatueType.UNKNOW
                }
                // The time is shown as hour and minute. It stays empty when the record date is
                // empty or formatting returns null.
                if (selectedRecord.recordDate.isNotEmpty()) {
                    stepVisitTime = formatTimestamp(selectedRecord.visitTime, DateFormat.Hm)?: ""
                }
            }

            return VisitStepListView.ViewHolderConfig(stepState, stepName, stepVisitTime, stepMustDo, stepSelectable)
        }

        /**
         * A base rule is computed first. Without sequential order, a step is open once the start
         * step has a record, or when it is the start step, or when no start step exists. The end
         * step also needs every must-do non-end step to have a record. In sequential order, a step
         * needs a record on the previous step. For example, with records on [A, none, none], index
         * 1 is selectable and index 2 is not.
         */
        private fun visitWorkStepIsSelectable(visitWorkModel: VisitWorkModel,
                                      visitWorkStepModels: Array<VisitWorkStepModel>, index: Int): Boolean {
            var selectResult = true
            val selectedStep = visitWorkStepModels[index]

            if (!visitWorkModel.isExeBySeq) {
                val startStep = visitWorkStepModels.find { it.isStartNode }
                selectResult = startStep == null || startStep.workRecord != null
                    || selectedStep.stepID == startStep.stepID

                if (selectedStep.isEndNode) {
                    val uncompletedOtherSteps = visitWorkStepModels
                        .filter { it.isMustDo && it.workRecord == null && !it.isEndNode }
                    selectResult = selectResult && uncompletedOtherSteps.isEmpty()
                }
            } else {
                if (index > 0 && visitWorkStepModels[index - 1].workRecord == null) {
                    selectResult = false
                }
            }

            // Each override that returns non-null replaces the base result, and null keeps it. A
            // later override would win over an earlier one.
            selectResult = startNodeIsSelectableIfFinish(visitWorkModel, visitWorkStepModels, index)
                ?: selectResult
            selectResult = endNodeIsSelectableIfFinish(visitWorkModel, visitWorkStepModels, index)
                ?: selectResult
            selectResult = otherNodeIsSelectableIfFinish(visitWorkModel, visitWorkStepModels, index)
                ?: selectResult

            return selectResult
        }

        /**
         * A start node becomes locked once it has a record. A start node with no record keeps the
         * base result.
         */
        private fun startNodeIsSelectableIfFinish(visitWorkModel: VisitWorkModel,
                                          visitWorkStepModels: Array<VisitWorkStepModel>, index: Int): Boolean? {
            val selectedStep = visitWorkStepModels[index]
            if (!selectedStep.isStartNode) {
                return null
            }
            if (selectedStep.workRecord != null) {
                return false
            }
            return null
        }

        /**
         * An end node becomes locked once it has a record, for the same reason as the start node.
         */
        private fun endNodeIsSelectableIfFinish(visitWorkModel: VisitWorkModel,
                                                visitWorkStepModels: Array<VisitWorkStepModel>, index: Int): Boolean? {
            val selectedStep = visitWorkStepModels[index]
            if (!selectedStep.isEndNode) {
                return null
            }
            if (selectedStep.workRecord != null) {
                return false
            }
            return null
        }

        /**
         * After the end node has a record, every other node is locked unless the visit work allows
         * revisits.
         */
        private fun otherNodeIsSelectableIfFinish(visitWorkModel: VisitWorkModel,
                                                visitWorkStepModels: Array<VisitWorkStepModel>, index: Int): Boolean? {
            val selectedStep = visitWorkStepModels[index]
            if (!selectedStep.isOtherNode) {
                return null
            }
            val endNode = visitWorkStepModels.find { it.isEndNode }

            if (endNode?.workRecord != null) {
                if (!visitWorkModel.isRevisit) {
                    return false
                }
            }
            return null
        }
    }

}
