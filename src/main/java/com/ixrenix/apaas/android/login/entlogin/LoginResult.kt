/*
 * Holds a login outcome as an optional LoggedInEntView and an optional error string.
 */
package com.ixrenix.apaas.android.login.entlogin

data class LoginResult(
    val success: LoggedInEntView? = null,
    val error: String? = null
)
