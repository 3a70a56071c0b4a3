/*
 * Builds one AmazonS3Client for the region in the callback's provider JSON, with 15000 ms
 * timeouts, at most 5 connections and 1 retry.
 */
package com.ixrenix.apaas.servicese.storageservice.aws

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.AWSCredentials
import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback

class AWSClient(callback: OSSClientCallback) {
    private val callback: OSSClientCallback
    val client: AmazonS3Client
    val awsProviderInfo: AWSProviderInfo
    init {
        this.callback = callback
        this.awsProviderInfo = AWSProviderInfo(callback.storageProvider)

        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000 // 连接超时15秒
        conf.socketTimeout = 15 * 1000 // socket超时15秒
        conf.maxConnections = 5 // 最大连接数5个
        conf.maxErrorRetry = 1 // 失败后最大重试1次
        client = AmazonS3Client(object : AWSCredentialsProvider {
            // Each call reads the callback's current temporary credentials, so new values are used
            // without rebuilding the client; a null provider fails with a plain Exception.
            override fun getCredentials(): AWSCredentials {
                var credentials = this@AWSClient.callback.credentialProvider

                if (credentials != null) {
                    return BasicSessionCredentials(credentials.accessKeyID, credentials.accessKeySecret, credentials.securityToken)
                }
                throw Exception("AWS认证信息为空")
            }

            // Left empty because getCredentials already reads fresh values on each call.
            override fun refresh() {
            }

        }, Region.getRegion(awsProviderInfo.region), conf)
    }
}
