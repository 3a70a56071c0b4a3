/*
 * Holds shared string constants for the visit flow: the page type codes "60" to "62" and the keys
 * for visit-work parameters, steps and list refresh.
 */
package com.ixrenix.apaas.android.visitflow

object VisitWorkConst {

  val storeDetailPageType = "60"

  val visitListPageType = "61"

  val submitFormPageType = "62"

  val visitWorkParams = "__visitworkparams"

  val visitWork = "visitwork"

  val stepStatusUpdated = "visitworkrefreshlist"

  val stepStatusUpdated_fromspu = "visitworkrefreshlist_fromspu"

  val visitWorkStep = "visitWorkStep"
}
