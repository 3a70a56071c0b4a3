/*
 * Tenant and user identity with a token whose expiry is kept as text, not a time type.
 */
package com.ixrenix.apaas.xtai.model

data class LoginData(
    val tenantId: Long,
    val tenantName: String,
    val username: String,
    val token: String,
    val tokenExpires: String
)
