/*
 * Callback that receives the chosen nodes when the selection is confirmed.
 */
package com.ixrenix.apaas.widget.view.memberpicker.listener

import com.ixrenix.apaas.widget.view.memberpicker.bean.Node

/**
 * @Description:    人员选择确定回调
 */
interface MemberPickerSelectListener {
    fun onSelect(selectNodes: List<Node?>?)
}
