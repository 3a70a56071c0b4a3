package com.ixrenix.apaas.vm.viewmodel

import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.utils.safeGet

/**
 * 判断一行的数据是否被修改过，是否与初始值相同
 */
public val ArrayContainerRowVM.isModifiedRow: Boolean
    get() {
        // True as soon as one FormControlViewModel differs from its origin value. Other view
        // models are ignored, and an empty row is false.
        var result = false
        for (model in this.rowVMs) {
            if (model is FormControlViewModel) {
                result = !model.isSameAsOriginValue
                if (result) {
                    break
                }
            }
        }
        return result
    }

internal fun MutableList<ArrayContainerRowVM>.clearRowVMs() {
    // Each view model is detached from its behavior and destroyed before the rows leave the list.
    this.forEach { rowVM ->
        rowVM.rowVMs.forEach {
            it.behavior = null
            it.onDestroy()
        }
    }
    this.clear()
}

internal fun MutableList<ArrayContainerRowVM>.removeRowVM(position: Int) {
    // When safeGet yields null, nothing is destroyed or removed.
    val rowVM = this.safeGet(position) ?: return
    rowVM.rowVMs.forEach {
        it.behavior = null
        it.onDestroy()
    }
    this.removeAt(position)
}

internal fun MutableList<ArrayContainerRowVM>.removeAllRowVM(target: List<ArrayContainerRowVM>) {
    target.forEach {
        it?.rowVMs?.forEach {
            it.behavior = null
            it.onDestroy()
        }
    }
    this.removeAll(target)
}
