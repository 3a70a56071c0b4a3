// Stand-in for Tencent X5/TBS SDK com.tencent.smtt.export.external.interfaces.WebResourceError.
package com.tencent.smtt.export.external.interfaces;

public abstract class WebResourceError {
    public abstract int getErrorCode();
    public abstract CharSequence getDescription();
}
