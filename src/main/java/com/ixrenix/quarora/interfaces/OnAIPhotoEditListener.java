/*
 * Callback reporting which image was removed during editing, together with its list position.
 */
package com.ixrenix.quarora.interfaces;

import com.ixrenix.quarora.bean.AIImageUri;

public interface OnAIPhotoEditListener {
    void onDelete(AIImageUri aiImageUri, int position);
}
