/*
 * Callback told of a node's checkbox click and its new checked state.
 */
package com.ixrenix.apaas.widget.view.memberpicker.listener

import com.ixrenix.apaas.widget.view.memberpicker.bean.Node

/**
 * @Description: 监听节点选中事件
 */
interface NodeCheckListener {
    fun check(node: Node?, isChecked: Boolean)
}
