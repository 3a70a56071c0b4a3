/*
 * Loads the step records for one visit, narrows them to the visit round that is current, attaches
 * each record to its step, and then opens VisitStepFormActivity. Records come from
 * VisitWorkNavigation.searchStepRecord. Everything after that runs on the main thread, because
 * step models are changed and an activity is started there. When realMatch is on,
 * VisitWorkNavigation.enterDayMultiTimestamp and visitCustomerStatusId are set here as shared
 * state for the round that was chosen. The step form always opens with "visitcache" set to "1",
 * even when no records came back.
 */
package com.ixrenix.apaas.android.visitflow

import android.app.Activity
import android.content.Intent
import com.ixrenix.apaas.android.visitflow.model.VisitWorkModel
import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel
import com.ixrenix.apaas.android.visitflow.model.WorkRecordModel
import com.ixrenix.apaas.android.visitflow.spu.VisitStepFormActivity
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 初始化节点拜访记录数据
 */
internal suspend fun initVisitWorkStepRecord(
    activity: Activity?,
    isOnline: Boolean,
    vw: VisitWorkModel,
    id: String,
    customertype: String,
    accountInfo: AccountInfo,
    stepsIDs: String,
    dayMultiCheck: Boolean, //多次拜访
    vwss: Array<VisitWorkStepModel>
) {
    val workRecords = VisitWorkNavigation.searchStepRecord(
        activity,
        isOnline,
        vw.workID, id, customertype, accountInfo.mbCode, stepsIDs
    )
    // If no records came back, the steps in vwss are left untouched and keep any workRecord they
    // already had.
    withContext(Dispatchers.Main) {
        if (!workRecords.isNullOrEmpty()) {
            var records: List<WorkRecordModel> = workRecords.map { WorkRecordModel(it) }
            if (vw.realMatch) {
                //多次拜访
                if (dayMultiCheck) {
                    // first throws NoSuchElementException when vwss has no start node, and the
                    // same holds for the end node on the next line.
                    val startNodeMark = vwss.first { it.isStartNode() }.stepID
                    val endNodeMark = vwss.first { it.isEndNode() }.stepID
                    val recordFromStepFilter = records.filter { it.stepID == startNodeMark }
                    val startRecord = recordFromStepFilter.maxByOrNull { it.visitTime.toLong() }
                    val recordToStepFilter = records.filter { it.stepID == endNodeMark }
                    val endRecord = recordToStepFilter.maxByOrNull { it.visitTime.toLong() }
                    // Start a new round when neither end has a record, or when the latest start
                    // and the latest end share a status id, meaning both belong to one round.
                    if ((startRecord == null && endRecord == null) || (startRecord != null && endRecord != null && startRecord.visitcustomerstatusid == endRecord.visitcustomerstatusid)) {
                        //从第一个节点开始
                        VisitWorkNavigation.enterDayMultiTimestamp =
                            (TrueTimeService.getTime() / 1000) * 1000L
                        VisitWorkNavigation.visitCustomerStatusId = ""
                        records = emptyList()
                    } else if (startRecord != null) {
                        VisitWorkNavigation.enterDayMultiTimestamp =
                            (startRecord.visitTime.toLong() / 1000) * 1000L
                        VisitWorkNavigation.visitCustomerStatusId =
                            startRecord.visitcustomerstatusid
                        val tmp =
                            records.filter { it.visitTime.toLong() >= VisitWorkNavigation.enterDayMultiTimestamp && it.visitcustomerstatusid == VisitWorkNavigation.visitCustomerStatusId }
                        records = tmp
                    } else {
                        VisitWorkNavigation.enterDayMultiTimestamp =
                            (TrueTimeService.getTime() / 1000) * 1000L
                        VisitWorkNavigation.visitCustomerStatusId = ""
                        records = emptyList()
                    }
                } else {
                    val startNodeStepID = vwss.first { it.isStartNode() }.stepID
                    //复检会产生多个入口记录，所以以最近记录为主，同时也过滤掉非当前检核记录
                    val recordFromStepFilter =
                        records.filter { it.stepID == startNodeStepID }

                    // With a single start record, every record is kept and visitCustomerStatusId
                    // keeps its earlier value.
                    if (recordFromStepFilter.size > 1) {
                        // 只有在出现多入口记录时才进行过滤
                        val filteredStartRecord = recordFromStepFilter.maxByOrNull { it.visitTime.toLong() }
                        if (filteredStartRecord != null) {
                            val startTime = filteredStartRecord.visitTime.toLong()
                            VisitWorkNavigation.visitCustomerStatusId = filteredStartRecord.visitcustomerstatusid
                            val tmp =
                                records.filter { it.visitTime.toLong() >= startTime && it.visitcustomerstatusid == VisitWorkNavigation.visitCustomerStatusId }
                            records = tmp
                        }
                    }
                }
            }
            for (item in vwss) {
                // find takes the first record with a matching stepID; a step with no match gets
                // null.
                item.workRecord = records.find { item.stepID == it.stepID }
            }
        }
        val intent = Intent(
            activity,
            VisitStepFormActivity::class.java
        )
        intent.putExtra("visitcache", "1")
        // The !! throws if activity is null, and then the dialog is not closed.
        activity!!.startActivity(intent)
        ProgressDialog.Continue.close()
    }
}
