/*
 * Receives the list of chosen nodes when a selection is submitted.
 */
package com.ixrenix.apaas.widget.view.objpicker

import com.ixrenix.apaas.widget.view.objpicker.bean.Node

/**
 * Node 选择提交监听
 */
fun interface NodeSubmitListener {

    fun onSubmit(nodes: List<Node>)

}
