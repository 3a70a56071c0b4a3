/*
 * Shows navigation menu entries in a FormCostManage view. The engine passes the menu to
 * updateMenuValue, which turns each PageNavigationModel into a CostBean, stores the list in
 * dataSource and refreshes the view. viewDidLoad refreshes with whatever dataSource holds at that
 * moment, which is an empty list until a menu arrives.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.text.TextUtils
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.protocol.NavigationMenuProtocol
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel
import com.ixrenix.quarora.form.costmanager.bean.CostBean
import com.ixrenix.quarora.form.costmanager.form.FormCostManage
import com.ixrenix.quarora.util.ColorParserUtils

class ExpenseManageViewModel  : FormViewModel() , NavigationMenuProtocol{

    private var dataSource = listOf<CostBean>()

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormCostManage(context)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        updateView()
    }

    override fun updateMenuValue(menuData: List<Any>) {
        // An empty menu is ignored, so the previous list stays on screen.
        if (menuData.isNotEmpty()) {
            // Reads newNav from the __linkparam map of the navigation parameters; if any step is
            // missing the result is an empty string.
            val newNav = (formViewModelCallback?.getNavigationParam()?.get("__linkparam") as? Map<*, *>)?.get("newNav")?.toString() ?: ""
            //将NavigationMenu转成CostBean,方便做是否展示页面新标记
            val newData = mutableListOf<CostBean>()
            // Each item must be a PageNavigationModel, or the cast throws ClassCastException.
            menuData.forEachIndexed { index, item ->
                val menu = item as PageNavigationModel
                CostBean().apply {
                    this.title = menu.title
                    this.pageCode = menu.pagecode
                    // The flag is the same for every item: true only when newNav is exactly "1".
                    isNewNagTag = if (!TextUtils.isEmpty(newNav)){
                        newNav == "1"
                    } else {
                        false
                    }
                    if (isNewNagTag) {
                        // Flagged items get their icon through ColorParserUtils.writeDefaultColor
                        // with the item's position; the others keep the menu icon as it is.
                        this.resIcon = ColorParserUtils.writeDefaultColor(menu.icon, index)
                    } else {
                        this.resIcon = menu.icon
                    }
                    this.description = menu.description
                    newData.add(this)
                }
            }
            // The whole list is replaced, not merged.
            this.dataSource = newData
            updateView()
        }
    }

    private fun updateView(){
        behavior?.refresh(FormViewData(dataSource))
    }
}
