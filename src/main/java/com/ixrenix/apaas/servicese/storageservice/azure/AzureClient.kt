/*
 * Builds and caches a shared-access-signature storage account for one callback, and rebuilds it
 * when the stored token expiry is missing, cannot be parsed, or falls within ten seconds. Each
 * rebuild reads a fresh expiry and token from the callback's credential provider. It connects over
 * HTTPS and uses the provider info's access key ID as the account name.
 */
package com.ixrenix.apaas.servicese.storageservice.azure

import com.microsoft.azure.storage.CloudStorageAccount
import com.microsoft.azure.storage.StorageCredentialsSharedAccessSignature
import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback
import com.ixrenix.apaas.utils.formatDateToTimestamp
import java.util.Date

class AzureClient(private val callback: OSSClientCallback) {
    /**
     * Reused only while expiration is non-empty and not close to expiry.
     */
    private var azureAccount: CloudStorageAccount? = null
    private var expiration: String = ""
    val azureProviderInfo: AzureProviderInfo =
        AzureProviderInfo(callback.storageProvider)

    fun getAzureAccount(): CloudStorageAccount {
        // With an empty expiration, as on the first call, a new account is always built.
        if (expiration.isNotEmpty()) {
            val expireTime =
                formatDateToTimestamp(expiration, "yyyy-MM-dd'T'HH:mm:ss'Z'")?.toLongOrNull()
                    ?: 0
            // Drop the cached account when the token expires within the next 10 seconds
            if (expireTime < Date().time + 10000) {
                azureAccount = null
            }
            azureAccount?.let {
                return it
            }
        }
        val credentialProvider =
            callback.credentialProvider ?: throw Exception("Azure认证信息为空")
        expiration = credentialProvider.expiration
        val auth = credentialProvider.securityToken
        val credentials = StorageCredentialsSharedAccessSignature(auth)
        return CloudStorageAccount(
            credentials,
            true,
            "core.chinacloudapi.cn",
            azureProviderInfo.accessKeyID
        ).apply {
            azureAccount = this
        }
    }
}
