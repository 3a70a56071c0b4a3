package com.ixrenix.apaas.engine.newapproval

import android.app.Activity
import android.os.Bundle
import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry

/** Opens an approval whose form is an SPU (web module) page, through the registered "spuform" screen. */
object ApprovalSPUHandler {
    fun buildQuery(formCode: String?, businessKey: String?, mode: String, processInstanceId: String,
                   taskId: String, taskKey: String, processDefineId: String): Map<String, String> = mapOf(
        "formcode" to (formCode ?: ""), "businesskey" to (businessKey ?: ""), "mode" to mode,
        "af_processinstanceid" to processInstanceId, "af_taskid" to taskId, "af_taskkey" to taskKey,
        "af_processdefineid" to processDefineId
    )

    fun toSPUPage(activity: Activity, title: String?, moduleKey: String, query: Map<String, String>) {
        val bundle = Bundle()
        bundle.putString("modulekey", moduleKey)
        bundle.putString("title", title ?: "")
        bundle.putBundle("query", Bundle().apply { query.forEach { (k, v) -> putString(k, v) } })
        NativeActivityEntry.start(activity, "spuform", bundle)
    }
}
