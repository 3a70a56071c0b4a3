/*
 * Builds photo records for newly taken images, copies each file into the image directory and tries
 * to write an encrypted EXIF payload (watermark plus cached location) into it. It then adds the
 * whole batch to the grid's photo data. When auto backup is on, it hands a second, randomly named
 * copy of each image to the photo handling service. It returns the new records.
 */
package com.ixrenix.quarora.aiphoto.view

import android.annotation.SuppressLint
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.QuaroraLBSType
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.widget.util.RSA
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import com.ixrenix.quarora.bean.AIImageUri
import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.widget.AIHandlePhotoService
import java.util.UUID

@SuppressLint("CheckResult")
/**
 * 相机拍照完成
 */
internal fun AIScenePhotoGridView.addTopPhotoValues(imagePathList: List<String>, cameraType: Int): ArrayList<AIPhotoValue> {
    val addedList = ArrayList<AIPhotoValue>()
    imagePathList.forEach { path->
        val value = AIPhotoValue().apply {
            this.cameraType = cameraType
            this.isDoing = true
            this.localPath = path
            this.identityId = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."))
            this.fileName = path.substring(path.lastIndexOf("/") + 1)
            this.createtime = TrueTimeService.getTrueTime()
            this.isQualified = true
            this.isFake = false
            this.waterMark = restWatermakr()
        }
        addedList.add(value)
        FileUtil.copy(path, PathConstant.IMAGEPATH + "/" + value.fileName)
        if(!value.finishExif) {
            // Any failure here is swallowed, for example the NullPointerException from loc!! when
            // no location is cached, so the photo is kept without the EXIF payload.
            try {
                val map = RSA.getExifMap()
                val type = QuaroraLBSType.AMAP_BD_MIX
                QuaroraLBSService.getLocationCache(
                    context,
                    LbsOption(type)
                ).let { loc->
                    map["watermark"] = value.waterMark.waterMarkDes
                    map["location"] = loc!!.toExifLoationString()
                    RSA.setExifValue(
                        value.localPath,
                        RSA.encryptByPublicKey(context, RSA.getExifMapString(map))
                    )
                }

            } catch (e: java.lang.Exception) {
                //不做处理 不影响后续业务
            }
        }
    }
    // The batch goes in as a single entry of photoData, not one entry per photo.
    photoData.add(addedList)
    if (QuaroraPhotoService.autoBackupPic()) {
        addedList.forEach {
            val photoPath = PathConstant.IMAGEPATH + UUID.randomUUID() + ".jpg"
            FileUtil.copy(
                it.localPath,
                photoPath
            )
            // The completion callback is empty, so the backup result does not affect the grid.
            AIHandlePhotoService.handlePhoto(
                AIImageUri().also { ai ->
                    ai.waterMark = it.waterMark
                    ai.localPath = photoPath
                    ai.identityId =
                        photoPath.substring(photoPath.lastIndexOf("/") + 1, photoPath.lastIndexOf("."))
                    ai.fileName = photoPath.substring(photoPath.lastIndexOf("/") + 1)
                }, context, it.waterMark.waterMarkDes, PhotoQuality.Compress_No, QuaroraPhotoService.autoBackupPic()
            ) {
            }
        }
    }
    return addedList
}
