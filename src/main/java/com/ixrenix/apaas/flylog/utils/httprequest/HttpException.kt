/*
 * Unchecked wrapper around any failure raised inside HttpClient.post.
 */
package com.ixrenix.apaas.flylog.utils.httprequest

class HttpException(e: Throwable) : RuntimeException(e)
