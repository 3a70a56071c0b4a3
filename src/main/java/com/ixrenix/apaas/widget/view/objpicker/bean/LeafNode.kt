/*
 * Leaf node of the tree, with only a parent directory link and the leaf row layout.
 */
package com.ixrenix.apaas.widget.view.objpicker.bean

import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.objpicker.treeview.LayoutItemType

/**
 * 叶子节点
 */
class LeafNode: Node(), LayoutItemType {

    var parent: DirNode? = null

    override fun getLayoutId(): Int {
        return R.layout.item_node_leaf
    }
}
