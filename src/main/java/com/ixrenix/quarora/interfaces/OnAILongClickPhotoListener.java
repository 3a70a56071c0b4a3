/*
 * Callbacks for deleting a photo after a long press, noting whether the delete came from the
 * detail view, and for toggling a hide flag.
 */
package com.ixrenix.quarora.interfaces;

import com.ixrenix.quarora.bean.AIPhotoValue;

public interface OnAILongClickPhotoListener {
    void onDelete(AIPhotoValue aiPhotoValue, boolean fromPhotoDetail);

    void reFreshFlag(boolean hide);
}
