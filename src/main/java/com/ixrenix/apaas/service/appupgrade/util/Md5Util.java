/*
 * Computes MD5 digests as hex strings, either over a file's bytes through a read-only memory map
 * or over a string's bytes in the default charset. The file path writes uppercase hex through
 * bytes2Hex. The string path writes lowercase hex through BigInteger, so the two results differ in
 * letter case for the same bytes.
 */
package com.ixrenix.apaas.service.appupgrade.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String getFileMD5(File file) {
        // A missing file and any read or digest error both return an empty string, so callers
        // cannot tell these cases apart.
        if (!file.exists()) {
            return "";
        }
        String stringMd5 = "";
        MessageDigest digest = null;
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(file);
            MappedByteBuffer byteBuffer = fs.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            digest = MessageDigest.getInstance("MD5");
            digest.update(byteBuffer);
            stringMd5 = bytes2Hex(digest.digest());
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                }
            }
        }
        return stringMd5;
    }

    public static String bytes2Hex(byte[] bytes) {
        // Each byte becomes two hex characters, so the builder is sized at twice the array length.
        StringBuilder sb = new StringBuilder(bytes.length << 1);
        final char[] HEX_CHAR = new char[]{'0', '1', '2', '3', '4', '5', '6',
                '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        for (int i = 0; i < bytes.length; i++) {
            // Example: the byte 0xA5 gives indexes 10 and 5 and appends A then 5; the mask drops
            // the sign bits that the shift brings in.
            sb.append(HEX_CHAR[(bytes[i] >>> 4) & 0x0f]);
            sb.append(HEX_CHAR[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }


    /**
     * 利用java原生的摘要计算
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            hash = md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("没有md5这个算法！");
        }
        String md5 = new BigInteger(1, hash).toString(16);
        //BigInteger会把0省略掉，需补全至32位
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }

}
