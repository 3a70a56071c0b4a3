/*
 * Tab board content layout that may hide on overflow only when a child is a recycle view and flex
 * is positive.
 */
package com.ixrenix.apaas.vm.viewmodel

import com.ixrenix.apaas.utils.safeToInt

class FormTabBoardContentViewModel : FormLayoutModel() {

    override fun clone(): Any {
        return super.clone()
    }

    override fun canHiddenWhenOverFlow(): Boolean {
        return childNodes.firstOrNull {
            isRecycleView(it.type)
        }?.let {
            flex.safeToInt() > 0
        } ?: false
    }
}
