package com.ixrenix.apaas.servicese.snoop.alioss

/**
 * uri is the object key inside the bucket, and filePath is the local file to upload.
 */
class PutObjectRequest(var bucketName: String, var uri: String, var filePath: String)
