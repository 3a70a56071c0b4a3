/*
 * Exposes a "getPhoto" bridge call that lets script code take a camera photo or pick album images,
 * then processes each image through HandlePhotoService with a watermark and returns file path,
 * watermark text, Base64 data and optional location to the caller. The handler parses the
 * parameters into a PhotoModel, stores the callback in photoCallBack and sends the request to
 * takeCamera or takeAlbum. Both paths resolve a location through getLocationInfo before
 * processing, because the watermark text and location fields depend on it. Album images are
 * handled one at a time by handlePhotos, which collects results in the shared photos list until
 * the last one. Since photoCallBack and photos are single fields, only one request can be tracked
 * at a time.
 */
package com.ixrenix.apaas.android.lightform.register

import android.text.TextUtils
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.android.lightform.DeviceType
import com.ixrenix.apaas.android.lightform.PhotoModel
import com.ixrenix.apaas.android.lightform.bridge.CallBack
import com.ixrenix.apaas.android.lightform.bridge.JSHandler
import com.ixrenix.apaas.android.lightform.bridge.tryCatch
import com.ixrenix.apaas.android.lightform.location.Complete
import com.ixrenix.apaas.android.lightform.location.LocationCache
import com.ixrenix.apaas.android.lightform.log.addLog
import com.ixrenix.apaas.engine.form.WaterMarkStore
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.album.OnAlbumListener
import com.ixrenix.apaas.photolib.camera.OnCameraListener
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.util.WaterMarkAlbumFreeStoreUtil
import com.ixrenix.apaas.photolib.util.WaterMarkHandler
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.service.LifecycleProgressDialog
import com.ixrenix.apaas.widget.view.date.DateUtil
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.UUID

class PhotoRegister(protocol: FunctionRegisterProtocol) : FunctionRegister(protocol) {
    /**
     * Collects one result map per processed album image during the handlePhotos chain; it is
     * cleared when a new album selection arrives.
     */
    private val photos: MutableList<Map<*, *>> = mutableListOf()
    /**
     * The pending script callback; a new getPhoto call replaces it, and it is set to null when a
     * request ends by cancel, error or the final album result.
     */
    private var photoCallBack: CallBack? = null
    /**
     * The two dialogs exist only if an activity was available at construction; otherwise they stay
     * null and every show and hide call on them does nothing.
     */
    private var compressDialog: LifecycleProgressDialog? = null
    private var watermarkDialog: LifecycleProgressDialog? = null


    init {
        protocol.bridge?.register("getPhoto", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                // Without a callback there is nobody to send a result to, so the request is
                // ignored.
                complete ?: return
                tryCatch {
                    val photoModel =
                        PhotoModel(Gson().fromJson(jsParams.toString(), JsonObject::class.java))
                    // Stored before capture starts, because the camera, album and location
                    // listeners reply through this field rather than through a parameter.
                    this@PhotoRegister.photoCallBack = complete
                    LocationCache.getLocation()
                    // Any device type other than Camera opens the album.
                    if (photoModel.deviceType == DeviceType.Camera) {
                        takeCamera(photoModel)
                    } else {
                        takeAlbum(photoModel)
                    }
                }
            }

        })
        protocol.activity?.let {
            compressDialog = LifecycleProgressDialog(it)
            compressDialog?.setMessage(translate("正在处理图片，请稍候.."))
            compressDialog?.setTitle(translate("提示"))
            watermarkDialog = LifecycleProgressDialog(it)
            watermarkDialog?.setMessage(translate("正在生成水印信息，请稍候.."))
            watermarkDialog?.setTitle(translate("提示"))
        }
    }

    private fun takeCamera(photoModel: PhotoModel) {
        // A random UUID name keeps each capture from overwriting an earlier file in the image
        // directory.
        val fileName = UUID.randomUUID().toString() + ".jpg"
        val dirPath = PathConstant.IMAGEPATH
        // If the activity is gone nothing opens, and the stored callback is left unanswered.
        protocol.get()?.activity?.let {
            QuaroraPhotoService.camera(it, fileName, dirPath, object : OnCameraListener {
                override fun onCamera(imageUri: ImageUri?) {
                    getLocationInfo(photoModel) { value ->
                        handlePhoto(imageUri, photoModel, value)
                    }
                }

                // Cancelling only drops the callback, so the script side receives no reply.
                override fun onCancel() {
                    photoCallBack = null
                }
            })
        }

    }

    private fun takeAlbum(photoModel: PhotoModel) {
        protocol.get()?.activity?.let {
            QuaroraPhotoService.album(
                it, emptyArray(), null, null, photoModel.photoCount,
                object : OnAlbumListener {
                    override fun onAlbum(imageUris: MutableList<ImageUri>?) {
                        // Cleared before each pick so results left over from an earlier request
                        // are not sent again.
                        photos.clear()
                        // An empty or null selection is handled like a cancel.
                        if (imageUris.isNullOrEmpty()) {
                            onAlbumCancel()
                        } else {
                            getLocationInfo(photoModel) { value ->
                                compressDialog?.show()
                                handlePhotos(imageUris, photoModel, value)
                            }
                        }
                    }

                    override fun onAlbumCancel() {
                        photoCallBack = null
                    }
                })
        }
    }

    /**
     * Processes the first image, and on success calls itself with the remaining ones. With three
     * images it runs on [a,b,c], then [b,c], then [c]; when [c] succeeds its remaining list is
     * empty, so the callback receives all three maps from photos.
     */
    private fun handlePhotos(
        imageUris: List<ImageUri>?,
        photoModel: PhotoModel,
        location: LocationValue?
    ) {
        imageUris ?: return
        if (imageUris.isEmpty()) return
        // Publishes the album-free flag through the shared utility before processing begins.
        WaterMarkAlbumFreeStoreUtil.isWaterMarkAlbumFree = WeakReference(photoModel.waterMarkAlbumFree == "1")
        // Rebuilt on each recursive call, so a template that includes the time can give each image
        // its own timestamp.
        val waterMark = getWaterMark(photoModel, location)
        val waterMarkHandler = object : WaterMarkHandler() {
            override fun makeWaterMark(): String {
                return waterMark
            }
        }
        val fileName = UUID.randomUUID().toString() + ".jpg"
        val dirPath = PathConstant.IMAGEPATH
        val uri = imageUris.first()
        // subList is a view on the caller's list, not a copy.
        val restImageUri =
            if (imageUris.size > 1) imageUris.subList(1, imageUris.size) else emptyList()
        protocol.get()?.activity?.let {
            try {
                HandlePhotoService.handlePhoto(
                    uri, FileUtil.createFile(dirPath, fileName), it, waterMarkHandler,
                    photoModel.photoWaterMarkStyle.value,
                    photoModel.waterMarkPosition, photoModel.photoWaterMarkComposite,
                    photoModel.photoQuality, photoModel.waterMarkAlbumFree == "1",
                    false,
                    false,
                    object : HandlePhotoService.HandlePhotoInterface {
                        override fun onSuccess(imageUri: ImageUri?) {

                            val data: MutableMap<String, Any?> = mutableMapOf(
                                "filePath" to imageUri?.localPath,
                                "watermark" to waterMark,
                                "watermarkcomposite" to photoModel.photoWaterMarkComposite,
                                "file" to imageToBase64(imageUri?.localPath), )
                            // Location fields are filled only when a global config exists, the
                            // model has no custom watermark text, the config asks for an address
                            // and a location is known; otherwise all three are empty strings. Here
                            // latitude and longitude are sent as strings.
                            val waterMarkConfig = WaterMarkStore.waterMarkConfig
                            if (waterMarkConfig != null && TextUtils.isEmpty(
                                    photoModel
                                        .waterMark
                                ) && waterMarkConfig.needAddress && location != null
                            ) {
                                data["latitude"] = location.latitude.toString()
                                data["longitude"] = location.longitude.toString()
                                data["address"] = location.address
                            } else {
                                data["latitude"] = ""
                                data["longitude"] = ""
                                data["address"] = ""
                            }
                            photos.add(data)
                            // Runs before the emptiness check; with an empty rest list the call
                            // returns at once, and the result is sent just below.
                            handlePhotos(restImageUri, photoModel, location)
                            if (restImageUri.isEmpty()) {
                                photoCallBack?.onComplete(mapOf("result" to photos))
                                photoCallBack = null
                                compressDialog?.hide()
                            }
                        }

                        // A failure stops the chain, so the remaining images are not processed and
                        // an error is sent.
                        override fun onFailed(e: Exception) {
                            compressDialog?.hide()
                            photoCallBack?.onComplete(mapOf("error" to (e.message ?: "")))
                            photoCallBack = null
                        }

                    }
                )
            } catch (e: Exception) {
                // Exceptions thrown synchronously, for example while creating the target file, end
                // the request just like onFailed.
                e.printStackTrace()
                compressDialog?.hide()
                photoCallBack?.onComplete(mapOf("error" to (e.message ?: "")))
                photoCallBack = null
            }
        }
    }

    /**
     * Single camera image path; it passes the autoBackupPic setting where the album path passes
     * false, and it uses no target file of its own.
     */
    private fun handlePhoto(imageUri: ImageUri?, photoModel: PhotoModel, location: LocationValue?) {
        // A null uri means the capture produced no image, so the request is abandoned without a
        // reply.
        imageUri ?: run {
            photoCallBack = null
            return
        }
        protocol.get()?.activity?.let {
            WaterMarkAlbumFreeStoreUtil.isWaterMarkAlbumFree = WeakReference(photoModel.waterMarkAlbumFree == "1")
            val waterMark = getWaterMark(photoModel, location)
            val waterMarkHandler = object : WaterMarkHandler() {
                override fun makeWaterMark(): String {
                    return waterMark
                }
            }
            HandlePhotoService.handlePhoto(
                imageUri, it, waterMarkHandler,
                photoModel.photoWaterMarkStyle.value,
                photoModel.waterMarkPosition, photoModel.photoWaterMarkComposite,
                photoModel.photoQuality, photoModel.waterMarkAlbumFree == "1",
                QuaroraPhotoService.autoBackupPic(),
                object : HandlePhotoService.HandlePhotoInterface {
                    override fun onSuccess(imageUri: ImageUri?) {
                        // A null result returns without replying, which leaves the callback set.
                        imageUri ?: return
                        val data: MutableMap<String, Any?> = mutableMapOf(
                            "filePath" to imageUri.localPath,
                            "watermark" to waterMark,
                            "watermarkcomposite" to photoModel.photoWaterMarkComposite,
                            "file" to imageToBase64(imageUri.localPath), )
                        val waterMarkConfig = WaterMarkStore.waterMarkConfig
                        if (waterMarkConfig != null && TextUtils.isEmpty(
                                photoModel
                                    .waterMark
                            ) && waterMarkConfig.needAddress && location != null
                        ) {
                            // Unlike the album path, latitude and longitude go into the map as
                            // their raw values.
                            data["latitude"] = location.latitude
                            data["longitude"] = location.longitude
                            data["address"] = location.address
                        } else {
                            data["latitude"] = ""
                            data["longitude"] = ""
                            data["address"] = ""
                        }
                        // The result is a one-element list; the callback is not cleared on this
                        // success path.
                        photoCallBack?.onComplete(mapOf("result" to listOf(data)))
                    }

                    override fun onFailed(e: Exception) {
                        photoCallBack?.onComplete(mapOf("error" to (e.message ?: "")))
                        photoCallBack = null
                    }

                }
            )
        }
    }

    /**
     * Returns an empty string when the watermark is not displayed; otherwise custom text in the
     * model takes priority over the generated template.
     */
    private fun getWaterMark(photoModel: PhotoModel, location: LocationValue?): String {
        var wm = ""
        if (!photoModel.displayWaterMark) {
            return wm
        }
        wm = if (TextUtils.isEmpty(photoModel.waterMark)) {
            generateWaterTemplate(location) ?: ""
        } else {
            photoModel.waterMark
        }
        return wm
    }

    /**
     * Joins the enabled parts with newlines in the fixed order time, user name, page title,
     * address; with only time and address enabled the result is "<time>\n<address>". If time is
     * off, the text starts with a newline. Without an activity it returns an empty string.
     */
    private fun generateWaterTemplate(location: LocationValue?): String {
        var watermarkString = ""
        protocol.get()?.activity?.let {
            val waterMarkConfig = WaterMarkStore.waterMarkConfig
            if (waterMarkConfig == null) {
                addLog("轻表单::获取的全局水印信息为空")
                watermarkString = translate("水印生成失败!")
            } else {
                if (waterMarkConfig.needTime) {
                    // The timestamp comes from TrueTimeService.getTrueTime() rather than being
                    // read here from the device clock.
                    watermarkString = DateUtil.paseStamp2Date(
                        TrueTimeService.getTrueTime(),
                        "yyyy-MM-dd HH:mm:ss"
                    )
                }
                if (waterMarkConfig.needUserName) {
                    UserInfo.accountInfo?.userInfoName?.let { userName ->
                        watermarkString += "\n" + userName.trimIndent()
                    }
                }
                if (waterMarkConfig.needPageName) {
                    protocol.get()?.navigatorTitle?.let { navigatorTitle ->
                        watermarkString += "\n" + navigatorTitle.trimIndent()
                    }
                }
                if (waterMarkConfig.needAddress) {
                    // When no location was passed in, the cached LBS location is tried instead.
                    val temp = location ?: QuaroraLBSService.getLocationCache(it, LbsOption())
                    addLog("轻表单:generateWaterTemplate()：$temp")
                    // A missing or blank address puts the translated failure text in place of the
                    // address.
                    if (temp?.address.isNullOrBlank()) {
                        watermarkString += "\n" + translate("定位失败")
                    } else {
                        watermarkString += "\n" + temp!!.address.trimIndent()
                    }
                }
            }
            // An empty result is only logged; the empty string is still returned.
            if (watermarkString.isEmpty()) {
                addLog("轻表单::最终生成的的全局水印信息为空 ${WaterMarkStore.watermark}")
            }
        }
        return watermarkString
    }

    /**
     * Waits for a fresh location only when the watermark is both displayed and required and the
     * config is missing or needs an address; every other case uses the synchronous cached value,
     * which can be null. On lookup failure the request ends with an error and complete is never
     * called.
     */
    private fun getLocationInfo(photoModel: PhotoModel, complete: (LocationValue?) -> Unit) {
        if (photoModel.displayWaterMark && photoModel.mustWaterMark) {
            val waterMarkConfig = WaterMarkStore.waterMarkConfig
            if (waterMarkConfig != null && !waterMarkConfig.needAddress) {
                complete(LocationCache.getLocationSync())
                return
            }
            watermarkDialog?.show()
            LocationCache.getLocation(object : Complete {
                override fun success(location: LocationValue) {
                    // The continuation runs before the dialog is hidden, so processing begins
                    // while it is still visible.
                    complete(location)
                    watermarkDialog?.hide()
                }

                override fun failure(errorCode: LocErrorDesc, errorMessage: String?) {
                    super.failure(errorCode, errorMessage)
                    watermarkDialog?.hide()
                    photoCallBack?.onComplete(mapOf("error" to "网络不稳定，水印生成失败，请重新拍照！"))
                    photoCallBack = null
                }

            })
        } else {
            complete(LocationCache.getLocationSync())
        }
    }

    /**
     * Reads the whole file into memory, sized by available(), and prefixes a JPEG data URI header.
     * Returns null for an empty path or when reading throws.
     */
    private fun imageToBase64(path: String?): String? {
        if (TextUtils.isEmpty(path)) {
            return null
        }
        var bytes: ByteArray
        var result: String? = null
        var fis: InputStream? = null
        try {
            fis = FileInputStream(path)
            //创建一个字节数组保存图片数据
            bytes = ByteArray(fis.available())
            //读取图片字节数组
            fis.read(bytes)
            // Base64.DEFAULT inserts line breaks into the encoded text.
            result = "data:image/jpg;base64," + Base64.encodeToString(bytes, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fis?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }


}
