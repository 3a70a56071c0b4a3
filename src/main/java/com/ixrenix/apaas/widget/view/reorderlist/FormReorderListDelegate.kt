package com.ixrenix.apaas.widget.view.reorderlist

/**
 * 低代码有序列表数据源回调
 */
interface FormReorderListDelegate {

    /**
     * 获取数据条数
     * @return
     */
    fun getItemCount(): Int

    /**
     * 绑定Item视图
     * @param holder FormReorderListViewHolder
     * @param position 对象位置
     */
    fun onBindItemView(holder: FormReorderListViewHolder, position: Int)

    /**
     * 获取自动编号(序号)
     * @param holder FormReorderListViewHolder
     * @param position 对象位置
     */
    fun getRowAutoIndex(holder: FormReorderListViewHolder, position: Int): String

    /**
     * 条目点击事件
     * @param position 对象位置
     */
    fun onItemClickEvent(position: Int)

    /**
     * 移动数据
     * @param fromPosition 开始位置
     * @param toPosition 目标位置
     */
    fun onMoveData(fromPosition: Int, toPosition: Int)

    /**
     * 重排序完成
     */
    fun onReorderedEvent()
}
