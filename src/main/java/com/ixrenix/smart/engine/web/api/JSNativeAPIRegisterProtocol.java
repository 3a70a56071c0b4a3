package com.ixrenix.smart.engine.web.api;

import android.app.Activity;

import com.ixrenix.smart.engine.web.bridge.DomainJavaScriptBridge;
import com.ixrenix.smart.engine.web.bridge.DomainJavaScriptSyncBridge;

/**
 * Supplies both bridges and the hosting Activity. navigatorTitle may be null, so callers must
 * handle null.
 */
public interface JSNativeAPIRegisterProtocol {
    DomainJavaScriptBridge getBridge();

    DomainJavaScriptSyncBridge getSyncBridge();

    String getNavigatorTitle();

    Activity getActivity();

    boolean isTabSpu();
}
