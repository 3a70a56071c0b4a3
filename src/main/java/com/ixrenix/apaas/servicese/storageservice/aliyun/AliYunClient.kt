/*
 * Builds one Aliyun OSSClient from the endpoint in the callback's provider JSON, with 15000 ms
 * connection and socket timeouts, at most 5 concurrent requests and 1 retry. Credentials are not
 * fixed at construction: the SDK asks the federation provider for a token when it needs one, and
 * the provider reads the callback's current credentials each time. The uniqueID captured here ties
 * the client to the callback state it was built for.
 */
package com.ixrenix.apaas.servicese.storageservice.aliyun

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback
import com.ixrenix.apaas.utils.ApplicationContext

class AliYunClient(callback: OSSClientCallback) {
    private val callback: OSSClientCallback
    val client: OSSClient
    val storageProvider: AliYunProviderInfo
    /**
     * Copy of callback.uniqueID at construction, compared on every token request.
     */
    private var id = ""
    init {
        this.callback = callback
        this.storageProvider = AliYunProviderInfo(callback.storageProvider)
        id = callback.uniqueID
        val endpoint = storageProvider.storageEndPoint

        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000 // 连接超时15秒
        conf.socketTimeout = 15 * 1000 // socket超时15秒
        conf.maxConcurrentRequest = 5 // 最大并发请求数5个
        conf.maxErrorRetry = 1 // 失败后最大重试1次

        client = OSSClient(ApplicationContext.context, endpoint, getCredentialProvider(), conf)
    }
    private fun getCredentialProvider(): OSSCredentialProvider {
        return object : OSSFederationCredentialProvider() {
            @Throws(ClientException::class)
            override fun getFederationToken(): OSSFederationToken {
                // 客户端标识已变化时，不再为旧客户端刷新凭证
                if(callback.uniqueID != id)
                    // The true flag sets this failure apart from the missing-token failure below,
                    // which passes false.
                    throw ClientException("OSSClient已被取消", Throwable("OSSClient已被取消"), true)
                val credential = this@AliYunClient.callback.credentialProvider
                val token = credential?.let {
                    OSSFederationToken(
                        it.accessKeyID,
                        it.accessKeySecret,
                        it.securityToken,
                        it.expiration
                    )
                }
                // A null credentialProvider gives no token, which the SDK receives as a
                // ClientException.
                if (token == null)
                    throw ClientException("OSSToken更新获取失败", Throwable("OSSToken更新获取失败"), false)
                return token
            }
        }
    }
}
