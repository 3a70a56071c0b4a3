/*
 * Reports download status: 0 in progress, 1 success, 2 failure.
 */
package com.ixrenix.enginesdk.http.down;

//下载任务状态回调
public interface OnDownloadCallBack {
    void onCallBack(int status, String msg, long downSize, long totalSize);
}
