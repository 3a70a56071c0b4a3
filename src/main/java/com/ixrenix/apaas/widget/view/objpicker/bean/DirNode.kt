/*
 * Directory node of the picker tree, with a link to its parent, its mutable child list and the
 * directory row layout.
 */
package com.ixrenix.apaas.widget.view.objpicker.bean

import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.objpicker.treeview.LayoutItemType

/**
 * 目录节点
 */
class DirNode: Node(), LayoutItemType {

    var parent: DirNode? = null
    val child: MutableList<Node> = mutableListOf()


    override fun getLayoutId(): Int {
        return R.layout.item_adapter_dir
    }
}
