/*
 * Extends CtrlOperation with one call that sets a string property on the entry at index of a named
 * control.
 */
package com.ixrenix.apaas.engine.uiflycode.operation

interface CombinedCtrlOperation : CtrlOperation {
    fun setCombinedCtrlProperties(ctrlName: String, property: String, value: String, index: Int)
}
