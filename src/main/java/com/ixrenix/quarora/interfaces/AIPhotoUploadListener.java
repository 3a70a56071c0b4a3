/*
 * Callback asking the host to open the detail view for an uploaded photo.
 */
package com.ixrenix.quarora.interfaces;

import com.ixrenix.quarora.bean.AIPhotoValue;

public interface AIPhotoUploadListener {
    void jumpPhotoDetail(AIPhotoValue photoValue);
}
