// AES (ECB, PKCS5 padding) over UTF-8 text, cipher text in Base64; the key that the registration server and the app share is not in the code: it stays unset until whoever holds it sets `key`.
package com.ixrenix.apaas.servicese.jiyan

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AesUtil {
    var key: ByteArray? = null

    private fun cipher(mode: Int) = Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(mode, SecretKeySpec(key, "AES")) }

    @JvmStatic
    fun encrypt(data: String): String? =
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)

    @JvmStatic
    fun decrypt(data: String?): String? =
        data?.let { String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(it, Base64.DEFAULT)), Charsets.UTF_8) }
}
