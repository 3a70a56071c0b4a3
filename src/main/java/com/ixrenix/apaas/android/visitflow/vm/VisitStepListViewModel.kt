/*
 * Shows the steps of one visit work as a list and opens a step's edit flow when a row is tapped.
 * On load it reads the navigation params and hands the steps, visit work and link params to
 * VisitWorkNavigation, which holds them as shared state. The list is then rebuilt from that state,
 * and rebuilt again each time a step status update is published. The inner callback turns each
 * step into a row config and decides which rows may be tapped, using record state, execution order
 * and revisit mode. release undoes the observer registration and disposes the shared steps.
 */
package com.ixrenix.apaas.android.visitflow.vm

import android.app.Activity
import android.content.Context
import com.ixrenix.apaas.android.visitflow.VisitWorkConst
import com.ixrenix.apaas.android.visitflow.VisitWorkNavigation
import com.ixrenix.apaas.android.visitflow.model.VisitWorkModel
import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel
import com.ixrenix.apaas.android.visitflow.model.WorkRecordModel
import com.ixrenix.apaas.android.visitflow.widget.VisitStepListView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.engine.bizuiengine.category.PageProbeManager
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.formatTimestamp
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.showInfo
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The list view and the observer both use the callback field, so rows and taps always read the
 * same VisitWorkNavigation state.
 */
class VisitStepListViewModel : FormViewModel() {
    private val TAG = VisitStepListViewModel::class.java.simpleName

    public override fun clone(): Any = super.clone()

    override fun initView(context: Context): FormViewBehavior<*> =
        VisitStepListView(context, callback)

    override fun release() {
        super.release()
        // Removing the observer before disposing the steps stops a late status update from
        // rebuilding a list whose steps are already gone.
        GlobalObservable.deleteObserverWithObserver(this)
        VisitWorkNavigation.disposeSteps()
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        super.viewDidLoad(formViewBehavior)
        // Without a callback, navigation params or a non-empty metaName, nothing is prepared and
        // no observer is added.
        val formViewModelCallback = formViewModelCallback ?: return
        val params = formViewModelCallback.getNavigationParam() ?: return
        val pageProbeManager = formViewModelCallback.pageProbeManager as? PageProbeManager
        val metaName = params["metaName"] as? String
        if (metaName.isNullOrEmpty()) return
        // The steps map is looked up under the key that metaName names, not under a fixed key.
        val steps =
            params[metaName] as? Map<String, String>

        val visitWork = params[VisitWorkConst.visitWork] as? Map<String, String>
        val visitWorkModel = visitWork?.let { VisitWorkModel(it) }
        val linkedParams =
            params["__linkparam"] as? Map<String, Any?>
        // New steps are prepared only when both the steps and the visit work are present;
        // otherwise the list is built from whatever VisitWorkNavigation already holds.
        if (steps != null && visitWorkModel != null) {
            VisitWorkNavigation.prepareNewSteps(steps, visitWorkModel, linkedParams, pageProbeManager)
        }

        buildAdapterData()
        // The payload is sent as a probe, or an empty map if it is not a map, and then the whole
        // list is rebuilt from the shared state.
        GlobalObservable.addObserver(this, VisitWorkConst.stepStatusUpdated) {
            pageProbeManager?.sendCustomProbe("receiveStepStatusUpdate", it as? Map<String, Any> ?: mapOf())
            buildAdapterData()
        }
    }

    /* 重新构建数据源并刷新UI */
    private fun buildAdapterData() {
        // Runs on the main thread because it opens a dialog and refreshes the view.
        GlobalScope.launch(Dispatchers.Main) {
            //加进度条显示
            if (context != null) {
                // The cast assumes that a non-null context is an Activity; with no context the
                // coroutine ends before any refresh.
                ProgressDialog.Continue.open(context as Activity, translate("正在更新列表"))
            } else {
                return@launch
            }
            withContext(Dispatchers.Main) {
                val viewHolderConfigs = ArrayList<VisitStepListView.ViewHolderConfig>()
                // One config is built for each step index, so a null step array refreshes the view
                // with an empty list.
                VisitWorkNavigation.visitWorkStepModels?.let { steps ->
                    for (index in steps.indices) {
                        viewHolderConfigs.add(callback.viewHolderConfigForIndex(index))
                    }
                }
                (behavior.view as? VisitStepListView)?.refresh(viewHolderConfigs)
            }
            // Closes the dialog opened above once the refresh is done.
            ProgressDialog.Continue.close()
        }
    }


    /* 回调 */
    private val callback = VisitStepListViewCallbakImp()

    inner class VisitStepListViewCallbakImp : VisitStepListView.Callback {
        override fun clickedItemAtIndex(index: Int) {
            // A missing visit work, step array or store info makes a tap do nothing.
            val visitWork = VisitWorkNavigation.visitWorkModel ?: return
            val steps = VisitWorkNavigation.visitWorkStepModels ?: return
            if (VisitWorkNavigation.storeInfo == null) return

            // 判断当前步骤是否可点击
            if (!visitWorkStepIsSelectable(visitWork, steps, index)) return

            val item = steps[index]
            // 判断是否已经拜访
            if (!visitWork.isRevisit) {
                item.workRecord?.let {
                    if (it.visitStatus == WorkRecordModel.VisitStatusType.VISITED) {
                        formViewModelCallback?.getActivity()?.let { activity -> showInfo(activity, "不能重复拜访") }
                        return
                    }
                }
            }

            // A step with no edit page code cannot be opened, so a notice is shown instead.
            val editPageCode = item.getEditPageCode()
            if (editPageCode == null) {
                formViewModelCallback?.getActivity()?.let { activity -> showInfo(activity, "没有配置编辑表单") }
                return
            }

            // Any exception from starting the step flow is shown as an alert instead of being
            // thrown.
            try {
                formViewModelCallback?.getActivity()?.let { activity -> VisitWorkNavigation.gotoFirstStep(activity, item) }
            } catch (e: Exception) {
                formViewModelCallback?.getActivity()?.let { activity -> activity.showExceptionAlert(e) }
            }
        }

        /* 工具类函数 */
        fun viewHolderConfigForIndex(index: Int): VisitStepListView.ViewHolderConfig {
            // Without a visit work or steps, the row is UNKNOW with empty texts, no dot and not
            // selectable.
            val visitWork = VisitWorkNavigation.visitWorkModel ?: return VisitStepListView.ViewHolderConfig(
                VisitStepListView.ViewHolderConfig.StatueType.UNKNOW,
                "",
                "",
                false,
                false
            )
            val steps = VisitWorkNavigation.visitWorkStepModels ?: return VisitStepListView.ViewHolderConfig(
                VisitStepListView.ViewHolderConfig.StatueType.UNKNOW,
                "",
                "",
                false,
                false
            )
            val item = steps[index]

            val stepName = item.stepName
            var statueType = VisitStepListView.ViewHolderConfig.StatueType.UNKNOW
            val selectable = visitWorkStepIsSelectable(visitWork, steps, index)
            // The start and end nodes always show a dot; other steps show one only when they are
            // must-do.
            val showDot = if (item.isStartNode() || item.isEndNode()) true else item.isMustDo()
            var time = ""
            if (item.workRecord != null) {
                val workRecord = item.workRecord
                // VISITED maps to FINISH, SKIP maps to SKIP, and any other status stays UNKNOW.
                statueType = when (workRecord?.visitStatus) {
                    WorkRecordModel.VisitStatusType.VISITED -> VisitStepListView.ViewHolderConfig.StatueType.FINISH
                    WorkRecordModel.VisitStatusType.SKIP -> VisitStepListView.ViewHolderConfig.StatueType.SKIP
                    else -> VisitStepListView.ViewHolderConfig.StatueType.UNKNOW
                }
                // The time comes from visitTime, but only when recordDate is non-empty; if
                // formatting fails it stays empty.
                if (workRecord!!.recordDate.isNotEmpty()) {
                    time = workRecord.visitTime.formatTimestamp(DateFormat.Hm) ?: ""
                }
            }
            return VisitStepListView.ViewHolderConfig(statueType, stepName, time, showDot, selectable)
        }

        // Returns a base value from the ordering rules, and the three node checks below may then
        // override it.
        private fun visitWorkStepIsSelectable(
            visitWorkModel: VisitWorkModel,
            visitWorkSteps: Array<VisitWorkStepModel>,
            index: Int
        ): Boolean {
            var isSelectable = true
            val stepModel = visitWorkSteps[index]
            // 是否可跳转
            if (!visitWorkModel.isExeBySeq) {
                val startStep = visitWorkSteps.find { it.isStartNode() }
                startStep?.also { model ->
                    if (model.workRecord == null) {
                        isSelectable = model.stepID == stepModel.stepID
                    }
                }
                // 结束节点是否可以跳转，一个结束节点，其必做点没有完成
                if (stepModel.isEndNode()) {
                    val mustSteps = visitWorkSteps.filter { it.isMustDo() && it.workRecord == null && !it.isEndNode() }
                    isSelectable = isSelectable && mustSteps.isEmpty()
                }
            } else {
                // Sequential order: a step at index 2 can be tapped only if step 1 has a record,
                // and index 0 always can.
                if (index > 0) {
                    val prevStepModel = visitWorkSteps[index - 1]
                    isSelectable = prevStepModel.workRecord != null
                }
            }

            // Each check returns null to keep the current value, and the last non-null result
            // wins. For example, a recorded start step becomes false even when the ordering rules
            // gave true.
            isSelectable = startNodeIsSelectableIfFinish(visitWorkModel, visitWorkSteps, index) ?: isSelectable
            isSelectable = endNodeIsSelectableIfFinish(visitWorkModel, visitWorkSteps, index) ?: isSelectable
            isSelectable = otherNodeIsSelectableIfFinish(visitWorkModel, visitWorkSteps, index) ?: isSelectable
            return isSelectable
        }

        /* 判断开始节点是否可点击 */
        private fun startNodeIsSelectableIfFinish(
            visitWorkModel: VisitWorkModel,
            visitWorkSteps: Array<VisitWorkStepModel>,
            index: Int
        ): Boolean? {
            val stepModel = visitWorkSteps[index]
            if (stepModel.isStartNode()) {
                // A start step that already has a record can no longer be tapped.
                return if (stepModel.workRecord != null) false
                else null
            }
            return null
        }

        /* 判断结束节点是否可点击 */
        private fun endNodeIsSelectableIfFinish(
            visitWorkModel: VisitWorkModel,
            visitWorkSteps: Array<VisitWorkStepModel>,
            index: Int
        ): Boolean? {
            val stepModel = visitWorkSteps[index]
            if (stepModel.isEndNode()) {
                // An end step that already has a record can no longer be tapped.
                return if (stepModel.workRecord != null) false
                else null
            }
            return null
        }

        /* 判断其他类型节点是否可点击 */
        private fun otherNodeIsSelectableIfFinish(
            visitWorkModel: VisitWorkModel,
            visitWorkSteps: Array<VisitWorkStepModel>,
            index: Int
        ): Boolean? {
            val currentStep = visitWorkSteps[index]
            if (!currentStep.isOtherNode) {
                return null
            }
            val endStep = visitWorkSteps.find { it.isEndNode() }
            // Once the end step has a record, the other nodes are locked unless the visit is a
            // revisit.
            return if (endStep?.workRecord != null && !visitWorkModel.isRevisit) false
            else null
        }

        // Forwards the page code and params to the shared navigation state.
        private fun recordLink(pageCode: String, params: Map<String, Any?>) {
            VisitWorkNavigation.recordLink(pageCode, params)
        }
    }
}
