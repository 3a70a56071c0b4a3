/*
 * Turns a share action's image parameter into a local file. buildModel parses the parameter into
 * ImageModels. fetchShareFile takes the first model and resolves it to a file. It either downloads
 * a non-OSS http image through Glide into a randomly named copy, or maps the model to a storage
 * path and downloads there if the file is missing. A null parameter yields a placeholder image
 * instead.
 */
package com.ixrenix.apaas.vm.scene.share

import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Log
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.engine.core.imagermerchant.UniqDownload
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.ImageURI
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.image.ImageModel
import java.io.File
import java.util.UUID

object ShareFileHelper {

    /**
     * 初始化数据
     */
    fun buildModel(imageUrls: String?): MutableList<ImageModel> {
        val imageModelList: MutableList<ImageModel> = mutableListOf()
        if (!imageUrls.isNullOrBlank()) {
            // A string starting with "http" is taken whole as one URL without JSON parsing.
            // Anything else must be a JSON array.
            if (imageUrls.startsWith("http")) {
                imageModelList.add(ImageModel(imageUrls))
            } else {
                try {
                    val jsonArray: JsonArray = Gson().fromJson(imageUrls, JsonArray::class.java)
                    // Objects become models, and nested arrays are flattened one level. For
                    // example, [{a},[{b},{c}]] yields three models, while primitives and deeper
                    // nesting are skipped.
                    for (img in jsonArray) {
                        if (img is JsonObject) {
                            imageModelList.add(ImageModel(img))
                        }
                        if (img is JsonArray) {
                            for (arrayImg in img) {
                                if (arrayImg is JsonObject) {
                                    imageModelList.add(ImageModel(arrayImg))
                                }
                            }
                        }
                    }
                } catch (ex: Exception) {
                    // After a failure the list is returned anyway, holding any models added before
                    // the exception.
                    ex.printStackTraceAndLog()
                    Log.e("FormImageViewModel","解析图片数据失败：${ex.message}")
                }
            }
        }
        return imageModelList
    }

    /**
     * A null imageUrl gives a placeholder file. A non-null string that parses to no models gives
     * null.
     */
    fun fetchShareFile(imageUrl: String?): File? {
        return if (imageUrl != null) {
            val imageModels = buildModel(imageUrl)
            // Only the first image is shared. If no image could be parsed, the result is null.
            val imageModel = imageModels.firstOrNull() ?: return null
            try {
                if (!imageModel.isOSSPicture && !TextUtils.isEmpty(imageModel.httpPath) && imageModel.httpPath!!.startsWith("http")) {
                    val target =
                        Glide.with(ApplicationContext.getContext()).downloadOnly().load(imageModel.httpPath)
                            .submit()
                    // Blocks the calling thread until Glide finishes. A failed download throws
                    // here and ends in the catch, which returns null.
                    val imageFile = target.get()
                    var updateImageFile: File? = null
                    if (imageFile != null) {
                        // The cached download is copied under a random name, so each call produces
                        // a separate file in IMAGEPATH.
                        val localPath: String = PathConstant.IMAGEPATH + "/" + UUID.randomUUID() + ".jpg"
                        FileUtil.copy(imageFile.absolutePath, localPath)
                        updateImageFile = File(localPath)
                    }
                    return updateImageFile
                }
                // Missing file name, create time or storage type become "" before the path is
                // built.
                val photoValue = imageModel.toPhotoValue()
                val imageFileName = photoValue.fileName.orEmpty()
                val imageCreateTime = photoValue.createtime.orEmpty()
                val imageStorageType = imageModel.storage.orEmpty()
                val imageURI = ImageURI.from(imageFileName, imageCreateTime, imageStorageType)
                val shareFile = File(imageURI.filePath)
                // A download is requested only when no file exists at the path. The same File for
                // that path is returned either way.
                if (!shareFile.exists()) {
                    UniqDownload.downloadFile(
                        hashCode().toString(),
                        imageURI.storageType,
                        imageURI.dateTime,
                        imageURI.filePath
                    )
                }
                shareFile
            } catch (ex: Exception) {
                ex.printStackTraceAndLog()
                null
            }
        } else {
            val localPath: String = PathConstant.IMAGEPATH + "/" + UUID.randomUUID() + ".jpg"
            val bitmap = BitmapFactory.decodeResource(
                ApplicationContext.getContext().resources,
                R.drawable.form_image_pictures_failed
            )
            // If saving the placeholder bitmap fails, the null branch returns null.
            val isSavePictureSuccess: Boolean = PhotoUtils.saveBitmap2file(bitmap, localPath)
            var defaultShareImageFile: File? = null
            if (isSavePictureSuccess) {
                defaultShareImageFile = File(localPath)
            }
            defaultShareImageFile
        }
    }
}
