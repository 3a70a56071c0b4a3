// Stand-in for Tencent X5/TBS SDK com.tencent.smtt.sdk.ValueCallback; a kind of android.webkit.ValueCallback so it can be handed on.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
