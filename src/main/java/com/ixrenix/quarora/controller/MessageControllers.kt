package com.ixrenix.quarora.controller

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry
import com.ixrenix.apaas.engine.message.customermessage.MessageLink
import com.ixrenix.apaas.utils.ApplicationContext

/**
 * 消息详情：打开消息数据中 pagecode 指定的表单页，消息数据作为页面参数
 */
open class FormPageMessageController : MessageLink() {
    override fun link(context: Context, msgType: String, param: Map<String, Any?>) {
        val activity = context as? Activity ?: ApplicationContext.currentActivity ?: return
        val pageCode = param["pagecode"] as? String ?: return
        @Suppress("UNCHECKED_CAST")
        FormPageActivityEntry.start(activity, pageCode, param.filterValues { it != null } as Map<String, Any>)
    }
}

/** 工作汇报消息（3001–3003） */
class WorkReportDetailController : FormPageMessageController()

/** 公告消息（4001） */
class NoticeDetailController : FormPageMessageController()

/** 门店业绩消息（5001–5004） */
class StorePerformanceDetailController : FormPageMessageController()

/** 门店申请消息（3101） */
class StoreApplyDetailController : FormPageMessageController()

/** 蓝凌审批消息（1003）：打开蓝凌审批页，消息数据（pagecode、processId）作为页面参数 */
class LanlingDetailDetailController : MessageLink() {
    override fun link(context: Context, msgType: String, param: Map<String, Any?>) {
        val activity = context as? Activity ?: ApplicationContext.currentActivity ?: return
        val bundle = Bundle()
        param.forEach { (k, v) -> if (v != null) bundle.putString(k, v.toString()) }
        NativeActivityEntry.start(activity, "vendorapproval", bundle)
    }
}
