/*
 * Holds a bucket and an object key; resourcePath joins them as /bucket/uri for signing.
 */
package com.ixrenix.apaas.servicese.snoop.alioss.request

class SourceURI(var bucketName:String, var uri:String) {

    val resourcePath get() = "/${bucketName}/${uri}"

}
