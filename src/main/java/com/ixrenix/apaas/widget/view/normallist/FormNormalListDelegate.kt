/*
 * Business-logic contract behind the normal list: the adapter asks it for the item count, row
 * binding, arrow visibility and clickability, and reports row clicks and checkbox changes back to
 * it by position.
 */
package com.ixrenix.apaas.widget.view.normallist

/**
 * 自定义普通列表代理
 * @描述 作为ol自定义列表的业务逻辑层
 */
interface FormNormalListDelegate {

    fun getItemCount() : Int
    /**
     * 更新Item view
     */
    fun onBindItemView(holder: FormNormalListViewHolder, position: Int)

    /**
     * 可否显示箭头
     */
    fun canShowArrow() : Boolean

    /**
     * 可否点击item
     */
    fun isCanItemClick(): Boolean

    /**
     * 点击 item
     */
    fun onItemClickEvent(position: Int)

    /**
     * 是否有勾选
     */
    fun isItemCheck(position: Int) : Boolean

    /**
     * 更新item勾选状态
     */
    fun updateItemCheck(position:Int, checkStatus: Boolean)

}
