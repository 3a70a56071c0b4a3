/*
 * Decides how a back or close request on a FormPage2 is answered, and reports through the callback
 * whether the page may close. The checks run in a fixed order. An "onreturn" event handler comes
 * first. Next is a confirmation dialog when the page sets a return message. Next is clearing the
 * cache when caching is enabled. If none of these apply, the page closes directly.
 */
package com.ixrenix.apaas.engine.bizuiengine.category

import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.showAsk

class PageCloseResponse(val callback: Callback){

    interface Callback {
        val formPage: FormPage2
    }

    fun tryToClosePage(callback:(Boolean)->Unit){
        val formPage = this.callback.formPage

        // 查找当前页面监听返回事件的配置
        var eventListItem:EventTriggerBean? = null
        // firstOrNull is used only to stop at the first "onreturn" trigger with a non-empty
        // handler, which it records.
        formPage.pageBean.eventList.firstOrNull {item ->
            if (item.trigger == "onreturn" && item.handler != "") {
                eventListItem = item
                return@firstOrNull true
            }
            return@firstOrNull false
        }
        var returnAlertMessage = formPage.pageBean.returnAlertMessage.orEmpty()

        // 存在事件，交给业务
        if (eventListItem != null) {
            val eventContext = EventContext(eventListItem!!)
            // The event takes over closing: the callback always receives false, whatever the
            // event's result.
            formPage.executeEvent(eventContext, object : EventCompletionCallback {
                override fun handler(result: Boolean) {
                    callback(false)
                }
            })
            return
        }

        // 设置了关闭弹窗
        val activity = formPage.activity
        if (returnAlertMessage.length > 0) {
            // Without an activity, no dialog is shown and the callback is not called.
            if (activity == null) return
            // Only the positive button leads to closing. Any other button leaves the page open and
            // never calls the callback.
            activity.showAsk(returnAlertMessage) { result ->
                when (result) {
                    TipDialog.ButtonType.POSITIVE -> {
                        // With page caching off, the page closes at once. Otherwise the close
                        // waits for the cache check.
                        if (!formPage.isPageCacheEnable) {
                            callback(true)
                            return@showAsk
                        }
                        // 返回时，清除页面缓存
                        formPage.cacheOperation.execCleanPageCacheIfNeed {
                            callback(true)
                        }
                    }
                    else -> { }
                }
            }
            return
        }

        // 关闭时，清除页面缓存
        if (formPage.cacheOperation.isCacheEnable) {
            // Closing waits for the cache check's completion. If that completion never runs, the
            // callback is not called.
            formPage.cacheOperation.execCleanPageCacheIfNeed {
                callback(true)
            }
            return
        }

        // No event, no message and no cache: the page closes immediately.
        callback(true)
    }
}
