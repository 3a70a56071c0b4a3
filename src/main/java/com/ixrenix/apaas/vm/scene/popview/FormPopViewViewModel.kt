/*
 * View model for a pop-up form whose content is laid out in a FormLayout. setModel copies the
 * confirmation, reset, title and close-button settings from its FormPopViewBean. The open, close
 * and confirm hooks run the configured events. closePopViewListener lets execClosePopView dismiss
 * the hosting dialog.
 */
package com.ixrenix.apaas.vm.scene.popview

import com.ixrenix.apaas.base.component.FormViewModel
import android.content.Context
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.vm.scene.popview.bean.FormPopViewBean
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.widget.view.layout.FormLayout

/**
 * 描述form-popview viewmodel FormPopView
 *
 */
class FormPopViewViewModel : FormControlViewModel() {

    var needConfirm: String? = null
    var confirmTitle: String? = null
    var resetWhenOpen: String? = null
    var titleAlignment = "left"
    /**
     * setModel makes this true only when the bean's value is exactly "1".
     */
    var showclosebutton = true
    var closePopViewListener: ClosePopViewListener? = null


    interface ClosePopViewListener {
        fun dismissDialog()
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        // The model must be a FormPopViewBean, or this cast throws.
        model as FormPopViewBean

        needConfirm = model.needConfirm
        confirmTitle = model.confirmTitle
        resetWhenOpen = model.resetWhenOpen
        titleAlignment = model.titlealignment
        showclosebutton = "1" == model.showclosebutton

        // Forces the bean's flex to "1" whatever it was configured as.
        model.setFlex("1")
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        val container = FormLayout(context)
        container.setMode(mode)
        return container
    }

    fun execOnOpen() {
        execEvent2(getEvent("onopen"))
    }

    /**
     * Returns true only if an onclose event with a non-blank handler exists, and then onComplete
     * receives the event's result. When it returns false, onComplete is never called, so the
     * caller must not wait for it.
     */
    fun execOnClose(onComplete: EventCompletionCallback): Boolean {
        val event: EventTriggerBean? = getEvent("onclose")
        if (event != null && !event.handler.isNullOrBlank()) {
            execEvent2(event, object : EventCompletionCallback {
                override fun handler(result: Boolean) {
                    onComplete.handler(result)
                }
            })
            return true
        }
        return false
    }

    /**
     * Same contract as execOnClose, applied to the onconfirm event.
     */
    fun execOnConfirm(onComplete: EventCompletionCallback): Boolean {
        val event: EventTriggerBean? = getEvent("onconfirm")
        if (event != null && !event.handler.isNullOrBlank()) {
            execEvent2(event, object : EventCompletionCallback {
                override fun handler(result: Boolean) {
                    onComplete.handler(result)
                }
            })
            return true
        }
        return false
    }

    /**
     * Does nothing until a listener has been set.
     */
    fun execClosePopView() {
        closePopViewListener?.dismissDialog()
    }
}
