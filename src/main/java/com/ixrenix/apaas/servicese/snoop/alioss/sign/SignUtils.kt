package com.ixrenix.apaas.servicese.snoop.alioss.sign

import android.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * OSS header signature (version 1): HMAC-SHA1 over verb, Content-MD5, Content-Type, Date, the
 * x-oss- headers and the resource path.
 */
object SignUtils {

    fun composeRequestAuthorization(accessKeyId: String, signature: String): String =
        "OSS $accessKeyId:$signature"

    fun buildSignature(secretKey: String, method: String, resourcePath: String, headers: Map<String, String>): String {
        fun header(name: String) = headers.entries.firstOrNull { it.key.equals(name, true) }?.value ?: ""
        val ossHeaders = headers.filterKeys { it.lowercase().startsWith("x-oss-") }
            .map { it.key.lowercase() to it.value.trim() }.sortedBy { it.first }
            .joinToString("") { "${it.first}:${it.second}\n" }
        val content = "$method\n${header("Content-MD5")}\n${header("Content-Type")}\n${header("Date")}\n$ossHeaders$resourcePath"
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(secretKey.toByteArray(), "HmacSHA1"))
        return Base64.encodeToString(mac.doFinal(content.toByteArray()), Base64.NO_WRAP)
    }
}
