/*
 * Contract for checking, downloading, opening and cancelling an attachment's local copy; download
 * reports its outcome through AttachmentDownloadCallback.
 */
package com.ixrenix.apaas.widget.view.attachment;

import android.app.Activity;
import android.content.Context;

public interface AttchmentDownloader {
    /**
     * 附件是否已下载
     */
    boolean checkExist(AttachmentValue file);

    /**
     * 下载附件
     */
    void download(Activity activity, AttachmentValue file, AttachmentDownloadCallback callback);

    /**
     * 附件预览
     */
    void openFile(Context context, AttachmentValue file);

    /**
     * 取消下载
     */
    void cancel(AttachmentValue file);
}
