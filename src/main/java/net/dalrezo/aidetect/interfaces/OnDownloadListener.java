/*
 * Receives download events: progress values while downloading, then either the finished file
 * string or the failure exception.
 */
package net.dalrezo.aidetect.interfaces;

public interface OnDownloadListener {
    /**
     * 下载成功
     */
    void onDownloadSuccess(String file);

    /**
     * @param progress
     * 下载进度
     */
    void onDownloading(int progress);

    /**
     * 下载失败
     */
    void onDownloadFailed(Exception e);
}
