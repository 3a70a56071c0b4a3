/*
 * Results of an environment check; UNKNOWN is cached only briefly, then retried.
 */
package com.ixrenix.apaas.lbs.anticheat

internal enum class AntiCheatDetection {
    NORMAL,
    CHEAT,
    UNKNOWN,
}
