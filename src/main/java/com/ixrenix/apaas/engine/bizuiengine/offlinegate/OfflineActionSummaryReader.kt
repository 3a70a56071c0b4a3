/*
 * Walks a page's event beans and sorts their actions into FlyCode script texts and local logic
 * codes, then pairs them with the page's preprocessor script. Events are scanned in initial,
 * interFace, handlers order and each action is tested by its class, so both output lists keep that
 * order and keep duplicates; OfflineDependencyExtractor later trims and dedupes them.
 */
package com.ixrenix.apaas.engine.bizuiengine.offlinegate

import com.ixrenix.apaas.base.component.bizuiengine.bean.EventBean
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.DataRequestBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.DataSubmitBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.FlyCodeBean

/**
 * 从 PageBean 内 initial/interFace/handlers EventBean 收集 FlyCode 脚本、dataRequest/dataSubmit/
 * visitworkdatasubmit 中的逻辑编码。
 */
object OfflineActionSummaryReader {

    /** 联网请求模式值，不纳入摘要。 */
    private const val MODE_NETWORK = "1"

    /** 拜访工作数据提交动作的 type 值。 */
    private const val TYPE_VISIT_WORK_DATA_SUBMIT = "visitworkdatasubmit"

    fun read(pageBean: PageBean): OfflineActionSummary {
        val flyCodeScripts = ArrayList<String>()
        val localLogicCodes = ArrayList<String>()

        // A null list is skipped, so a page with none of the three yields empty lists.
        val events = ArrayList<EventBean>()
        pageBean.initial?.let { events.addAll(it) }
        pageBean.interFace?.let { events.addAll(it) }
        pageBean.handlers?.let { events.addAll(it) }

        for (event in events) {
            for (action in event.actions) {
                when (action) {
                    is FlyCodeBean -> {
                        if (action.script.isNotEmpty()) {
                            flyCodeScripts.add(action.script)
                        }
                    }
                    is DataRequestBean -> {
                        // Requests in network mode "1" are left out; any other mode, an empty one
                        // included, counts as local. Submits below are taken whatever their mode.
                        if (action.mode != MODE_NETWORK && action.logicCode.isNotEmpty()) {
                            localLogicCodes.add(action.logicCode)
                        }
                    }
                    is DataSubmitBean -> {
                        if (action.logicCode.isNotEmpty()) {
                            localLogicCodes.add(action.logicCode)
                        }
                    }
                    else -> {
                        // Other action classes count only when their type is visitworkdatasubmit,
                        // and then the bizLogicCode field is used instead of logicCode.
                        if (action.type == TYPE_VISIT_WORK_DATA_SUBMIT
                            && action.bizLogicCode.isNotEmpty()
                        ) {
                            localLogicCodes.add(action.bizLogicCode)
                        }
                    }
                }
            }
        }

        return OfflineActionSummary(
            flyCodeScripts = flyCodeScripts,
            localLogicCodes = localLogicCodes,
            preprocessorScript = pageBean.preprocessor
        )
    }
}
