/*
 * Replaces the shared selection list with the nodes submitted from the picker and reloads the
 * popup menu adapter from it.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import com.ixrenix.apaas.widget.view.objpicker.NodeSubmitListener
import com.ixrenix.apaas.widget.view.objpicker.bean.Node

/**
 * 对选择信息等弹框的提交监听
 */
class DialogSubmitListener(private val selected: MutableList<Node>,
                           private val externalAdapter: DetailSupportActivity.SimplePopMenuAdapter) : NodeSubmitListener {

    override fun onSubmit(nodes: List<Node>) {
        // Clearing first drops earlier picks instead of merging with them.
        selected.clear()
        selected.addAll(nodes)
        //reload adapter
        externalAdapter.refreshData(selected)
    }
}
