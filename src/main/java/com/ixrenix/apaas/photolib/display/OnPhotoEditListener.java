/*
 * Told which ImageUri the viewer deleted and its pager index.
 */
package com.ixrenix.apaas.photolib.display;

import com.ixrenix.apaas.photolib.core.ImageUri;

public interface OnPhotoEditListener {

    void onDelete(ImageUri imageUri, int position);
}
