/*
 * Builds the menu control: it wires a FormMenuView to its child menu-item view models, shows only
 * the children that are authorized and not hidden, and turns a tap on an item into that item's
 * "onclicked" event. viewDidLoad registers this object as the click listener and as each child's
 * hide listener, then does the first refresh. Each refresh rebuilds two parallel lists, beans and
 * display values, in child order. A click index is mapped back to a bean through those lists.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.os.CountDownTimer
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.vm.model.widget.FormMenuBean
import com.ixrenix.apaas.vm.model.widget.FormMenuItemBean
import com.ixrenix.apaas.widget.view.menu.FormMenuView
import com.ixrenix.apaas.widget.view.menu.MenuItemValue

class FormMenuViewModel : FormControlViewModel(), FormMenuView.OnMenuItemClickListener, FormMenuItemViewModel.OnHiddenMenuItemVMListener {
    private var timer: CountDownTimer? = null
    /**
     * Kept in the same order as itemValues, so the index the view reports in onClickMenuItem
     * selects the matching bean here.
     */
    private val visibleItems = mutableListOf<FormMenuItemBean>()
    private val itemValues = mutableListOf<MenuItemValue>()
    private var isClickAble = true
    override fun clone(): Any {
        return super.clone()
    }

    private fun getTheModel(): FormMenuBean {
        return model as FormMenuBean
    }

    override fun initView(context: Context): FormViewBehavior<*>? {
        return FormMenuView(context)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        val view = formViewBehavior as FormMenuView
        view.setViewObservable(this)
        view.onMenuItemClickListener = this

        val menuVMs = subVMs.filterIsInstance<FormMenuItemViewModel>()
        menuVMs.forEach {
            it.onHiddenMenuItemVMListener = this
        }
        refreshVisibleView(view)
    }

    private fun refreshVisibleView(view: FormMenuView) {
        val menuVMs = subVMs.filterIsInstance<FormMenuItemViewModel>()
        // 过滤出授权了且未隐藏的菜单项
        visibleItems.clear()
        itemValues.clear()
        menuVMs.forEach {
            val theModel = it.theModel
            var isVisible = true
            // An item with a function code is shown only if the logged-in account lists that code.
            // With no account info, the null-safe chain compares null == true, which is false, so
            // the item is hidden.
            if (!theModel.functionCode.isNullOrBlank()) {
                isVisible = UserInfo.accountInfo?.functionCodes?.contains(theModel.functionCode) == true
            }

            if (isVisible) { // 如果已经确定了不可显示, 那就不需要再判断了
                isVisible = !it.isHidden
            }
            if (isVisible) {
                visibleItems.add(theModel)
                val value = MenuItemValue(theModel.icon, theModel.text, theModel.debounceInterval )
                itemValues.add(value)
            }
        }
        // Zero or one visible item uses INDIVIDUAL display, and two or more use POP. For example,
        // three children with one unauthorized leave two items, which gives POP.
        view.displayMode = if (visibleItems.size <= 1) FormMenuView.MenuItemDisplay.INDIVIDUAL else FormMenuView.MenuItemDisplay.POP
        updateView()
    }

    private fun updateView() {
        behavior?.refresh(FormViewData(itemValues))
    }

    override fun onClickMenuItem(menuItemV: MenuItemValue, index: Int) {
        if (formViewModelCallback == null) {return}

        // An index past the visible list gives a null event, which is still passed to execEvent.
        // An in-range item with no "onclicked" trigger returns without executing anything.
        val clickEvent: EventTriggerBean? = if (index < visibleItems.size) visibleItems[index].getEventWithTrigger("onclicked") ?: return else null
        formViewModelCallback?.execEvent(EventContext(clickEvent), null)
    }
    /**
     * A child calls this after changing its hidden state; the visible lists and display mode are
     * then rebuilt from scratch.
     */
    override fun onHiddenItem() {
        val view = behavior?.view
        if (behavior == null || view !is FormMenuView) return

        Dispatcher.mainIfNeed {
            refreshVisibleView(view)
        }
    }
}
