/*
 * Reports the outcome of saving a photo to the album: when auto is false, success and failure each
 * open a one-button tip dialog; when auto is true, both outcomes pass silently.
 */
package com.ixrenix.apaas.photolib.camerax

import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.util.TipsDialog

class GroupCameraSaveAlbumListener(
    private val auto: Boolean,
    private val activity:GroupCameraActivity
) : HandlePhotoService.HandlePhotoInterface {

    override fun onSuccess(imageUri: ImageUri) {
        if (!auto) {
            TipsDialog.openTips(
                activity,
                "提示",
                "图片保存成功", "确定", "", true,
                false, null
            )
        }
    }

    /**
     * The exception itself is neither shown nor logged; only a generic failure tip appears.
     */
    override fun onFailed(e: Exception) {
        if (!auto) {
            TipsDialog.openTips(
                activity,
                "提示",
                "图片保存失败", "确定", "", true,
                false, null
            )
        }
    }
}
