/*
 * Contract for pushing a new list of menu entries into a navigation menu control.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

interface NavigationMenuProtocol{
    fun  updateMenuValue(menuData: List<Any>)
}
