/*
 * Receives a signature field's new value, or null once it is cleared.
 */
package com.ixrenix.apaas.widget.view.signature

import com.ixrenix.apaas.widget.bean.PhotoViewModelData

interface SignatureViewCallBack {
    fun onPhotoValueChange(photo: PhotoViewModelData?)
}
