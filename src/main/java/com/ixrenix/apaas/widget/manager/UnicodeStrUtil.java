package com.ixrenix.apaas.widget.manager;

public class UnicodeStrUtil {

    /**
      * unicode 转 汉字
      */
    public static String unicode2String(String unicodeStr) {
        StringBuilder reStr = new StringBuilder(unicodeStr.length());
        char[] chars = unicodeStr.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // 遇到连续的 2 个字节为unicode 编码
            if ('\\' == c && i + 5 < chars.length && chars[i + 1] == 'u') {
                char cc = 0;
                for (int j = 0; j < 4; j++) {
                    char ch = Character.toLowerCase(chars[i + 2 + j]);
                    if ('0' <= ch && ch <= '9' || 'a' <= ch && ch <= 'f') {
                        cc |= (Character.digit(ch, 16) << (3 - j) * 4);
                    }else {
                        cc = 0;
                        break;
                    }
                }
                // A non-hex digit resets cc to 0, and an all-zero escape also yields 0. In both
                // cases the backslash is copied as plain text and scanning resumes at the next
                // char.
                if (cc > 0) {
                    // Moves i to the last hex digit so the loop's own i++ lands just past the
                    // escape.
                    i += 5;
                    reStr.append(cc);
                    continue;
                }
            }
            reStr.append(c);
        }
        return reStr.toString();
    }

    /**
      * 汉字 转 unicode
      */
    public static String string2Unicode(String str) {
        StringBuilder uniStr = new StringBuilder(str.length() * 3);
        char[] chars = str.toCharArray();
        for (char c : chars) {
            if (c < 256) {
                uniStr.append(c);
            } else {
                uniStr.append("\\u");
                uniStr.append(Character.forDigit((c >>> 12) & 0xf, 16));
                uniStr.append(Character.forDigit((c >>> 8) & 0xf, 16));
                uniStr.append(Character.forDigit((c >>> 4) & 0xf, 16));
                uniStr.append(Character.forDigit((c) & 0xf, 16));
            }
        }
        return uniStr.toString();
    }
}
