/*
 * Holds shared page type codes and parameter keys for the visit flow; the store detail page sends
 * the chosen work under visitWork.
 */
package com.ixrenix.apaas.vm.scene.visitflow

object VisitWorkConst {
    val storeDetailPageType = "60"
    val visitListPageType = "61"
    val submitFormPageType = "62"
    val visitWorkParams = "__visitworkparams"
    val visitWork = "visitwork"
    val visitWorkStep = "visitworkstep"
    val visitWorkSteps = "visitworksteps"

    val stepStatusUpdated = "visitworkrefreshlist"
}
