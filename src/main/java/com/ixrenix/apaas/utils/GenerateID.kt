/*
 * Makes random string IDs: a UUID, or a decimal integer below bound.
 */
package com.ixrenix.apaas.utils

import java.util.Random
import java.util.UUID

object GenerateID {
    fun uuid(): String {
        return UUID.randomUUID().toString()
    }

    fun intID(bound: Int = Int.MAX_VALUE): String {
        return "${Random().nextInt(bound)}"
    }
}
