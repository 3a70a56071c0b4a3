/*
 * Contract for objects that supply process details as a map of named values.
 */
package com.ixrenix.apaas.engine.approval

interface ProcessDetailInterface {

    fun getProcessDetail(): Map<String, Any>

}
