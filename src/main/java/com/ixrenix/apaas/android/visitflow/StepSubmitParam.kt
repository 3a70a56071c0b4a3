/*
 * Builds the request parameters for submitting one visit work step. Values come from the step
 * model and from the global VisitWorkNavigation state, and everything is nested under the single
 * visitWorkParams key.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.apaas.android.visitflow.model.VisitWorkStepModel

object StepSubmitParam {

    fun paramFrom(vws: VisitWorkStepModel): Map<String, Map<String, Any?>> {
        // Each setting becomes its own map holding the setting key's value and the setting's
        // value, so the order of the settings list is kept.
        val settings = vws.settings.map { setting ->
            mapOf("key" to setting.key.value, "value" to setting.value)
        }

        val stepParam :MutableMap<String,Any?>  = mutableMapOf(
                "workid" to vws.workID
                ,"stepid" to vws.stepID
                ,"stepname" to vws.stepName
                ,"casecode" to vws.caseCode
                ,"settings" to settings
        )

        // The flag is "1" only when enterDayMultiTimestamp is positive. A zero or negative
        // timestamp gives "0".
        var daymulti = "0"
        if (VisitWorkNavigation.enterDayMultiTimestamp > 0) {
            daymulti = "1"
        }

        stepParam["daymulti"] = daymulti
        stepParam["instanceid"] = VisitWorkNavigation.visitCustomerStatusId

        return mapOf(VisitWorkConst.visitWorkParams to stepParam)
    }
}
