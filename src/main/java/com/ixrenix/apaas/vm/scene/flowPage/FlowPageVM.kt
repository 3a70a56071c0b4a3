/*
 * Holds the tab entries (title and page code) of a page flow. They come either from navigation
 * menu data or, on the first read of refItems while the list is still empty, from the flow bean's
 * page references.
 */
package com.ixrenix.apaas.vm.scene.flowPage

import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.NavigationMenuProtocol
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel
import com.ixrenix.apaas.vm.scene.flowPage.bean.PageFlowBean

/**
 *
 *   desc   : 页面流程vm
 *
 */
class FlowPageVM(val pageFlowBeans: PageFlowBean) : ViewVM, NavigationMenuProtocol {
    /**
     * Backing list shared by updateMenuValue and the refItems getter. Menu data is appended to it
     * and never cleared.
     */
    private val _refItems: MutableList<RefItem> = ArrayList()

    /**
     * 获取code
     *
     * @return
     */
    override val code: String
        get() = pageFlowBeans.code

    override val name: String
        /**
         * 获取name
         *
         * @return
         */
        get() = ""

    /**
     * 更新菜单Pagecode
     *
     * @param menuData 菜单数据
     */
    override fun updateMenuValue(menuData: List<Any>) {
        for (item in menuData) {
            // Every element must be a PageNavigationModel, or the cast throws ClassCastException.
            val menu = item as PageNavigationModel
            val title = menu.title
            val pageCode = menu.pagecode
            _refItems.add(RefItem(title, pageCode))
        }
    }

    val refItems: Array<RefItem>
        get() {
            // Seeds from pageRefs only while the list is empty, so entries already added by menu
            // data block the seeding. For example, two refs and no menu data give a two-item
            // array.
            if (_refItems.isEmpty() && !pageFlowBeans.pageRefs.isEmpty()) {
                val pageRefs = pageFlowBeans.pageRefs
                val refItems = pageRefs.map { RefItem(it.title, it.pageCode) }
                _refItems.addAll(refItems)
            }
            // toTypedArray returns a fresh array on each read, so changes to the result do not
            // reach _refItems.
            return _refItems.toTypedArray()
        }

    class RefItem(val title: String, val pageCode: String)

}
