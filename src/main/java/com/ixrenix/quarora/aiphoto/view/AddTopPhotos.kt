/*
 * Builds one in-progress AIPhotoValue per image path, stamped with camera type, true time, storage
 * and a fresh watermark. It then writes an RSA-encrypted watermark-and-location string into each
 * image's EXIF. The batch is added to photoData as a single entry. When auto backup is on, each
 * file is copied under a random name and passed to AIHandlePhotoService uncompressed. The returned
 * list is the same one added to photoData.
 */
package com.ixrenix.quarora.aiphoto.view

import android.util.Log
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
import java.io.File
import java.util.UUID

/**
 * 添加新的图片数据
 */
internal fun AISplicePhotoGridView.addTopPhotos(
    imagePathList: List<String>,
    cameraType: Int
): ArrayList<AIPhotoValue> {

    val list = arrayListOf<AIPhotoValue>()
    imagePathList.forEach { path ->
        val aiPhotoValue = AIPhotoValue()
            .apply {
                this.cameraType = cameraType
                isDoing = true
                localPath = path
                // identityId is the file name without its extension, e.g. "/a/b/IMG_1.jpg" gives
                // "IMG_1"; the path must have a dot after its last slash or substring throws.
                identityId = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."))
                fileName = path.substring(path.lastIndexOf("/") + 1)
                createtime = TrueTimeService.getTrueTime()
                isQualified = true
                isFake = false
                stroges = this@addTopPhotos.storage
                waterMark = this@addTopPhotos.restWatermakr()
            }
        list.add(aiPhotoValue)
        val f = File(aiPhotoValue.localPath)
        Log.e("ALI_HOOK", "before " + f.path)
        // The EXIF step runs only while the value does not report its EXIF as finished.
        if (!aiPhotoValue.finishExif) {
            try {
                //水印和定位信息RSA加密后写入图片exif
                val exifMap = RSA.getExifMap()
                val lbsOption = LbsOption(QuaroraLBSType.AMAP_BD_MIX)
                val lbs = QuaroraLBSService.getLocationCache(context, lbsOption)
                exifMap["watermark"] = aiPhotoValue.waterMark.waterMarkDes
                // If no cached location exists, the `!!` throws and the catch skips the EXIF write
                // for this photo only; the loop continues with the next path.
                exifMap["location"] = lbs!!.toExifLoationString()
                // The whole map is serialized to one string, encrypted with the public key, and
                // stored as a single EXIF value.
                val watermark = RSA.encryptByPublicKey(context, RSA.getExifMapString(exifMap))
                RSA.setExifValue(aiPhotoValue.localPath, watermark)
                Log.d("ALI_HOOK", "rsa been add to exif " + f.length())
            } catch (ignored: Exception) {
                //RSA加密异常，只是不能写入水印而已，无需要影响正常凭证拍摄
            }
        }
    }
    Log.d("ALI_HOOK", "after ras been set")
    // The batch goes in as one element, so photoData holds lists rather than single photos.
    photoData.add(list)

    if (QuaroraPhotoService.autoBackupPic()) {
        list.forEach { item ->
            var backupPath = PathConstant.IMAGEPATH + UUID.randomUUID() + ".jpg"
            FileUtil.copy(item.localPath, backupPath)

            val uri = AIImageUri()
            uri.waterMark = item.waterMark
            uri.localPath = backupPath
            // identityId and fileName come from the backup's new name, not the source file's.
            uri.identityId =
                backupPath.substring(backupPath.lastIndexOf("/") + 1, backupPath.lastIndexOf("."))
            uri.fileName = backupPath.substring(backupPath.lastIndexOf("/") + 1)
            // The empty trailing lambda means the handling result is not used here.
            AIHandlePhotoService.handlePhoto(
                uri,
                context,
                uri.waterMark.waterMarkDes,
                PhotoQuality.Compress_No,
                QuaroraPhotoService.autoBackupPic()
            ) {}
        }
    }

    return list
}
