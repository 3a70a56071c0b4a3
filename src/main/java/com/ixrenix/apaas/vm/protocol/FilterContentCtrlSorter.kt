/*
 * Holds one shared, ordered list of control type names. A control's sort rank is its position in
 * that list, and aliases map onto listed names. insertCtrl changes the ranks for every later
 * caller, because the list lives in a singleton.
 */
package com.ixrenix.apaas.vm.protocol

object FilterContentCtrlSorter {

    private val sortedCtrls = mutableListOf(
        "scan", /*扫描*/
        "filtertextinput", /*筛选-文本搜索*/
        "filteradvancesearch", /*高级搜索*/
        "filtersort", /*筛选排序*/
        "dropdownbox", /*下拉框*/
        "cascade", /*级联下拉*/
        "datatree",/*下拉树*/
        "datepicker", /*单选日期*/
        "checkbutton", /*复选框*/
        "numberinputrange", /*数字范围*/
        "daterange", /*日期段*/
        "selectbox", /*单选框*/
        "sortbutton", /*排序按钮*/
    )

    /**
     * 获取排序索引
     */
    fun getSortIndex(type: String?): Int {
        if (type.isNullOrEmpty()) return Int.MAX_VALUE
        // Several incoming names share the rank of one listed name.
        val findType = when (type) {
            "searchbar" -> "filtertextinput"
            "date", "filterdatepicker" -> "datepicker"
            else -> type
        }
        return sortedCtrls.indexOf(findType).let { if (it == -1) Int.MAX_VALUE else it }
    }

    /**
     * 获取有序筛选控件列表
     */
    fun getFilterSortedCtrls(): List<String> = this.sortedCtrls.toList()

    /**
     * 新增控件
     * @param type 要插入的控件
     * @param position 插入索引
     *
     * @return 成功：true，失败：false
     */
    fun insertCtrl(type: String, position: Int): Boolean {
        // A position equal to size appends. A negative position is not checked here, so add throws
        // IndexOutOfBoundsException.
        if (position > this.sortedCtrls.size) return false
        this.sortedCtrls.add(position, type)
        return true
    }

}
