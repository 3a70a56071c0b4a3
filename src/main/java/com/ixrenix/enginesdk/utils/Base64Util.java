package com.ixrenix.enginesdk.utils;

import java.util.Base64;

public final class Base64Util {
    public static Base64.Encoder getEncoder() {
        return Base64.getEncoder();
    }
}
