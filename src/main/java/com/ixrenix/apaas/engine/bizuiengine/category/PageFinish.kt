/*
 * Extension functions on FormPage2 that close the current page, a number of pages, or pages back
 * to a target page, each by building a FinishAction. If the page's event handler is running, a
 * FinishEventContext is handed to the page's executeEvent; otherwise the action exits immediately.
 */
package com.ixrenix.apaas.engine.bizuiengine.category

import com.ixrenix.apaas.engine.bizuiengine.action.FinishAction
import com.ixrenix.apaas.engine.bizuiengine.action.FinishEventContext
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.persistence.UIForm

private fun FormPage2.finish(finishAction: FinishAction){
    val handler = this.eventHandler
    // While an event runs, the exit is passed in as a FinishEventContext, which PageEventHandler
    // handles by dismissing queued events and then calling exit.
    if (handler.isRunning){
        this.executeEvent(FinishEventContext(finishAction),null)
    }else{
        finishAction.exit()
    }
}

/**
 * finish 页面
 */
fun FormPage2.finish(pageCode:String? = null){
    this.finish(FinishAction.Builder.finish(pageCode))
}

/**
 * finish 多个页面
 */
fun FormPage2.finishCount(count:Int){
    this.finish(FinishAction.Builder.finishCount(count))
}

/**
 * finish 到 TargetPage
 */
fun FormPage2.finishToPageCode(pageCode:String){
    this.finish(FinishAction.Builder.finishToPageCode(pageCode))
}

/**
 * finish 到 TargetPage
 * @param pageName page 在配置中的名字
 */
fun FormPage2.finishToPageName(pageName:String){
    val targetPageCode = UIForm.getPageCode(pageName)
    // A name with no known page code falls back to finish() with a null pageCode.
    if (targetPageCode.length == 0){
        this.finish()
    }else{
        this.finish(FinishAction.Builder.finishToPageCode(targetPageCode))
    }
}
