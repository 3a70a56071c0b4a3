/*
 * Loads the work records for a visit's steps and attaches the matching record to each step model.
 * The search runs on the caller's dispatcher, then filtering and assignment run on the main
 * thread. When realMatch is set, records are narrowed to those from the latest start-step record
 * onward with the same visit customer status, and that status is stored on VisitWorkNavigation. An
 * update event is posted afterward in every case.
 */
package com.ixrenix.apaas.android.visitflow

import android.app.Activity
import com.ixrenix.apaas.android.visitflow.model.VisitWorkModel
import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel
import com.ixrenix.apaas.android.visitflow.model.WorkRecordModel
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo
import com.ixrenix.apaas.utils.GlobalObservable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Activity.searchVisitWorkStepRecords(online: Boolean, vw: VisitWorkModel, vcid: String?, vctypeid: String?, account : AccountInfo, stepsIDs: String, vwss: Array<VisitWorkStepModel>)
{
    val dbWorkRecords = VisitWorkNavigation.searchStepRecord(this, online, vw.workID, vcid ?: "", vctypeid ?: "", account.mbCode, stepsIDs)
    withContext(Dispatchers.Main) {
        dbWorkRecords?.apply {
            if (isNotEmpty()) {
                var workRecords = this.map { WorkRecordModel(it) }
                // Without a stored day timestamp, filtering happens only when the start step has
                // more than one record. At least one step must be a start node, or first throws.
                if (vw.realMatch && VisitWorkNavigation.enterDayMultiTimestamp <= 0) {
                    val startStepID = vwss.first { it -> it.isStartNode() }.stepID
                    val startStepRecords = workRecords.filter { it.stepID == startStepID }
                    if(startStepRecords.size >1)
                    {
                        var startStepRecordLastTime = startStepRecords.maxByOrNull { it.visitTime.toLong() }
                        startStepRecordLastTime?.apply {
                            var startT = this.visitTime.toLong()
                            VisitWorkNavigation.visitCustomerStatusId = this.visitcustomerstatusid
                            // Example: start records at 1000 and 5000 keep only records at 5000 or
                            // later whose status equals that of the 5000 record.
                            workRecords =  workRecords.filter {it.visitTime.toLong() >= startT && it.visitcustomerstatusid == VisitWorkNavigation.visitCustomerStatusId }
                        }

                    }
                }
                if(vw.realMatch && VisitWorkNavigation.enterDayMultiTimestamp > 0)
                {
                    // Records before the stored timestamp are dropped first, so the latest start
                    // record is picked only among those left. If none remain, the timestamp and
                    // status keep their old values.
                    workRecords =  workRecords.filter {it.visitTime.toLong() >= VisitWorkNavigation.enterDayMultiTimestamp  }
                    val startStepID = vwss.first { it -> it.isStartNode() }.stepID
                    val startStepRecords = workRecords.filter { it.stepID == startStepID }
                    var startStepRecordLastTime = startStepRecords.maxByOrNull { it.visitTime.toLong() }
                    startStepRecordLastTime?.apply {
                        // Truncate the timestamp to whole seconds
                        VisitWorkNavigation.enterDayMultiTimestamp = (this.visitTime.toLong()/1000)*1000
                        VisitWorkNavigation.visitCustomerStatusId = this.visitcustomerstatusid
                        var startT = this.visitTime.toLong()
                        workRecords =  workRecords.filter {it.visitTime.toLong() >= startT && it.visitcustomerstatusid == VisitWorkNavigation.visitCustomerStatusId }
                    }

                }
                // find takes the first matching record in list order, and a step with no match
                // gets null, clearing any earlier record.
                vwss.forEach { step ->
                    step.workRecord = workRecords.find { it.stepID == step.stepID }
                }
            }
        }
        // Posted even when the search returned null or nothing, so listeners refresh either way.
        GlobalObservable.postUpdate(VisitWorkConst.stepStatusUpdated_fromspu, null)
    }
}
