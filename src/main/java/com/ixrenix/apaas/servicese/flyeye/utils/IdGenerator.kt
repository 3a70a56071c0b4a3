/*
 * Builds a fresh random UUID on every read, with dashes stripped to 32 hex characters.
 */
package com.ixrenix.apaas.servicese.flyeye.utils

import java.util.UUID

object IdGenerator {
    val radomId get() = UUID.randomUUID().toString().replace("-", "")
}
