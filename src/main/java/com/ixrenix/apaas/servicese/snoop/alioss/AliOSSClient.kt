package com.ixrenix.apaas.servicese.snoop.alioss

class AliOSSClient(endpoint: String, accessKeyId: String, accessKeySecret: String) {

    private val serviceClient = ServiceClient(endpoint)

    private val ossObjectOperation: OSSObjectOperation

    init {
        val credentialsProvider = CredentialsProvider(accessKeyId, accessKeySecret)
        ossObjectOperation = OSSObjectOperation(serviceClient, credentialsProvider)
    }

    /**
     * Uploads the file at filePath under key in bucketName. Returns true only on HTTP 200, and
     * false on any failure or after 30 seconds.
     */
    fun putObject(bucketName: String, key: String, filePath: String): Boolean {
        return ossObjectOperation.putObject(PutObjectRequest(bucketName, key, filePath))
    }
}
