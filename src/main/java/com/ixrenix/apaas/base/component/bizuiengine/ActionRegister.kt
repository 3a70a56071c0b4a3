/*
 * Keeps one shared map from an action type string to a bean class name and a handler class name,
 * and looks both up by type.
 */
package com.ixrenix.apaas.base.component.bizuiengine

object ActionRegister {

    private class RegisterItem(val beanClass: String, val handlerClass: String)

    private val registerMap = mutableMapOf<String, RegisterItem>()

    fun register(type: String, beanClass: String, handlerClass: String) {
        /**
         * Registering a type again replaces its earlier entry; lookups of unregistered types
         * return null.
         */
        registerMap[type] = RegisterItem(beanClass, handlerClass)
    }

    fun getBeanClass(type: String): String? {
        return registerMap[type]?.beanClass
    }

    fun getHandlerClass(type: String): String? {
        return registerMap[type]?.handlerClass
    }


}
