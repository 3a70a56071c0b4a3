package com.ixrenix.quarora.commonwebview;

public interface SmartCommonWebViewResultCallback {

    void onHandlerSuccess(Object object);

    void onHandlerCancle(Object object);
}
