/*
 * Adds work and step fields, plus optional store info and business data, to the base page probe
 * properties for a store visit. Until setProperties is called, the four string fields stay empty,
 * and a null argument also resets a string field to empty.
 */
package com.ixrenix.apaas.engine.bizuiengine.firststroreinfo

import com.ixrenix.apaas.engine.bizuiengine.pagetrace.PageProbe

/**
 *description: 拜访门店信息探针
 */
class VisitStoreInfoProbe(
    groupID: String,
    pageCode: String,
    pageName: String
) : PageProbe(
    groupId = groupID,
    pageCode = pageCode,
    pageName = pageName
) {
    override val type = "visitstoreinfo"
    private var workid: String = ""
    private var stepid: String = ""
    private var stepname: String = ""
    private var workname: String = ""
    private var storeinfo: Map<String, Any>? = null
    private var bizData: Map<*, *>? = null

    fun setProperties(
        workid: String?,
        stepid: String?,
        stepname: String?,
        workname: String?,
        storeinfo: Map<String, Any>? = null,
        bizData: Map<*, *>? = null
    ) {
        this.workid = workid ?: ""
        this.stepid = stepid ?: ""
        this.stepname = stepname ?: ""
        this.workname = workname ?: ""
        this.storeinfo = storeinfo
        this.bizData = bizData
    }


    override fun getProperties(): Map<String, Any?> {
        // Entries are put after copying the base map, so these keys replace any base entries of
        // the same name. The storeinfo and bizdata keys appear only when their values are
        // non-null.
        return super.getProperties().toMutableMap().apply {
            put("workid", workid)
            put("stepid", stepid)
            put("stepname", stepname)
            put("workname", workname)
            storeinfo?.also {
                put("storeinfo", it)
            }
            bizData?.also {
                put("bizdata", it)
            }
        }
    }
}
