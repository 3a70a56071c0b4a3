/*
 * Callback contract that receives the identifier of the exception handler to run.
 */
package com.ixrenix.apaas.vm.scene.receipt

interface OnExcEventListener {
    fun excEvent(handlerId: String)
}
