/*
 * Shared base for DirNode and LeafNode: key, display text, checked flag and extra properties, all
 * mutable.
 */
package com.ixrenix.apaas.widget.view.objpicker.bean

/**
 * root节点
 */
open class Node {

    /**
     * 键值
     */
    var keyValue: String = ""
    /**
     * 节点显示值
     */
    var textValue: String = ""

    var isChecked: Boolean = false

    var extraProperties: MutableList<ExtraProperty> = mutableListOf()

}
