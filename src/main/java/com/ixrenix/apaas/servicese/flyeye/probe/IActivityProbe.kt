/*
 * Contract for probes that expose a group identifier.
 */
package com.ixrenix.apaas.servicese.flyeye.probe

interface IActivityProbe {
    val groupId: String
}
