/*
 * Holds a named value; the name is fixed at construction, while the value can be replaced.
 */
package com.ixrenix.apaas.base.component.vm

/**
 *
 ***当前类名：MemoryVM
 */
internal class MemoryVM(val name : String, value : Any?) : DataVM {

    private var rawValue : Any? = value

    fun updateValue(value : Any?) {
        this.rawValue = value
    }

    fun fetchValue() = rawValue

    /**
     * A null value gives an empty string.
     */
    fun fetchStringValue() : String {
        return fetchValue()?.toString() ?: ""
    }

}
