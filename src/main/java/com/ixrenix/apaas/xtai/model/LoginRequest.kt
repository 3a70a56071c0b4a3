/*
 * Login credentials, where accountId is optional and is null when not given.
 */
package com.ixrenix.apaas.xtai.model

data class LoginRequest(
    val username: String,
    val password: String,
    val accountId: Long? = null
)
