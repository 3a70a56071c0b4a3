/*
 * Defines the submission probe of type "storeinput". It adds the submit action code, the
 * store-input value and the business data to the base page probe's properties.
 */
package com.ixrenix.apaas.engine.bizuiengine.catchstoreinput

import com.ixrenix.apaas.engine.bizuiengine.pagetrace.PageProbe

/**
 * 提交数据的上报信息
 */
class StoreInputProbe(
    groupID:String,pageCode:String,pageName:String
) : PageProbe(groupID,pageCode,pageName){
    override val type: String get() {
        return "storeinput"
    }
    //提交动作编码
    var actionCode = ""
    //数据仓品类型
    var storeInfo:String = ""
    var bizdata: Map<String, Any?> = mapOf()

    override fun getProperties(): Map<String, Any?> {
        // Starts from a mutable copy of the parent's properties, so these three keys overwrite any
        // parent keys with the same names.
        val properties = super.getProperties().toMutableMap()
        properties["actioncode"] = actionCode
        properties["storeinfo"] = storeInfo
        properties["bizdata"] = bizdata
        return properties
    }
}
