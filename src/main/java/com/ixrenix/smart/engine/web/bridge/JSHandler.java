package com.ixrenix.smart.engine.web.bridge;

public interface JSHandler {
    void onCalled(Object jsParams, CallBack complete);
}
