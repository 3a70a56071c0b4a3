package com.ixrenix.enginesdk.http.down;

/**
 * @Describe 下载回调接口
 */
public interface OnDownloadListener {
    /**
     * 下载成功
     */
    void onDownloadSuccess(String path);

    /**
     * 下载进度
     */
    void onDownloading(long progress, long total);

    /**
     * 下载失败
     */
    void onDownloadFailed(Exception e);
}
