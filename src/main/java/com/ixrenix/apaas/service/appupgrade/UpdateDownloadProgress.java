/*
 * Callbacks for an update download: start, progress with a total, failure and completion.
 */
package com.ixrenix.apaas.service.appupgrade;

public interface UpdateDownloadProgress {
    public void onStart();
    public void onProgress(float progress, long total);
    public void onException();
    public void onFinish();
}
