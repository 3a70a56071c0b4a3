/*
 * Runs a page's configured events one at a time. executeEvent goes through runEvent, which finds
 * the EventBean, checks the activity and the condition, adds the parameters as temporary VMs and
 * filters the actions. runAction then runs the ActionBeans in order through handler classes looked
 * up in ActionRegister. isRunning works as a gate: events that arrive while one is running wait in
 * nextEvents and start in arrival order from eventCompletion. An ASYNC result pauses the chain and
 * resumes it with the remaining actions, while a CONSURRENCY result reports completion at once and
 * finishes its remaining actions later, tracked so cancelAllConcuerrency can reach them. Span
 * probes record each event's start, parameters and final status.
 */
package com.ixrenix.apaas.engine.bizuiengine.category

import com.ixrenix.apaas.base.component.bizuiengine.ActionRegister
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.bean.EventBean
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncResultBean
import com.ixrenix.apaas.engine.bizuiengine.action.ConcurrencyActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.FinishEventContext
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.js.flyuicode.EngineUIFlyCodeOperation2
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe
import com.ixrenix.apaas.servicese.flyeye.probe.StatusCode
import com.ixrenix.apaas.widget.showToast

/**
 * 处理页面事件的逻辑
 */
class PageEventHandler(callback:Callback) {

    /**
     * formPage is read through this callback on every access, so pageBean and dataVMSet always
     * come from the page's current value.
     */
    private val handlerCalback: Callback = callback

    interface Callback{
        val formPage: FormPage2
    }

    /**
     * 该枚举类值 TRUE 和 FALSE 代表当前事件执行之后的成功和失败,枚举类值 DISMISS 代表直接抛弃所有事件函数的执行(无论执行成功和失败都不需要计算返回值)
     */
    enum class EventResult{
        /**
         * In eventCompletion, DISMISS skips the caller's callback and clears every queued event.
         */
        DISMISS,
        TRUE,
        FALSE
    }

    /**
     * Set true at the start of runEvent and reset in eventCompletion; it stays true while an ASYNC
     * action waits, so new events queue behind it.
     */
    var isRunning: Boolean = false
        private set

    val pageBean: PageBean
        get() = this.handlerCalback.formPage.pageBean

    /**
     * 用于存储后续事件
     * Pair.second 代表回调函数
     */
    private val nextEvents = ArrayList<Pair<EventContext,EventCompletionCallback?>>()

    /**
     * 并发的 Action 队列。
     * 用于关闭当前页面的并发请求
     */
    private val concurrenyActionResults = ArrayList<ConcurrencyActionResult>()

    /**
     * 在 handlers、initial 和 interFace 中获取事件
     * 先根据 code 查找，再根据 name 查找
     */
    private fun getEventBean(handlerID:String):EventBean?{
        // All three lists are searched by code before any is searched by name, so a code match in
        // interFace beats a name match in handlers; null arrays count as empty and the first match
        // is returned.
        var cur = this.pageBean
        // 按 code 查找
        (cur.handlers ?: emptyArray()).forEach {
            if (it.code == handlerID){
                return it
            }
        }
        (cur.initial ?: emptyArray()).forEach {
            if (it.code == handlerID){
                return it
            }
        }
        (cur.interFace ?: emptyArray()).forEach {
            if (it.code == handlerID){
                return it
            }
        }

        // 按 name 查找
        (cur.handlers ?: emptyArray()).forEach {
            if (it.name == handlerID){
                return it
            }
        }
        (cur.initial ?: emptyArray()).forEach {
            if (it.name == handlerID){
                return it
            }
        }
        (cur.interFace ?: emptyArray()).forEach {
            if (it.name == handlerID){
                return it
            }
        }
        // When nothing matches, runEvent completes the event as FALSE.
        return null
    }

    /**
     *
     * 使用出探针的方式统计当前事件的执行情况
     */
    private fun recordEventIn(eventContext: EventContext){
        try{
            // With probing disabled no span is attached, and recordEvent and recordEventOut only
            // act when they get a non-null span.
            if (!PageProbeManager.isEnable()){
                return
            }
            val pageProbeManager = this.handlerCalback.formPage.pageProbeManager
            // A null handlerId throws here and is caught below, so only the recording is skipped.
            val handlerId = eventContext.handlerId!!
            val eventBean = this.getEventBean(handlerId)
            val desc = eventBean?.desc ?: ""
            eventContext.setSpanProbe(pageProbeManager.makeEventSpanProbe(handlerId,desc))
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     *
     * 记录事件结束之后的状态
     */
    private fun recordEventOut(eventContext: EventContext,result:EventResult){
        try {
            val spanProbe = eventContext.getSpanProbe<SpanProbe?>()
            spanProbe?.let {
                // The result name is stored as an attribute; TRUE maps to OK, FALSE and DISMISS
                // map to ERROR, and the span is ended afterwards.
                spanProbe.setAttribute("result",result.name)
                when (result){
                    EventResult.TRUE -> spanProbe.setStatus(StatusCode.OK)
                    EventResult.FALSE -> spanProbe.setStatus(StatusCode.ERROR)
                    else -> spanProbe.setStatus(StatusCode.ERROR)
                }
                spanProbe.end()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun recordEvent(eventContext: EventContext, eventBean: EventBean, params:List<DataVM>?){
        try{
            val spanProbe = eventContext.getSpanProbe<SpanProbe?>()
            spanProbe?.let {
                // A MemoryVM is keyed by name with its string value, and a ViewVM that implements
                // SimpleValueProtocol is keyed by code; a repeated key keeps the last value.
                val paramValues = buildMap<String?,Any?> {
                    if (params != null){
                        for (vm in params){
                            if (vm is MemoryVM){
                                put(vm.name,vm.fetchStringValue())
                            }
                            if (vm is ViewVM && vm is SimpleValueProtocol){
                                put(vm.code,vm.fetchValue(null))
                            }
                        }
                    }
                }
                spanProbe.setAttribute("protocol",eventBean.rawValue)
                spanProbe.setAttribute("params",paramValues)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * 执行指定的函数
     */
    fun executeEvent(eventContext:EventContext, callback:EventCompletionCallback?){
        // Any exception thrown synchronously by runEvent or an action handler ends the event as
        // DISMISS, which drops the queue and never calls the callback.
        try {
            this.runEvent(eventContext,callback)
        }catch (e:Exception){
            e.printStackTraceAndLog()
            eventCompletion(eventContext, eventResult = EventResult.DISMISS, callback = null)
            this.isRunning = false
        }
    }

    /**
     * 执行指定的函数
     */
    private fun runEvent(eventContext:EventContext, callback:EventCompletionCallback?){
        /*
        * 只要当前是事件执行的状态，本次需要执行的事件必定会放在 nextEvents 中。
        * */
        if (this.isRunning){
            // The queued event starts only after the running one completes without DISMISS; a
            // DISMISS drops it and its callback is never called.
            nextEvents.add(Pair(eventContext,callback))
            return
        }
        // Set before the early returns below, each of which goes through eventCompletion and
        // resets it.
        this.isRunning = true
        this.recordEventIn(eventContext)
        val formPage = this.handlerCalback.formPage
        // 当 activity 已经销毁，抛弃事件的执行
        val activity = formPage.pageCallback.getActivity()
        // A destroyed or finishing activity dismisses the event, which also drops every queued
        // event.
        if (activity == null || activity.isDestroyed || activity.isFinishing){
            eventCompletion(eventContext, eventResult = EventResult.DISMISS,callback = null)
            return
        }
        val handlerId = eventContext.handlerId!!

        /*
        * 当 handlerId 为空,说明本次事件不用执行，直接返回 false
        * */
        if (handlerId.isEmpty()){
            // An empty id completes as FALSE and still calls the callback.
            eventCompletion(eventContext, eventResult = EventResult.FALSE, callback = callback)
            return
        }

        /*
        * 结束页面的事件：抛弃后续事件并直接退出页面
        * */
        if(eventContext is FinishEventContext){
            // DISMISS clears the queue before exit(), so no waiting event runs after the page is
            // left.
            eventCompletion(eventContext, eventResult = EventResult.DISMISS,callback = null)
            eventContext.finish.exit()
            return
        }
        val eventBean = getEventBean(handlerId)

        // 当获取不到本次事件,返回 false
        if (eventBean == null){
            eventCompletion(eventContext, eventResult = EventResult.FALSE, callback = callback)
            return
        }
        // A false condition completes as TRUE: the event counts as a success but none of its
        // actions run.
        if (!this.checkCondition(formPage.uiFlyCodePage, eventBean.condition.orEmpty())){
            eventCompletion(eventContext, eventResult = EventResult.TRUE, callback = callback)
            return
        }
        eventContext.eventBean = eventBean
        // 添加临时变量
        eventContext.params2?.let {
            // The parameters stay visible to readVM and writeVMWithTmpStore until runAction
            // reports a result, including across an ASYNC wait.
            formPage.dataVMSet.appendTempVM(it)
        }
        // 在事件运行的时候，过滤掉不需要的事件
        val actions = eventBean.actions.toMutableList()
        eventContext.filterActions?.let {filterActions->
            for (filterCode in filterActions) {
                // Each filter code removes only the first action with that code: actions [A,B,A]
                // with filter [A] give [B,A].
                val filterIndex = actions.indexOfFirst { it.code == filterCode }
                if (filterIndex >= 0) actions.removeAt(filterIndex)
            }
        }
        recordEvent(eventContext,eventBean, eventContext.params2)
        this.runAction(eventContext, actions = actions.toTypedArray()) {
            // Runs for every result type, before any completion handling.
            formPage.dataVMSet.clearTempVM()
            // The queue is dropped and the callback is not called.
            if (it.type == ActionResult.Type.DISMISS){
                this.isRunning = false
                eventCompletion(eventContext, eventResult = EventResult.DISMISS, callback = null)
                return@runAction
            }
            if (it.type == ActionResult.Type.YES){
                // The success toast is shown only when successHint is non-empty.
                if (eventBean.successHint.orEmpty().length > 0){
                    activity.showToast(eventBean.successHint)
                }
                eventCompletion(eventContext, eventResult = EventResult.TRUE, callback = callback)
            }
            if (it.type == ActionResult.Type.ERROR){
                eventCompletion(eventContext, eventResult = EventResult.FALSE, callback = callback)
            }
            // The caller's callback is not called for this outcome, but the next queued event can
            // still start.
            if (it.type == ActionResult.Type.CONSURRENCY){
                // 由于后面的等待异步线程不会阻塞当前事件的正常执行，所以当前事件在这里会被判断为执行成功
                eventCompletion(eventContext, eventResult = EventResult.TRUE, callback = null)
            }
        }
    }

    /**
     * 判断当前是否满足执行事件的条件
     */
    private fun checkCondition(formPage: EngineUIFlyCodeOperation2, condition:String):Boolean{
        // Evaluated only when the condition is non-empty and is recognized as a logic expression;
        // otherwise it passes.
        if (condition.length > 0 && LogicExpressionParser.isLogicExpression(condition)){
            return LogicExpressionParser.executeConditionExpression2(formPage,condition)
        }else{
            /*
            * 当条件为空或不是逻辑表达式的时候，直接执行成功
            * */
            return true
        }
    }

    /**
     * 按顺序执行 ActionBean
     */
    private fun runAction(eventContext:EventContext, actions:Array<ActionBean>,result:(ActionResult) -> Unit){
        // 当 actions 数组为空，则表示直接执行完成，并且为成功
        if (actions.isEmpty()){
            // Reported as YES, so an event with no actions, or with all of them filtered out,
            // succeeds.
            result(ActionResult(ActionResult.Type.YES))
            return
        }
        var index = 0
        while (index < actions.size){
            var formPage = this.handlerCalback.formPage
            val currentAction = actions[index]
            // AsyncResultBean items never reach a handler; their boolean maps straight to YES or
            // ERROR.
            val actionResult: ActionResult = if (currentAction is AsyncResultBean) {
                if (!currentAction.boolean) {
                    ActionResult(ActionResult.Type.ERROR)
                } else {
                    ActionResult(ActionResult.Type.YES)
                }
            } else {
                // The handler class name is looked up by action type and a new instance is created
                // through its no-arg constructor for each action; if Class.forName or the cast
                // throws, executeEvent ends the event as DISMISS.
                val handlerClass = ActionRegister.getHandlerClass(currentAction.type)
                // 当获取不到 Action 的执行类时，直接返回
                if (handlerClass == null || handlerClass.isEmpty()) {
                    result(ActionResult(ActionResult.Type.ERROR))
                    return
                }
                (Class.forName(handlerClass).newInstance() as ActionHandler).runAction(
                    formPage,
                    eventContext,
                    currentAction
                )
            }

            // DISMISS and ERROR are reported at once, and the remaining actions are skipped.
            if (actionResult.type == ActionResult.Type.DISMISS){
                result(actionResult)
                break
            }
            if (actionResult.type == ActionResult.Type.ERROR){
                result(actionResult)
                break
            }
            if (actionResult.type == ActionResult.Type.YES){
                // 当执行完成所有的事件，则直接返回
                if (index + 1 >= actions.size){
                    result(actionResult)
                    return
                }
                index += 1
                continue
            }
            if (actionResult.type == ActionResult.Type.ASYNC){
                val async = actionResult as? AsyncActionResult ?: return
                // For actions [A,B,C] where B returns ASYNC, waitResult gets [C], and its callback
                // runs runAction again with the array it is given and the same result callback, so
                // completion comes from the resumed chain.
                actions.sliceArray(index+1 until actions.size).let {
                    async.waitResult(it) {
                        this.runAction(eventContext,it,result)
                    }
                }
                return
            }
            /*
            * 对于异步执行的函数，我们分开处理 CONSURRENCY 和 ASYNC
            * ASYNC : 该方法类似于 http 协议，需要等待异步返回值
            * CONSURRENCY : 该函数的返回值和当前的正常接口执行逻辑同步
            * */
            if (actionResult.type == ActionResult.Type.CONSURRENCY){
                // 返回值不是 ConcurrencyActionResult 时，直接返回
                val consurrency = actionResult as? ConcurrencyActionResult ?: return
                actions.sliceArray(index+1 until actions.size).let {
                    // In the callback the entry is removed from the tracked list and the remaining
                    // actions run with an empty result callback, so their outcome never reaches
                    // eventCompletion.
                    consurrency.waitResult(it){
                        this.concurrenyActionResults.remove(consurrency)
                        this.runAction(eventContext,it) {}
                    }
                }
                concurrenyActionResults.add(consurrency)
                // CONSURRENCY is reported right away, so the event completes as TRUE and queued
                // events can start while this work is still pending.
                result(actionResult)
                return
            }
            index += 1
        }
    }

    /**
     * 关闭当前页面所有的并发请求
     */
    fun cancelAllConcuerrency(){
        // Calls cancel on each entry but leaves the list as it is.
        for (actionResult in this.concurrenyActionResults){
            actionResult.cancel()
        }
    }

    /**
     * action 执行完成之后的回调
     */
    private fun eventCompletion(curretEvent: EventContext,eventResult: EventResult, callback:EventCompletionCallback?){
        recordEventOut(curretEvent,eventResult)
        // Clears the queue and skips the callback, so any event still waiting never runs.
        if (eventResult == EventResult.DISMISS) {
            this.nextEvents.clear()
            this.isRunning = false
            return
        }else{
            // The callback runs while isRunning is still true, so an event it starts goes to the
            // end of the queue instead of running at once.
            callback?.handler(eventResult == EventResult.TRUE)
            this.isRunning = false
            if (this.nextEvents.size > 0) {
                // The first queued event is started, and its own completion starts the next, so
                // the queue drains one at a time in arrival order.
                val first = this.nextEvents.removeAt(0)
                this.executeEvent(first.first, first.second)
            }
            return
        }
    }

}
