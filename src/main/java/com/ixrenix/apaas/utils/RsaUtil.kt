/*
 * Encrypts a UTF-8 string with an RSA public key and returns the ciphertext as Base64 text.
 * encrypt checks the key text, parsePublicKey turns it into an RSAPublicKey, and plaintext longer
 * than one PKCS#1 block is handed to encryptBySegment, which encrypts it chunk by chunk. Every
 * failure is logged and yields null instead of an exception.
 */
package com.ixrenix.apaas.utils

import android.util.Base64
import android.util.Log
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * RSA 加密工具
 *
 * 加密算法：RSA/ECB/PKCS1Padding
 * 单块加密上限：(公钥长度 / 8) - 11 字节
 */
object RsaUtil {

    private const val TAG = "RsaUtil"
    private const val KEY_ALGORITHM = "RSA"
    private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"
    // PKCS1Padding 固定占用 11 字节
    private const val PKCS1_PADDING_SIZE = 11

    /**
     * 使用 RSA 公钥加密数据，返回 Base64 编码字符串。
     * @param plainText 待加密的原始字符串
     * @param publicKeyBase64 Base64 编码的 RSA 公钥（X509 格式，可带 PEM 头尾）
     * @return 加密后的 Base64 字符串；参数非法或加密失败时返回 null
     */
    fun encrypt(plainText: String, publicKeyBase64: String?): String? {
        if (publicKeyBase64.isNullOrBlank()) return null
        return try {
            val publicKey = parsePublicKey(publicKeyBase64) ?: return null
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)

            // 计算公钥模数字节长度，再减去 PKCS1 填充头
            val keySize = (publicKey.modulus.bitLength() + 7) / 8
            // Example: a 2048-bit modulus gives (2048 + 7) / 8 = 256 bytes, so at most 245
            // plaintext bytes fit in one block.
            val maxBlockSize = keySize - PKCS1_PADDING_SIZE
            if (maxBlockSize <= 0) {
                Log.e(TAG, "公钥长度异常: ${publicKey.modulus.bitLength()} bit")
                return null
            }

            val data = plainText.toByteArray(Charsets.UTF_8)
            // Each encrypted block is keySize bytes long, so the result is keySize times the
            // number of chunks.
            val encrypted = if (data.size <= maxBlockSize) {
                cipher.doFinal(data)
            } else {
                // 分段加密（明文超过单块上限时）
                encryptBySegment(cipher, data, maxBlockSize)
            }
            Base64.encodeToString(encrypted, Base64.NO_WRAP)
        } catch (e: Exception) {
            Log.e(TAG, "RSA 加密失败: ${e.javaClass.simpleName} ${e.message}", e)
            null
        }
    }

    /**
     * 解析 Base64 编码的 RSA 公钥（X509 格式）
     */
    private fun parsePublicKey(publicKeyBase64: String): RSAPublicKey? {
        return try {
            // Removing the PEM markers and all whitespace lets both PEM text and bare Base64
            // decode to the same bytes.
            val cleaned = publicKeyBase64
                .replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "")
                .replace(Regex("\\s"), "")
            val keyBytes = try {
                Base64.decode(cleaned, Base64.DEFAULT)
            } catch (e: Exception) {
                Log.e(TAG, "公钥 Base64 解码失败: ${e.message}", e)
                return null
            }
            val keySpec = X509EncodedKeySpec(keyBytes)
            val keyFactory = KeyFactory.getInstance(KEY_ALGORITHM)
            // A key that decodes but is not RSA becomes null through the safe cast, which encrypt
            // treats as failure.
            keyFactory.generatePublic(keySpec) as? RSAPublicKey
        } catch (e: Exception) {
            Log.e(TAG, "公钥解析失败: ${e.javaClass.simpleName} ${e.message}", e)
            null
        }
    }

    /**
     * 分段加密：将超过单块上限的数据切分后逐段加密
     */
    private fun encryptBySegment(cipher: Cipher, source: ByteArray, blockSize: Int): ByteArray {
        val out = ByteArrayOutputStream()
        var offset = 0
        while (offset < source.size) {
            val len = minOf(blockSize, source.size - offset)
            // doFinal returns the cipher to its initialized state, so one cipher serves every
            // chunk. Example: 300 bytes with a block size of 245 become chunks of 245 and 55
            // bytes, giving 512 output bytes.
            out.write(cipher.doFinal(source, offset, len))
            offset += len
        }
        return out.toByteArray()
    }
}
