/*
 * Holds a progress title and value, defaulting to empty and zero.
 */
package com.ixrenix.apaas.android.login.userlogin2

data class LoginProgress(
    val title: String = "",
    val process: Float = 0f,
)
