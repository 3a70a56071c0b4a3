/*
 * Reports whether an attachment download finished or failed, with a message on failure.
 */
package com.ixrenix.apaas.widget.view.attachment;

public interface AttachmentDownloadCallback {
    void onSuccess();

    void onFailed(String msg);
}
