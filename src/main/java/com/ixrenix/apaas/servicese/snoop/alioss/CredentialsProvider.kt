package com.ixrenix.apaas.servicese.snoop.alioss

/**
 * Key id and secret handed to every Request built for upload.
 */
class CredentialsProvider(var accessKeyId: String, var accessKeySecret: String)
