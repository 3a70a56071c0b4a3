/*
 * Sends tracing probes for one PageBean and tags each with a group id drawn once, when the manager
 * is built. Every sender and builder checks FlyEye's enabled flag on each call. Most also require
 * a non-empty group id, so a manager created while tracing was off stays silent even if tracing is
 * turned on later. Begin, receive-call-update and cache probes are built on the calling thread and
 * passed to sendProbe, while end and custom probes are built inside a lambda handed to
 * FlyEye.sendProbeAsync. The span builders and groupInfo return null when tracing is off, so
 * callers must handle null.
 */
package com.ixrenix.apaas.engine.bizuiengine.category

import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.engine.bizuiengine.pagetrace.PageBeginProbe
import com.ixrenix.apaas.engine.bizuiengine.pagetrace.PageCacheProbe
import com.ixrenix.apaas.engine.bizuiengine.pagetrace.PageEndProbe
import com.ixrenix.apaas.engine.bizuiengine.pagetrace.ReceiveCallUpdateProbe
import com.ixrenix.apaas.flylog.probe.sendProbe
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.radomId
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe

/**
 * 页面埋点管理器
 */
class PageProbeManager(val pageBean: PageBean) {


    /**
     * Null when tracing is off at construction, and it stays null afterwards because it is a val.
     */
    val groupId: String? = if (Companion.isEnable()) FlyEye.radomId() else null
    fun sendPageBeginProbe(parentGroupId: String, params: Map<String, Any>) {
        if (Companion.isEnable() && !groupId.isNullOrEmpty()) {
            PageBeginProbe(
                groupId, parentGroupId, pageBean.code,
                pageBean.title.orEmpty(), pageBean.pageDescr.orEmpty(),
                pageBean.type.orEmpty(), pageBean.rawValue,
                params
            ).sendProbe()
        }
    }

    fun sendPageEndProbe() {
        if (Companion.isEnable() && !groupId.isNullOrEmpty()) {
            // The PageEndProbe is constructed inside the lambda that FlyEye receives, not here.
            FlyEye.sendProbeAsync {
                PageEndProbe(
                    groupId, pageBean.code, pageBean.title.orEmpty()
                )
            }
        }
    }

    fun sendReceiveCallUpdateProbe(
        key: String,
        code: String,
        trace: Map<String, Any>,
        params: Map<String, Any>
    ) {
        if (Companion.isEnable() && !groupId.isNullOrEmpty()) {
            ReceiveCallUpdateProbe(
                groupId,
                pageBean.code,
                pageBean.title.orEmpty(),
                key,
                code,
                trace,
                params
            ).sendProbe()
        }
    }

    fun sendPageCacheProbe(cacheKey: String, cache: List<Map<String, Any>>) {
        if (Companion.isEnable() && !groupId.isNullOrEmpty()) {
            PageCacheProbe(
                groupId,
                pageBean.code,
                pageBean.title.orEmpty(),
                cacheKey,
                cache
            ).sendProbe()
        }
    }

    fun sendCustomProbe(type: String, contextInfo: Map<String, Any>? = null) {
        if (Companion.isEnable() && !groupId.isNullOrEmpty()) {
            FlyEye.sendProbeAsync {
                // Base keys go in first, so a contextInfo entry with the same key, for example
                // "pagecode", overwrites them.
                val probeParam =
                    mutableMapOf<String, Any?>(
                        "groupid" to groupId,
                        "pagecode" to pageBean.code,
                        "pagename" to pageBean.title.orEmpty()
                    )
                contextInfo?.forEach { entry: Map.Entry<String, Any> ->
                    probeParam[entry.key] = entry.value
                }
                CustomProbe(type, probeParam as Map<String, Any>)
            }
        }
    }

    fun makeEventSpanProbe(eventCode: String, eventName: String): SpanProbe? {
        if (Companion.isEnable() && !groupId.isNullOrEmpty()) {
            // An empty eventName gives the span name "event", while the eventname attribute still
            // records the empty string. Each span gets a fresh FlyEye.radomId() as its second
            // argument.
            return SpanProbe(eventName.ifEmpty { "event" }, FlyEye.radomId())
                .setAttribute("type", "event")
                .setAttribute("groupid", groupId)
                .setAttribute("pagecode", pageBean.code)
                .setAttribute("pagename", pageBean.title.orEmpty())
                .setAttribute("eventcode", eventCode)
                .setAttribute("eventname", eventName)
        }
        return null
    }

    fun makeActionSpanProbe(
        traceId: String,
        parentSpanId: String,
        eventCode: String,
        actionCode: String,
        actionName: String,
        actionType: String
    ): SpanProbe? {
        // Unlike the other methods, this one does not need a group id, because it joins an
        // existing trace through traceId and parentSpanId.
        if (!Companion.isEnable()) return null
        val xPageCode = pageBean.code
        val xPageName = pageBean.title.orEmpty()
        // Same fallback as the event span: an empty actionName gives the span name "action".
        val spanProbe = SpanProbe(actionName.takeIf { it.isNotEmpty() } ?: "action", traceId, parentSpanId)
        // Page code and name are set as inherit attributes, kept apart from the plain action
        // attributes set below.
        return spanProbe.setInheritAttribute(mutableMapOf(
            "pagecode" to xPageCode,
            "pagename" to xPageName
        )).setAttribute(mutableMapOf(
            "type" to "action",
            "eventcode" to eventCode,
            "actioncode" to actionCode,
            "actionname" to actionName,
            "actiontype" to actionType
        ))
    }

    /**
     * Computed on each read, so every access creates a new PageGroupInfo. It is null in exactly
     * the cases where the probes are skipped.
     */
    val groupInfo: PageGroupInfo? get() {
        if (Companion.isEnable() && !groupId.isNullOrEmpty()) {
            return PageGroupInfo(groupId, pageBean.code, pageBean.title.orEmpty())
        }
        return null
    }

    companion object {
        /**
         * Reads FlyEye.isEnable on every call, so the result follows the current flag rather than
         * a cached one.
         */
        fun isEnable(): Boolean = FlyEye.isEnable
    }


}
