/*
 * A page trace probe of type "locationrefresh" that records one location refresh. getProperties
 * adds the control code, title, LBS type name, location, failure name and reason to the base
 * probe's properties, and puts an empty value in place of each null so every key is present.
 */
package com.ixrenix.apaas.vm.viewmodel

import com.ixrenix.apaas.engine.bizuiengine.pagetrace.PageProbe
import com.ixrenix.apaas.lbs.QuaroraLBSType
import com.ixrenix.apaas.lbs.location.LocErrorDesc

internal class LocationRefresh(
    groupId: String,
    pageCode: String,
    pageName: String,
    val code: String,
    val title: String,
    val lbsType: QuaroraLBSType,
    val locaton: Map<String, Any?>?,
    val failDesc: LocErrorDesc?,
    val reason: String?
) :
    PageProbe(groupId, pageCode, pageName) {
    override val type: String get() {
        return "locationrefresh"
    }

    override fun getProperties(): MutableMap<String, Any?> {
        // toMutableMap builds a new map, so the base map is not written to.
        val property = super.getProperties().toMutableMap()
        property["code"] = code
        property["title"] = title
        property["lbstype"] = lbsType.name
        property["location"] = locaton ?: emptyMap<String,Any>()
        property["faildesc"] = failDesc?.name?:""
        property["reason"] = reason?:""
        return property
    }
}
