/*
 * Holds the parsed config response: the enable and useSelf flags and the probe config map.
 */
package com.ixrenix.apaas.servicese.flyeye.tenant

class TenantConfig(val enable: Boolean, val useSelf: Boolean, val config: Map<String, Any>) {
}
