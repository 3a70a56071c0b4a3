/*
 * Lets an exception supply extra context that AlertProbe merges into its properties.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

interface IAlertException {
    fun getContextInfo(): Map<String, Any>?
}
