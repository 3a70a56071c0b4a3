/*
 * Hashes the string's bytes with MD5 and returns the digest as lowercase hex, 32 characters long,
 * or an empty string if the platform offers no MD5.
 */
package com.ixrenix.apaas.flylog.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

fun String.md5(): String {
    var value: String
    try {
        val md5 = MessageDigest.getInstance("MD5")
        val messageDigest = md5.digest(toByteArray())
        val hexString = StringBuffer()
        for (b in messageDigest) {
            // Masking with 0xff turns the signed byte into the range 0..255, so -1 becomes "ff"
            // instead of a negative value.
            val t = Integer.toHexString(0xff and b.toInt())
            // 不足两位时补零
            if (t.length < 2) {
                hexString.append("0")
            }
            hexString.append(t)
        }
        value = hexString.toString()
    } catch (e: NoSuchAlgorithmException) {
        value = ""
        e.printStackTrace()
    }
    return value
}
