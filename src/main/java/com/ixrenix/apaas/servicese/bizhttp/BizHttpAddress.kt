/*
 * Holds one mutable, process-wide business endpoint string.
 */
package com.ixrenix.apaas.servicese.bizhttp

class BizHttpAddress {
    companion object {
        var bizEndpoint: String = ""

    }
}
