// Stand-in for TinyPinyin com.github.promeg.pinyinhelper.Pinyin: isChinese over the CJK unified
// ideographs block the library covers.
package com.github.promeg.pinyinhelper;

public final class Pinyin {
    public static boolean isChinese(char c) {
        return (c >= 0x4E00 && c <= 0x9FA5) || c == '〇';
    }
}
