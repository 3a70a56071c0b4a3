/*
 * A row of buttons that builds its items from its FormButtonGroupItemViewModel children.
 * viewDidLoad styles the view, registers this object for clicks and as each item's enable
 * listener, and then builds the items. refreshVisibleItemView drops buttons whose function code
 * the current account lacks, works out each button's flag from its disable expression, and fills
 * visibleItems and itemValues side by side before pushing them to the view. A click maps its
 * position back into visibleItems to find that button's "onclicked" event.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.vm.model.widget.FormButtonGroupBean
import com.ixrenix.apaas.vm.model.widget.FormButtonGroupItemBean
import com.ixrenix.apaas.vm.viewmodel.FormButtonGroupItemViewModel.OnEnableButtonGroupItemListener
import com.ixrenix.apaas.widget.view.buttongroup.ButtonGroupItemValue
import com.ixrenix.apaas.widget.view.buttongroup.FormButtonGroupView
import com.ixrenix.apaas.widget.view.buttongroup.FormButtonGroupView.OnButtonGroupItemClickListener

class FormButtonGroupViewModel : FormControlViewModel(),
    OnButtonGroupItemClickListener, OnEnableButtonGroupItemListener {

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormButtonGroupView(context)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        // Any other behavior type is ignored, so no listeners are registered and no items are
        // built.
        val view = formViewBehavior as? FormButtonGroupView ?: return
        view.setStyle(theModel.style)
        view.setViewObservable(this)
        view.setButtonGroupItemClickListener(this)
        subVMs.filterIsInstance<FormButtonGroupItemViewModel>().forEach {
            it.setHiddenButtonGroupItemListener(this)
        }
        refreshVisibleItemView(false)
    }

    override fun onButtonGroupItem(buttonGroupItemValue: ButtonGroupItemValue, position: Int) {
        val callback = formViewModelCallback ?: return
        var eventTrigger: EventTriggerBean? = null
        // The trigger is looked up only for a position inside visibleItems whose value reports
        // isEnabled false. In every other case, an EventContext with a null trigger is still
        // passed to execEvent.
        if (position < visibleItems.size && !buttonGroupItemValue.isEnabled) {
            eventTrigger = visibleItems[position].getEventWithTrigger("onclicked")
        }
        callback.execEvent(EventContext(eventTrigger), null)
    }

    override fun onEnableButtonGroupItem(enable: Boolean) {
        // The flag from one item is OR-ed into every item's state on rebuild, not only the
        // sender's.
        refreshVisibleItemView(enable)
    }

    private fun refreshVisibleItemView(enable: Boolean) {
        val subVMs = subVMs.filterIsInstance<FormButtonGroupItemViewModel>()
        // Both lists are cleared and refilled together, so index i in itemValues is the button at
        // index i in visibleItems, as onButtonGroupItem expects.
        visibleItems.clear()
        itemValues.clear()
        for (subVM in subVMs) {
            val itemModel = subVM.theModel
            // 配置了功能权限码的按钮，仅当账号拥有该权限时才显示
            val visible = if (itemModel.functionCode.isNullOrBlank()) {
                true
            } else {
                // Without account info or a function code list, a button that has a function code
                // stays hidden.
                UserInfo.accountInfo?.functionCodes?.contains(itemModel.functionCode) == true
            }
            val enableItem = parseExpression(itemModel.disable) || enable
            if (visible) {
                visibleItems.add(itemModel)
                val itemValue = ButtonGroupItemValue(
                    itemModel.text,
                    itemModel.icon,
                    enableItem
                )
                itemValues.add(itemValue)
            }
        }
        updateView()
    }

    private fun updateView() {
        val behavior = behavior
        behavior?.refresh(FormViewData(itemValues))
    }

    private fun parseExpression(disable: String?): Boolean {
        return try {
            // The disable expression is resolved through parseLogicExpression and then passed to
            // check. An empty result gives false, only "1" gives true, and any exception,
            // including a null from check, gives false.
            val disableState = check(parseLogicExpression(disable))!!
            if (disableState.isEmpty()) false else "1" == disableState
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private val theModel: FormButtonGroupBean
        get() = model as FormButtonGroupBean

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Holds the display values of the shown buttons, in the same order as visibleItems.
     */
    private val itemValues: MutableList<ButtonGroupItemValue> = mutableListOf()

    private val visibleItems: MutableList<FormButtonGroupItemBean> = mutableListOf()

}
