/*
 * Callbacks a view model uses to drive the camera screen: starting the camera, dialogs and toasts,
 * preview and album refreshes, mode switching and exit.
 */
package com.ixrenix.apaas.photolib.camerax

import com.ixrenix.apaas.photolib.core.ImageUri

interface CameraXViewInterface {

    fun initCamera()

    fun showDialog()

    fun closeDialog()

    fun showToast(msg: String)

    fun updateImgPreview(imageUri: ImageUri?)

    fun exitCamera()

    fun modeSwitch(mode: Int)

    fun updateAlbum(
        cachedPics: List<ImageUri>?,
        msg: String?
    )

    /**
     * 新接口的刷新相册图片数据
     */
    fun updateAlbumNew(
        cachedPics: List<CameraConsecutiveImage>?,
        msg: String?
    )
}
