/*
 * Searches a collection of DataVM for the first element that is both of type T and a ViewVM whose
 * code (or name, in the ForName variants) equals the argument, and returns it as T or null. The
 * Array and List overloads have identical bodies. Elements are checked in order, so the earliest
 * match wins. The JvmName fixes the Java-facing class name for these top-level functions.
 */
@file:JvmName("FindProtocolKt")

package com.ixrenix.apaas.base.component.bizuiengine

import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.ViewVM

inline fun <reified T> Array<DataVM>.firstComfirmProtocolOfViewVM(code: String): T? {
    val array = this
    for (index in array) {
        // Reified T makes the runtime type check possible; the ViewVM check is what allows code to
        // be read.
        if (index is T && index is ViewVM) {
            if (index.code == code) {
                return (index as? T)
            }
        }
    }
    return null
}

inline fun <reified T> List<DataVM>.firstComfirmProtocolOfViewVM(code: String): T? {
    val array = this
    for (index in array) {
        if (index is T && index is ViewVM) {
            if (index.code == code) {
                return (index as? T)
            }
        }
    }
    return null
}

inline fun <reified T> Array<DataVM>.firstComfirmProtocolOfViewVMForName(name: String): T? {
    val array = this
    for (index in array) {
        if (index is T && index is ViewVM) {
            // Compares name instead of code; with duplicate names, only the first in iteration
            // order is returned.
            if (index.name == name) {
                return (index as? T)
            }
        }
    }
    return null
}

inline fun <reified T> List<DataVM>.firstComfirmProtocolOfViewVMForName(name: String): T? {
    val array = this
    for (index in array) {
        if (index is T && index is ViewVM) {
            if (index.name == name) {
                return (index as? T)
            }
        }
    }
    return null
}
