/*
 * An enterprise name together with the account and password stored for it.
 */
package com.ixrenix.apaas.android.login.entlogin

data class EntCredentialSnapshot(
    val entName: String,
    val account: String,
    val password: String
)
