/*
 * Hashes a string's UTF-8 bytes with MD5 into hex.
 */
package com.ixrenix.apaas.utils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

fun String.md5(): String {
    try {
        val messageDigest = MessageDigest.getInstance("MD5")
        val digest = messageDigest.digest(this.toByteArray());
        val hexString = StringBuffer()
        for (b in digest) {
            // Masking with 0xff keeps negative bytes positive; padding gives 32 lowercase
            // characters, or "" when MD5 is unavailable.
            var temp = Integer.toHexString(b.toInt() and 0xff)
            if (temp.length < 2) {
                temp = "0$temp"
            }
            hexString.append(temp)
        }
        return hexString.toString()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace();
        return ""
    }
}
