package com.ixrenix.apaas.speechlib;

public final class R {
    private R() {
    }
}
