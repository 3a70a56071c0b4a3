/*
 * Registry that maps a widget type string to the names of its model and view-model classes;
 * register fills it and the two getters read it.
 */
package com.ixrenix.apaas.base.component.service

object WidgetRegister {

    private val registerMap = mutableMapOf<String, WidgetRegisterItem>()

    fun register(type: String, modelClass: String, viewModelClass: String) {
        val item = WidgetRegisterItem(
            modelClass = modelClass,
            viewModelClass = viewModelClass
        )
        // A later call with the same type replaces the earlier pair.
        registerMap[type] = item
    }

    /**
     * Returns null for a type that was never registered.
     */
    fun getViewModelClass(type: String): String? {
        val item = registerMap[type]
        return item?.viewModelClass
    }

    fun getModelClass(type: String): String? {
        val item = registerMap[type]
        return item?.modelClass
    }

    private class WidgetRegisterItem(
        internal val modelClass: String,
        internal val viewModelClass: String
    )
}
