/*
 * Shows an AlertBean as a MaterialDialog, taking the title from the notice style and the content
 * from the message. One or two buttons become the positive and negative actions, and three or more
 * become a list of items. With no buttons, the dialog closes itself after three seconds. A chosen
 * button fires its handler id as a new event on the page. The handler returns YES as soon as the
 * dialog is built, not when the user answers.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import android.os.Handler
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.R
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.AlertBean
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.utils.safeGet

class AlertHandler : ActionHandler() {
    override fun exceHandler(activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // A bean of any other type is not shown but still counts as success.
        if (actionBean !is AlertBean) return ActionResult(ActionResult.Type.YES)

        val builder = MaterialDialog.Builder(activity)
            .canceledOnTouchOutside(false)
            .title(actionBean.noticeStyle.value)
            .content(actionBean.message)


        val size = actionBean.buttons.size
        if (size in 1..2) {
            // The first button is positive; with exactly two, the last is negative. For example,
            // ["OK", "Cancel"] gives OK positive and Cancel negative.
            builder.positiveText(actionBean.buttons.first().title)
            builder.onPositive { dialog, which ->
                dialog.dismiss()
                execEvent(formPage, actionBean.buttons.first().handler)
            }
            if (actionBean.buttons.size == 2) {
                builder.negativeText(actionBean.buttons.last().title)
                builder.onNegative { dialog, which ->
                    dialog.dismiss()
                    execEvent(formPage, actionBean.buttons.last().handler)
                }
            }
        }

        // With three or more buttons, list index which matches the order of the buttons. An
        // out-of-range index gives null from safeGet, and execEvent then does nothing.
        if (actionBean.buttons.size >= 3) {
            val items = actionBean.buttons.map { it.title }
            builder.items(items)
                .itemsColor(activity.resources.getColor(R.color.primary))
                .itemsGravity(GravityEnum.START)
                .theme(Theme.LIGHT)
                .itemsCallback { dialog, view, which, text ->
                    val safeGet = actionBean.buttons.safeGet(which)
                    execEvent(formPage, safeGet?.handler)
                }
        }

        if (actionBean.buttons.isEmpty()){
            builder.showListener { dialog ->
                Handler().postDelayed({
                    dialog.dismiss()
                }, 3 * 1000L)
            }
        }

        // When the activity is finishing or destroyed the dialog is not shown, yet the result is
        // still YES.
        if (!activity.isFinishing && !activity.isDestroyed){
            builder.show()
        }
        return ActionResult(ActionResult.Type.YES)
    }

    private fun execEvent(formPage: FormPage2, trigger: String?) {
        if (trigger == null) {
            return
        }
        // The new event context carries only the handler id; executeEvent gets null as its second
        // argument.
        val eventContext = EventContext()
        eventContext.handlerID = trigger
        formPage.executeEvent(eventContext, null)
    }
}
