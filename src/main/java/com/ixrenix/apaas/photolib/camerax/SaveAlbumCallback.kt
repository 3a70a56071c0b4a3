/*
 * Receives the result of a photo save and, for manual saves only, shows a one-button tip dialog on
 * the camera activity reporting success or failure. When auto is true, both outcomes pass
 * silently, and neither the ImageUri nor the exception is read.
 */
package com.ixrenix.apaas.photolib.camerax

import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.util.TipsDialog

class SaveAlbumCallback(
    private val auto: Boolean,
    private val activity: CameraNewActivity
) : HandlePhotoService.HandlePhotoInterface {
    override fun onSuccess(imageUri: ImageUri?) {
        if (!auto) {
            TipsDialog.openTips(
                activity,
                "提示",
                "图片保存成功",
                "确定",
                "",
                true,
                false,
                null
            )
        }
    }

    override fun onFailed(e: Exception?) {
        if (!auto) {
            TipsDialog.openTips(
                activity,
                "提示",
                "图片保存失败",
                "确定",
                "",
                true,
                false,
                null
            )
        }
    }
}
