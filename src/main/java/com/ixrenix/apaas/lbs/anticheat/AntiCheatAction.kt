/*
 * Lists the outcomes of a policy decision; the manager skips the dialog only on NONE.
 */
package com.ixrenix.apaas.lbs.anticheat

internal enum class AntiCheatAction {
    NONE,
    WARNING,
    STRICT,
}
