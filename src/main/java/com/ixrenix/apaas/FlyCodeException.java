/*
 * Checked error raised by the script engine bridge; package-private constructors.
 */
package com.ixrenix.apaas;

public class FlyCodeException extends Exception {
    FlyCodeException(String s) {
        super(s);
    }
    FlyCodeException(String s, Throwable f) {
        super(s, f);
    }
}
