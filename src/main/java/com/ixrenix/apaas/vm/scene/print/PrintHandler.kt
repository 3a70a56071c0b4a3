/*
 * Handles a print action by writing its parameters into the shared PrintStorage and then starting
 * PrintDialogActivity for a result. exceHandler checks the bean type and delegates to
 * handlePreview, which calls jumpPreviewActivity. Any exception from that path is printed and
 * shown as a failure hint, and the action then ends with an ERROR result.
 */
package com.ixrenix.apaas.vm.scene.print

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.FormPageManager2
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

/**
 * 打印事件处理器：将打印参数存入 PrintStorage，并跳转到打印预览页面。
 */
class PrintHandler : ActionHandler() {

    private val PRINT_PREVIEW = 1010
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // Beans of any other type are passed over and still reported as YES.
        if (actionBean !is PrintBean) {
            return ActionResult(ActionResult.Type.YES)
        }
        try {
            handlePreview(activity, formPage, actionBean)
        } catch (e: Exception) {
            e.printStackTrace()
            showFailHint(activity, formPage, actionBean, e)
            return ActionResult(ActionResult.Type.ERROR)
        }
        return ActionResult(ActionResult.Type.YES)
    }

    private fun handlePreview(context: Context, formPage: FormPage2, actionBean: PrintBean) {
        jumpPreviewActivity(context, formPage, actionBean)
    }

    private fun jumpPreviewActivity(
        context: Context,
        formPage: FormPage2,
        actionBean: PrintBean
    ) {
        // Cleared first so that no field left from an earlier print carries into this one.
        PrintStorage.clear()

        // pageCode为空或与当前页面相同时，直接使用当前页面创建预览
        val isSameCodePage = actionBean.pageCode.isEmpty() || formPage.formID == actionBean.pageCode
        // 否则加载指定页面
        val printPage =
            if (!isSameCodePage) FormPageManager2.loadPage(actionBean.pageCode) else formPage
        PrintStorage.page = printPage

        PrintStorage.printMode = actionBean.printMode
        PrintStorage.ctrlCode = actionBean.ctrlCode
        PrintStorage.printerInfo = actionBean.printerInfo
        // Rendering is requested only for a page loaded here. For example, pageCode "B" on current
        // page "A" loads B and sets the flag to true. An empty pageCode or "A" reuses the current
        // page and sets it to false.
        PrintStorage.isNeedRender = !isSameCodePage

        Intent(context, PrintDialogActivity::class.java).let {
            // The preview starts only from an Activity context, using request code PRINT_PREVIEW.
            // Otherwise the storage stays filled but nothing is launched.
            if (context is Activity) {
                context.startActivityForResult(it, PRINT_PREVIEW)
            }
        }
    }
}
