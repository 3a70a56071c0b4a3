package com.ixrenix.apaas.flylogserver;

public final class R {
    private R() {
        // Prevent instantiation
    }
}
