/*
 * Single-method callback that hands a PhotoViewModelData to onPhotoValueChange.
 */
package com.ixrenix.apaas.widget.view.sign

import com.ixrenix.apaas.widget.bean.PhotoViewModelData

interface SignViewCallBack {
    fun onPhotoValueChange(photo: PhotoViewModelData)
}
