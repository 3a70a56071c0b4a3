/*
 * Declares optional hooks for controls tied to data-request associations: one is notified when an
 * associated value changes, the other reports whether a view model and code match. The match hook
 * returns false by default.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

import com.ixrenix.apaas.base.component.FormViewModel

interface AssociatedProtocol {

    /**
     * dataRequest 中value关联关系值改变
     * @param vm
     */
    fun associatedValueChanged(vm: FormViewModel?, values: String?) {

    }

    /**
     * 是否已经适配到当前控件
     * @param vm
     */
    fun associatedMatch(vm: FormViewModel, code: String): Boolean {
        return false
    }


}
