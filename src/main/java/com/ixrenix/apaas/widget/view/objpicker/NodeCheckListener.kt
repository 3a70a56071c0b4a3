package com.ixrenix.apaas.widget.view.objpicker

import com.ixrenix.apaas.widget.view.objpicker.bean.Node

/**
 * Node 选中时的回调
 */
interface NodeCheckListener {

    /**
     * @return 返回的 @param isChecked 是否拦截。false 标识拦截
     */
    fun onChecked(isChecked: Boolean, node: Node): Boolean

    /**
     * 当前节点是否可以点击或者选择
     */
    fun isEnable(node: Node): Boolean

}
