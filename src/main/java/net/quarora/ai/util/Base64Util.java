/*
 * Converts between byte arrays and Base64 text with the JDK's sun.misc encoder and decoder, making
 * a fresh coder per call and passing null through as null in both directions.
 */
package net.quarora.ai.util;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class Base64Util {

    /**
     * 字节数组到Base64字符串的转换
     */
    public static String byteToBase64(byte[] bytes) {
        if (bytes != null) {
            return new BASE64Encoder().encode(bytes);
        }
        return null;
    }

    /**
     * Base64字符串到字节数组的转换
     */
    public static byte[] base64ToByte(String s) throws Exception {
        if (s != null) {
            return new BASE64Decoder().decodeBuffer(s);
        }
        return null;
    }

}
