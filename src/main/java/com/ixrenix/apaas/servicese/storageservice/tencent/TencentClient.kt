/*
 * Builds the COS SDK service and transfer manager for one storage configuration. The region comes
 * from the provider JSON, and MySessionCredentialProvider fetches credentials from the callback on
 * demand. The TransferManager wraps the same CosXmlService, so uploads share its region, HTTPS
 * setting and credential source.
 */
package com.ixrenix.apaas.servicese.storageservice.tencent

import android.util.Log
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import com.ixrenix.apaas.servicese.storageservice.CredentialProvider
import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.formatDateToTimestamp

class TencentClient(private val callback: OSSClientCallback) {

    /**
     * DEFAULT_SIZE.toLong() gives 1572864 bytes as the slicing threshold, and PART_SIZE gives
     * 1048576-byte parts. A 5 MiB file is above the threshold, so it is uploaded as 5 parts.
     */
    val DEFAULT_SIZE: Double = 1.5 * 1024 * 1024  // 1.5M
    val PART_SIZE: Long = 1 * 1024 * 1024  // 1M

    val tencentProviderInfo: TencentProviderInfo = TencentProviderInfo(callback.storageProvider)

    val credentialProvider: BasicLifecycleCredentialProvider
    val cosXmlService: CosXmlService
    val transferManager: TransferManager



    init {
        val config = CosXmlServiceConfig.Builder()
            .setRegion(tencentProviderInfo.region)
            .isHttps(true)//使用https
            .builder()

        this.credentialProvider = MySessionCredentialProvider(callback)
        this.cosXmlService = CosXmlService(ApplicationContext.context, config, this.credentialProvider)
        val transferConfig = TransferConfig.Builder()
            .setDivisionForUpload(DEFAULT_SIZE.toLong()) // Sets the threshold to determine whether to slice and upload.
            .setSliceSizeForUpload(PART_SIZE) // Sets the size of each part.
            .setForceSimpleUpload(false) // Does not force simple upload, so large files are sliced.
            .build()
        this.transferManager = TransferManager(this.cosXmlService, transferConfig)
    }

    class MySessionCredentialProvider(val callback: OSSClientCallback): BasicLifecycleCredentialProvider() {
        /**
         * Reads callback.credentialProvider on every refresh, so new keys are picked up. With a
         * null provider, the id, key and token are passed on as null.
         */
        override fun fetchNewCredentials(): QCloudLifecycleCredentials {
           val credentialProvider: CredentialProvider? = callback.credentialProvider
            val secretId = credentialProvider?.accessKeyID
            val secretKey = credentialProvider?.accessKeySecret
            val sessionToken = credentialProvider?.securityToken
            // The expiration string is parsed with an ISO-style UTC pattern and the result is
            // divided by 1000, so 86400000 becomes 86400. A missing or unparsable value gives 0.
            val start = credentialProvider?.expiration?.formatDateToTimestamp("yyyy-MM-dd'T'HH:mm:ss'Z'")?.toLongOrNull() ?: 0L
            val expiredTime = start / 1000
            Log.e("TAG", "expiredTime ${expiredTime}" )
            // A fixed constant is passed as the start time, and the computed value is passed as
            // the expiry.
            return SessionQCloudCredentials(
                secretId,
                secretKey,
                sessionToken,
                1556182000,
                (expiredTime)
            )
        }
    }
}
