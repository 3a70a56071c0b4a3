package com.ixrenix.apaas.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

/**
 * DES (ECB, PKCS5 padding) over UTF-8 text, cipher text in Base64. The "WithDefault" forms use
 * SECURITY_KEY, the key that the server and the app share.
 */
object DesUtil {
    @JvmField
    val SECURITY_KEY: ByteArray = "ixrenixK".toByteArray(Charsets.UTF_8)

    private fun cipher(mode: Int, key: String): Cipher {
        val secret = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(key.toByteArray(Charsets.UTF_8)))
        return Cipher.getInstance("DES/ECB/PKCS5Padding").apply { init(mode, secret) }
    }

    @JvmStatic
    fun encrypt(data: String, key: String): String =
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)

    @JvmStatic
    fun decrypt(data: String, key: String): String =
        String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT)), Charsets.UTF_8)

    @JvmStatic
    fun encryptWithDefault(data: String): String = encrypt(data, String(SECURITY_KEY, Charsets.UTF_8))

    @JvmStatic
    fun decryptWithDefault(data: String?): String = decrypt(data ?: "", String(SECURITY_KEY, Charsets.UTF_8))
}
