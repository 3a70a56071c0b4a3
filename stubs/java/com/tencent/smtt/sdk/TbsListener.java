// Stand-in for Tencent X5/TBS SDK com.tencent.smtt.sdk.TbsListener (core download/install events).
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int code);

    void onInstallFinish(int code);

    void onDownloadProgress(int progress);
}
