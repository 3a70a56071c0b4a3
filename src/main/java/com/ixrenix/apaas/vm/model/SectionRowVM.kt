/*
 * Row view model for a sectioned list that keeps its section and row positions and reports whether
 * any form control in the row differs from its original value.
 */
package com.ixrenix.apaas.vm.model

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel

class SectionRowVM(vm: FormViewModel): ArrayContainerRowVM(vm) {
    var sectionPosition: Int? = null
    var rowPosition: Int? = null

    init {
        // Forces the row's style to Normal at construction; a null rowVM skips this.
        rowVM?.viewStyle = ViewStyle.Normal
    }


    fun isModifiedRow(): Boolean{
        // A row with no sub view models counts as unmodified; children that are not
        // FormControlViewModel are ignored.
        val vms = subVMs ?: return false
        for (sub in vms) {
            if (sub is FormControlViewModel) {
                if (!sub.isSameAsOriginValue()) {
                    return true
                }
            }
        }
        return false
    }

}
