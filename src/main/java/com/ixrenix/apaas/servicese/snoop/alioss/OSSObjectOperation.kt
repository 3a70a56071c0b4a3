package com.ixrenix.apaas.servicese.snoop.alioss

import com.ixrenix.apaas.servicese.snoop.alioss.request.Body
import com.ixrenix.apaas.servicese.snoop.alioss.request.Header
import com.ixrenix.apaas.servicese.snoop.alioss.request.Method
import com.ixrenix.apaas.servicese.snoop.alioss.request.MineType
import com.ixrenix.apaas.servicese.snoop.alioss.request.Request
import com.ixrenix.apaas.servicese.snoop.alioss.request.SourceURI
import java.util.Date

class OSSObjectOperation(
    var serviceClient: ServiceClient,
    var credentialsProvider: CredentialsProvider
) {

    /**
     * Builds a single PUT request and blocks until ServiceClient answers or its 30-second wait
     * expires.
     */
    fun putObject(objectRequest: PutObjectRequest): Boolean {
        val sourceURI = SourceURI(objectRequest.bucketName, objectRequest.uri)
        val body = Body(objectRequest.filePath)
        val method = Method.PUT
        val headers = Header().apply {
            addHeader("Date", Date())
            // Content-Type is guessed from the object key, not from the file contents.
            addHeader("Content-Type", MineType.detect(objectRequest.uri))
        }

        val request = Request(
            credentialsProvider,
            sourceURI,
            headers,
            method,
            body
        )

        return serviceClient.sendRequest(request)
    }
}
