/*
 * Holds the four temporary storage credential values as strings.
 */
package com.ixrenix.apaas.servicese.storageservice

class CredentialProvider(
    val accessKeyID: String,
    val accessKeySecret: String,
    val expiration: String,
    val securityToken: String
)
