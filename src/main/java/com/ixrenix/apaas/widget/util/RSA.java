/*
 * Encrypts and decrypts UTF-8 strings with RSA keys read from PEM files in the app's assets,
 * working in fixed-size chunks and carrying the ciphertext as Base64 text. Each cipher method
 * loads its key file through getRSAKeyFromAssets and turns the Base64 body into a key with
 * getPublicKey or getPrivateKey. It then runs one doFinal per chunk, so no cipher or key is kept
 * between calls. In the key and cipher methods, failures are logged by handleException and give
 * null instead of an exception. The other helpers convert ints to four big-endian bytes, write a
 * string into an image's EXIF user comment, and gather device and account fields into a map that
 * getExifMapString turns into JSON.
 */
package com.ixrenix.apaas.widget.util;

import android.content.Context;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ixrenix.apaas.flylog.utils.DeviceInfo;
import com.ixrenix.apaas.servicese.loginmodule.UserInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

import javax.crypto.Cipher;

import org.json.JSONObject;

/**
 * Only the public key ships in the app's assets; the private key stays with the side that reads
 * the encrypted watermark, so the private-key methods return null in the app.
 */
public class RSA {
    public static final String TAG = "RSA --> ";

    /*** 指定密钥算法为RSA */
    public static final String KEY_ALGORITHM = "RSA";

    /*** Cipher负责完成加密或解密工作，基于RSA */
    public static final String ECB_PKCS1_PADDING = "RSA/ECB/PKCS1Padding";
    public static final Charset CHARSET_UTF8 = StandardCharsets.UTF_8;

    /**
     * Largest plaintext slice per doFinal: PKCS#1 v1.5 padding takes 11 bytes of each block, so a
     * 128-byte (1024-bit) key leaves 128 - 11 = 117 bytes.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;

    /**
     * Ciphertext block size for a 1024-bit key; each encrypted chunk comes out exactly this long,
     * so decryption must cut its input on the same 128-byte boundaries.
     */
    private static final int MAX_DECRYPT_BLOCK = 128;

    /**
     * Expects the Base64 body of an X.509 SubjectPublicKeyInfo key; bad Base64 or bad key bytes
     * are logged and give null.
     */
    public static PublicKey getPublicKey(String key) {
        try {
            byte[] keyBytes = base64Decode(key);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            return keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /**
     * Same as getPublicKey but parses a PKCS#8 private key body; failures also give null.
     */
    public static PrivateKey getPrivateKey(String key) {
        try {
            byte[] keyBytes = base64Decode(key);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            return keyFactory.generatePrivate(keySpec);
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /**
     * Shared by the key and cipher methods: prints the stack trace and logs it under TAG, after
     * which the caller falls through to its own null return.
     */
    private static void handleException(Exception e) {
        e.printStackTrace();
        Log.e(TAG, TAG + e);
    }

    /**
     * 公钥加密
     *
     * @param srcData
     * @return
     */
    public static String encryptByPublicKey(Context context, String srcData) {
        try {
            byte[] dataBytes = srcData.getBytes(CHARSET_UTF8);
            //对数据加密   
            Cipher cipher = Cipher.getInstance(ECB_PKCS1_PADDING);
            // The key is re-read from assets and parsed again on every call.
            String publicKeyValue = getRSAKeyFromAssets(context, "pkcs8_rsa_public_key.pem");
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(publicKeyValue));

            int inputLen = dataBytes.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段加密
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(dataBytes, offSet, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(dataBytes, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                // The offset is recomputed from the chunk count rather than advanced by
                // cache.length, because the 128-byte ciphertext block is longer than the slice it
                // came from.
                offSet = i * MAX_ENCRYPT_BLOCK;
            }
            byte[] encryptedData = out.toByteArray();
            out.close();
            // Base64.DEFAULT breaks the output into lines, so the returned text contains newline
            // characters.
            return base64Encode(encryptedData);
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /**
     * 私钥解密
     *
     * @param encryptedData
     * @return
     */
    public static String decryptByPrivateKey(Context context, String encryptedData) {
        try {
            // Input is expected to be the Base64 of the 128-byte blocks that the encrypt methods
            // produce.
            byte[] dataBytes = base64Decode(encryptedData);
            //对数据解密
            Cipher cipher = Cipher.getInstance(ECB_PKCS1_PADDING);
            String privateKeyValue = getRSAKeyFromAssets(context, "pkcs8_rsa_private_key.pem");
            cipher.init(Cipher.DECRYPT_MODE, getPrivateKey(privateKeyValue));

            int inputLen = dataBytes.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段解密
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                    cache = cipher.doFinal(dataBytes, offSet, MAX_DECRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(dataBytes, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * MAX_DECRYPT_BLOCK;
            }
            byte[] decryptedData = out.toByteArray();
            out.close();
            // Decoding happens only after all blocks are joined, so a multi-byte UTF-8 character
            // that the encryptor split across two 117-byte slices comes back whole.
            return new String(decryptedData, CHARSET_UTF8);
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /**
     * 私钥加密
     *
     * @param srcData
     * @return
     */
    public static String encryptByPrivateKey(Context context, String srcData) {
        // Mirror of encryptByPublicKey using the private key file; its output is what
        // decryptByPublicKey reverses.
        try {
            byte[] dataBytes = srcData.getBytes(CHARSET_UTF8);
            //对数据加密   
            Cipher cipher = Cipher.getInstance(ECB_PKCS1_PADDING);
            String privateKeyValue = getRSAKeyFromAssets(context, "pkcs8_rsa_private_key.pem");
            cipher.init(Cipher.ENCRYPT_MODE, getPrivateKey(privateKeyValue));

            int inputLen = dataBytes.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段加密
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(dataBytes, offSet, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(dataBytes, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * MAX_ENCRYPT_BLOCK;
            }
            byte[] encryptedData = out.toByteArray();
            out.close();
            return base64Encode(encryptedData);
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /**
     * 公钥解密
     *
     * @param encryptedData
     * @return
     */
    public static String decryptByPublicKey(Context context, String encryptedData) {
        try {
            // Reverses encryptByPrivateKey with the same 128-byte block split and UTF-8 join as
            // decryptByPrivateKey, but with the public key from assets.
            byte[] dataBytes = base64Decode(encryptedData);
            //对数据解密
            Cipher cipher = Cipher.getInstance(ECB_PKCS1_PADDING);
            String publicKeyValue = getRSAKeyFromAssets(context, "pkcs8_rsa_public_key.pem");
            cipher.init(Cipher.DECRYPT_MODE, getPublicKey(publicKeyValue));

            int inputLen = dataBytes.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段解密
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                    cache = cipher.doFinal(dataBytes, offSet, MAX_DECRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(dataBytes, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * MAX_DECRYPT_BLOCK;
            }
            byte[] decryptedData = out.toByteArray();
            out.close();
            return new String(decryptedData, CHARSET_UTF8);
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /**
     * 获取RSA key内容
     *
     * @param path
     * @return
     */
    public static String getRSAKeyFromAssets(Context context, String path) {
        try {
            // An empty or null path gives null without touching assets; a missing file throws
            // inside the try and also gives null.
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            try (InputStream inputStream = context.getAssets().open(path);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

                String line;
                StringBuilder builder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    // Skips blank lines and the PEM marker lines, which begin with '-', so only
                    // the Base64 body remains; kept lines are joined with '\r' and the result also
                    // ends with one.
                    if (!line.isEmpty() && line.charAt(0) != '-') {
                        builder.append(line).append('\r');
                    }
                }
                return builder.toString();
            }
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /***
     * Base64解码
     *
     * @param input
     * @return
     */
    public static byte[] base64Decode(String input) {
        // Malformed Base64 throws IllegalArgumentException, which the key parsers catch.
        return Base64.decode(input, Base64.NO_WRAP);
    }

    /***
     * Base64编码
     *
     * @param input
     * @return
     */
    public static String base64Encode(byte[] input) {
        return Base64.encodeToString(input, Base64.DEFAULT);
    }

    /***
     * byte数组转数字
     *
     * @param bytes 返回值固定为4个字节 按大端模式
     */
    public static int byte2Int(byte[] bytes) {
        // Reads the first four bytes as a big-endian int, e.g. {0, 0, 1, 0} gives 256; fewer than
        // four bytes throw BufferUnderflowException and extra bytes are ignored.
        return ByteBuffer.wrap(bytes).getInt();
    }

    /***
     * 数字转byte数组
     *
     * @param value byte数组固定为4个字节 按大端模式
     */
    public static byte[] int2byte(int value) {
        // Inverse of byte2Int: 256 becomes {0, 0, 1, 0}, since ByteBuffer writes big-endian by
        // default.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(value);
        return buffer.array();
    }

    public static void setExifValue(String path, String info) throws IOException {
        // Stores info as the UserComment tag; saveAttributes rewrites the file at path, and I/O
        // errors reach the caller instead of being logged like in the cipher methods.
        ExifInterface exifInterface = new ExifInterface(path);
        exifInterface.setAttribute(ExifInterface.TAG_USER_COMMENT,info);
        exifInterface.saveAttributes();
    }

    public static HashMap<String, String> getExifMap() {
        HashMap<String, String> map = new HashMap<>();
        // Time is the current epoch in milliseconds as a decimal string; the other fields are read
        // from the device and account singletons at call time.
        map.put("time", System.currentTimeMillis() + "");
        map.put("manufacturer", DeviceInfo.INSTANCE.getManufacturer());
        map.put("devicever", DeviceInfo.INSTANCE.getDeviceVer());
        map.put("system", DeviceInfo.INSTANCE.getSystem());
        map.put("systemver", DeviceInfo.INSTANCE.getSystemVer());
        // Two account name fields are joined with "||" into one value.
        map.put("username", UserInfo.Companion.getAccountInfo().getUserName1() + "||" +UserInfo.Companion.getAccountInfo().getUserName3());
        map.put("userinfoname", UserInfo.Companion.getAccountInfo().getUserInfoName());
        map.put("accountcode", UserInfo.Companion.getAccountInfo().getAccountCode());
        map.put("mbcode", UserInfo.Companion.getAccountInfo().getMbCode());
        map.put("positionname", UserInfo.Companion.getAccountInfo().getPositionName());
        map.put("tenantname", UserInfo.Companion.getAccountInfo().getTenantName());
        map.put("tenantcode", UserInfo.Companion.getAccountInfo().getTenantCode());
        map.put("orgcode", UserInfo.Companion.getAccountInfo().getOrgCode());
        map.put("orgname", UserInfo.Companion.getAccountInfo().getOrgName());
        return map;
    }

    public static String getExifMapString(HashMap<String, String> map) {
        try {
            JSONObject json = new JSONObject();
            for (String k : map.keySet()) {
                // org.json's put drops a key whose value is null, so account fields that are null
                // do not appear in the JSON.
                json.put(k, map.get(k));
            }
            return json.toString();
        } catch (Exception e) {
            // Any failure yields an empty string rather than null.
            return "";
        }
    }
}
