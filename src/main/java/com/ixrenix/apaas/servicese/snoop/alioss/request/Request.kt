/*
 * Combines credentials, a bucket path, headers, a method and a file body into one request. Each
 * read of headers signs a copy of the stored headers with SignUtils, using the secret, the method
 * and the /bucket/uri path, then adds the Authorization value. bodyStream opens the file, passes
 * the stream to the caller and closes it afterward.
 */
package com.ixrenix.apaas.servicese.snoop.alioss.request

import com.ixrenix.apaas.servicese.snoop.alioss.CredentialsProvider
import com.ixrenix.apaas.servicese.snoop.alioss.sign.SignUtils
import java.io.InputStream

class Request(
    private val _credentialsProvider:CredentialsProvider,
    private val _sourceURI:SourceURI,
    private val _header: Header,
    private val _method: Method,
    private val _body: Body
) {

    val bucketName get() = _sourceURI.bucketName
    
    val uri get() = _sourceURI.uri
    
    val method get() = _method.name

    val headers: Map<String, String> get() {
        // Working on a copy keeps Authorization out of the shared Header map, so each read signs
        // only the caller's headers.
        val headers = HashMap<String, String>(_header.header)
        val ak = _credentialsProvider.accessKeyId
        val sk = _credentialsProvider.accessKeySecret
        val method = _method.name
        val resourcePath = _sourceURI.resourcePath
        headers["Authorization"] = SignUtils.composeRequestAuthorization(
            ak,
            SignUtils.buildSignature(sk, method, resourcePath, headers)
        )
        return headers
    }

         fun bodyStream(read: (InputStream) -> Unit) {
        _body.inpustream.use {
            read(it)
        }
    }

}
