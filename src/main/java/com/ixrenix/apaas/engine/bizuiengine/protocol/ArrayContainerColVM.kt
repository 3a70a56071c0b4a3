/*
 * Holds the view models of one array column and mirrors column-level title, required, hidden and
 * readonly onto them. Each setter stores the value first, then pushes it through
 * updateControlProperty to every DataVM that implements FCControlProtocol; other DataVMs are
 * skipped. Assigning a new dataVMs list pushes nothing, so only later property assignments reach
 * the new list.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

import com.ixrenix.apaas.base.component.vm.DataVM

class ArrayContainerColVM {
    /**
     * 单个列是一个数组且允许数组中嵌套子控件
     */
    var dataVMs: List<DataVM> = ArrayList()
    var ctrlName = ""
    var title: String = ""
        set(value) {
            field = value
            dataVMs.forEach { dataVM ->
                dataVM.let {
                    (it as? FCControlProtocol)?.updateControlProperty("title",value)
                }
            }
        }
    var required: Boolean = false
        set(value) {
            field = value
            dataVMs.forEach { dataVM ->
                dataVM.let {
                    (it as? FCControlProtocol)?.updateControlProperty("required",value)
                }
            }
        }

    var hidden: Boolean = false
        set(value) {
            field = value
            dataVMs.forEach { dataVM ->
                dataVM.let {
                    (it as? FCControlProtocol)?.updateControlProperty("hidden",value)
                }
            }
        }
    var readonly: Boolean = false
        set(value) {
            field = value
            dataVMs.forEach { dataVM ->
                dataVM.let {
                    (it as? FCControlProtocol)?.updateControlProperty("readonly",value)
                }
            }
        }

}
