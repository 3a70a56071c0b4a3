/*
 * Picks the storage config of the current tenant and builds an OSSClientCallback around it. That
 * callback is handed to the service registered under the config's provider name. Six providers are
 * registered at init, and registerOSS can add or replace one by key. Every operation needs both a
 * tenant and a registered provider, otherwise it throws.
 */
package com.ixrenix.apaas.servicese.storageservice

import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.providertoken.ProviderTokenMaintainer
import com.ixrenix.apaas.servicese.storageservice.aliyun.AliYunService
import com.ixrenix.apaas.servicese.storageservice.aws.AWSService
import com.ixrenix.apaas.servicese.storageservice.azure.AzureService
import com.ixrenix.apaas.servicese.storageservice.huawei.HuaWeiService
import com.ixrenix.apaas.servicese.storageservice.minio.MinioAWSService
import com.ixrenix.apaas.servicese.storageservice.tencent.TencentService
import org.json.JSONObject
import kotlin.jvm.JvmStatic

object OSSRoute {

    private val ALI_YUN = "aliyun"

    private val AZURE = "azure"

    // 华为
    private val HUAWEI = "huawei"

    // 腾讯
    private val TENCENT = "tencent"

    private val AWS = "awss3"

    //Minio
    private val MINIO = "minio"

    /**
     * Keyed by provider string; a later registration with the same key replaces the earlier
     * service.
     */
    private val ossRegisters = mutableMapOf<String, OSSService>()

    init {
        registerOSS(ALI_YUN, AliYunService())
        registerOSS(AZURE, AzureService())
        registerOSS(AWS, AWSService())
        registerOSS(HUAWEI, HuaWeiService())
        registerOSS(MINIO, MinioAWSService())
        registerOSS(TENCENT, TencentService())
    }

    @JvmStatic
    fun registerOSS(key: String, service: OSSService) {
        ossRegisters[key] = service
    }

    @Throws(Exception::class)
    fun <T> ossOperation(providerKey: String, operateBlock: (OSSService, OSSClientCallback) -> T): T {
        val tenant = UserInfo.tenant ?: throw Exception("企业信息为空")
        val cloudServ = tenant.cloudServ
        // Retention-specific keys fall back to the default storage when they are unset, and
        // unknown keys use the default too. For example, "storage-1y" without storage1y uses
        // storage.
        val storage = when (providerKey) {
            "storage" -> cloudServ.storage
            "storage-1d" -> cloudServ.storage1d ?: cloudServ.storage
            "storage-1y" -> cloudServ.storage1y ?: cloudServ.storage
            "storage-3m" -> cloudServ.storage3m ?: cloudServ.storage
            else -> cloudServ.storage
        }

        val callback = object : OSSClientCallback {
            override val uniqueID: String
                get() = storage.hashCode().toString()
            override val credentialProvider: CredentialProvider?
                get() {
                    // Fetched synchronously on every read; null when no token comes back.
                    return ProviderTokenMaintainer.syncGetProviderToken()
                        ?.let { CredentialProvider(it.accesskeyID, it.accessKeySecret, it.expiration, it.securityToken) }
                }

            override val storageProvider: JSONObject
                get() = storage.rawValue
        }

        ossRegisters[storage.provider]?.apply {
            return operateBlock(this, callback)
        } ?: kotlin.run {
            throw Exception("不支持该OSS, 请先进行OSS注册")
        }
    }
}
