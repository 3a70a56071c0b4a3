/*
 * Returns the first view model in the array whose code equals the given code, scanning in order,
 * or null when none matches or the array is empty.
 */
@file:JvmName("PageUISetKt")

package com.ixrenix.apaas.engine.bizuiengine.category

import com.ixrenix.apaas.base.component.FormViewModel

/**------------------数组查询------------------------**/
fun Array<FormViewModel>.firstFormViewModel(code: String): FormViewModel? {
    forEach { viewModel ->
        if (viewModel is FormViewModel && viewModel.code == code) {
            return viewModel
        }
    }
    return null
}
