/*
 * Builds one AmazonS3Client for a storage provider. Its endpoint comes from the parsed provider
 * info, it uses path-style addressing, and it has 15 s connect and socket timeouts, at most 5
 * connections and 1 retry. Credentials are read again from the callback on every getCredentials
 * call, so new session values are used without rebuilding the client.
 */
package com.ixrenix.apaas.servicese.storageservice.minio

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.AWSCredentials
import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback

class MinioAWSClient(
        private var callback: OSSClientCallback
) {
    /**
     * This initializer runs before the init block, which reads storageEndPoint from it. Moving it
     * below init would leave it unset there.
     */
    val awsProviderInfo: MinioAWSProviderInfo = MinioAWSProviderInfo(this.callback.storageProvider)
    val client: AmazonS3Client

    init {
        /**
         * 初始化客户端
         */
        val clientConfig = ClientConfiguration()
        // 连接超时
        clientConfig.setConnectionTimeout(15000)
        // 请求超时
        clientConfig.setSocketTimeout(15000)
        // 最大连接数
        clientConfig.setMaxConnections(5)
        // 错误重试次数
        clientConfig.setMaxErrorRetry(1)

        /**
         * AWS凭证提供者，定义了如何获取有效的AWS凭证（认证信息）
         */
        client = AmazonS3Client(object : AWSCredentialsProvider {
            // When the callback has no credential info, a plain Exception is thrown at the moment
            // the SDK asks for credentials. Callers' catch blocks then see it as a generic
            // failure.
            override fun getCredentials(): AWSCredentials? {
                val credentialInfo = callback.credentialProvider
                if (credentialInfo == null) {
                    throw Exception("AWS认证信息为空")
                }

                return BasicSessionCredentials(
                        credentialInfo.accessKeyID,
                        credentialInfo.accessKeySecret,
                        credentialInfo.securityToken)
            }

            // Left empty because getCredentials already builds fresh credentials from the callback
            // on every call.
            override fun refresh() {}
        }, clientConfig)
        // Path-style puts the bucket in the URL path instead of the host name, which fits a single
        // custom endpoint.
        client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
        client.setEndpoint(this.awsProviderInfo.storageEndPoint)
    }
}
