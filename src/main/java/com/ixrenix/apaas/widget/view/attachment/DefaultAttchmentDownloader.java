/*
 * No-op downloader: every attachment reports as already present, and download, open and cancel do
 * nothing, so the callback passed to download is never invoked.
 */
package com.ixrenix.apaas.widget.view.attachment;

import android.app.Activity;
import android.content.Context;

public class DefaultAttchmentDownloader implements AttchmentDownloader {
    @Override
    public boolean checkExist(AttachmentValue file) {
        return true;
    }

    @Override
    public void download(Activity activity, AttachmentValue file, AttachmentDownloadCallback callback) {

    }

    @Override
    public void openFile(Context context, AttachmentValue file) {

    }

    @Override
    public void cancel(AttachmentValue file) {

    }
}
