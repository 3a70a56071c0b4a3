/*
 * Bridges a web page to native photo capture and code scanning by registering two JS handlers,
 * "getPhoto" and "scanCode". A getPhoto call parses its parameters into a PhotoModel and stores
 * the reply callback in photoCallBack. It then opens the camera or the album. getLocationInfo
 * supplies a location, and handlePhoto (one camera shot) or handlePhotos (album images, one after
 * another) stamps the watermark and compresses through HandlePhotoService. The JS side gets back
 * maps holding the path, watermark data, location fields and a Base64 data URI. photoCallBack, the
 * photos list and two progress dialogs are shared across these asynchronous steps, so only one
 * photo request should be in flight at a time.
 */
package com.ixrenix.apaas.widget.register

import android.text.TextUtils
import android.util.Base64
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.internal.LinkedTreeMap
import com.google.zxing.extra.ScanCaptureResultDelegate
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
import com.ixrenix.apaas.widget.bean.DeviceType
import com.ixrenix.apaas.widget.bean.PhotoModel
import com.ixrenix.apaas.widget.bridge.CallBack
import com.ixrenix.apaas.widget.bridge.JSHandler
import com.ixrenix.apaas.widget.bridge.tryCatch
import com.ixrenix.apaas.widget.location.Complete
import com.ixrenix.apaas.widget.location.LocationCache
import com.ixrenix.apaas.widget.log.addLog
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.service.LifecycleProgressDialog
import com.ixrenix.apaas.widget.view.date.DateUtil
import com.ixrenix.scancode.ScanCode

import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.UUID

import org.json.JSONObject

/**
 * Holds per-request state in fields because every picker, location and image-processing result
 * arrives later through listeners that must reach the same JS callback.
 */
class PhotoRegister(protocol: FunctionRegisterProtocol) : FunctionRegister(protocol) {

    /**
     * Reply target of the current getPhoto call; a new call overwrites it. It is nulled on cancel,
     * on failure and after an album batch finishes, but a successful camera reply leaves it set.
     */
    private var photoCallBack: CallBack? = null

    /**
     * Album results gathered for the current selection; reset in onAlbum and sent whole once the
     * last image succeeds.
     */
    private val photos = mutableListOf<Map<*, *>>()

    /**
     * Shown from the start of album processing until the batch ends or fails; stays null if no
     * activity existed at construction, so its ?. calls do nothing.
     */
    private var compressDialog: LifecycleProgressDialog? = null

    /**
     * Shown only while getLocationInfo waits for a fresh location for a mandatory watermark.
     */
    private var watermarkDialog: LifecycleProgressDialog? = null

    init {

        this.protocol.get()?.bridge?.register("getPhoto", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {

                // With no callback there is nobody to answer, so the request is dropped before any
                // picker opens.
                val callBack = complete ?: return

                tryCatch {
                    // Params arrive either as a Gson LinkedTreeMap, re-serialised through
                    // JSONObject, or as something whose string form is JSON; a malformed payload
                    // throws inside tryCatch.
                    val photoModel = PhotoModel(
                        if (jsParams is LinkedTreeMap<*, *>) {

                            //处理 jsParams
                            Gson().fromJson(JSONObject(jsParams).toString(), JsonObject::class.java)

                        } else {

                            Gson().fromJson("$jsParams", JsonObject::class.java)

                        }
                    )

                    // Stored before the picker opens so the asynchronous listeners below can
                    // answer this request.
                    photoCallBack = callBack

                    LocationCache.getLocation()

                    // Any deviceType other than Camera, including an unset one, goes to the album.
                    if (photoModel.deviceType == DeviceType.Camera) {

                        //相机
                        takeCamera(photoModel)

                    } else {

                        //相册
                        takeAlbum(photoModel)

                    }

                }

            }
        })

        //扫一扫
        this.protocol.get()?.bridge?.register("scanCode", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {

                // Compared with the Double 1.0, so only a numeric 1 turns on continuous scanning;
                // null, "1" or any other value scans once.
                val isContinueScan = jsParams == 1.0

                // Without an activity, the caller gets an error at once instead of a scanner.
                val activity = this@PhotoRegister.protocol.get()?.activity ?: run {
                    complete?.onComplete(mapOf("error" to "调用扫码组件失败"))
                    return
                }

                // Collects every non-blank code read during this scanner session.
                val resultList = mutableListOf<String>()

                ScanCode.open(activity, "1", object : ScanCaptureResultDelegate {
                    override fun handleScanResult(result: String?): List<String> {
                        Log.d("PhotoRegister", "scanCode $result")
                        if (!result.isNullOrBlank()) {
                            resultList.add(result)
                        }
                        return mutableListOf()
                    }

                    override fun isContinueScan(): Boolean {
                        Log.d("PhotoRegister", "isContinueScan $isContinueScan")
                        return isContinueScan
                    }

                    // Replies once with all collected codes, e.g. two scans of A and B give
                    // {"result": {"code": ["A", "B"]}}; with no scans the list is empty.
                    override fun onScanComplete() {
                        val resultMap = mapOf("code" to resultList)
                        complete?.onComplete(mapOf("result" to resultMap))
                    }
                })
            }
        })

        // The dialogs are built only if an activity exists now; otherwise both stay null for the
        // life of this register.
        this.protocol.get()?.activity?.let {
            compressDialog = LifecycleProgressDialog(it).also {
                it.setMessage(translate("正在处理图片，请稍候.."))
            }
            compressDialog?.setTitle(translate("提示"))

            watermarkDialog = LifecycleProgressDialog(it).also {
                it.setMessage(translate("正在生成水印信息，请稍候.."))
            }
            watermarkDialog?.setTitle(translate("提示"))
        }

    }

    /**
     * Saves the shot under a fresh UUID name in IMAGEPATH so captures never overwrite each other,
     * then resolves a location before handing the image on; cancelling clears the callback without
     * replying to JS.
     */
    private fun takeCamera(photoModel: PhotoModel) {
        val fileName = UUID.randomUUID().toString() + ".jpg"
        val filePath = PathConstant.IMAGEPATH

        val activity = protocol.get()?.activity ?: return

        QuaroraPhotoService.camera(activity, fileName, filePath, object : OnCameraListener {
            override fun onCamera(imageUri: ImageUri) {

                getLocationInfo(photoModel) {
                    handlePhoto(imageUri, photoModel, it)
                }
            }

            override fun onCancel() {
                photoCallBack = null
            }
        })
    }

    private fun takeAlbum(photoModel: PhotoModel) {

        //相册选照片
        val activity = protocol.get()?.activity ?: return

        // max limits the selection to photoModel.photoCount images.
        QuaroraPhotoService.album(
            activity,
            arrayOf(),
            max = photoModel.photoCount,
            onAlbum = object : OnAlbumListener {
                override fun onAlbum(imageUris: List<ImageUri>?) {

                    // Cleared first so results of an earlier selection never leak into this reply.
                    photos.clear()

                    // A null or empty selection counts as a cancel: the callback is dropped with
                    // no reply.
                    if (imageUris.isNullOrEmpty()) {
                        onAlbumCancel()
                        return
                    }

                    getLocationInfo(photoModel) {
                        // The dialog appears only after the location is resolved; a failed
                        // mandatory location replies with an error and never reaches this block.
                        compressDialog?.show()
                        handlePhotos(imageUris, photoModel, it)
                    }

                }

                override fun onAlbumCancel() {
                    photoCallBack = null
                }
            }
        )
    }

    /**
     * Processes the list one image at a time: it handles the first image, then calls itself with
     * the rest from onSuccess. For [a, b, c] the calls receive [a, b, c], [b, c], [c] and finally
     * [], which returns at the empty check. The reply goes out after c succeeds.
     */
    private fun handlePhotos(
        imageUris: List<ImageUri>?,
        photoModel: PhotoModel,
        location: LocationValue?
    ) {

        if (imageUris.isNullOrEmpty()) return

        // Published before processing so the photo library can read the album-watermark-free flag
        // for this image.
        WaterMarkAlbumFreeStoreUtil.isWaterMarkAlbumFree = WeakReference(photoModel.waterMarkAlbumFree == "1")
        //生成水印
        val waterMark = getWaterMark(photoModel, location)
        val waterMarkHandler = object : WaterMarkHandler() {
            override fun makeWaterMark(): String {
                return waterMark
            }
        }
        //生成文件名：随机 UUID
        val fileName = UUID.randomUUID().toString() + ".jpg"
        //生成文件路径
        val filePath = PathConstant.IMAGEPATH

        val currentImageUri = imageUris.first()
        // subList is a view of the caller's list, which each recursive step narrows by one.
        val nextImageUris = if (imageUris.size > 1) {
            imageUris.subList(1, imageUris.size)
        } else {
            emptyList()
        }

        // If the activity is gone, the batch stops here without replying.
        val activity = protocol.get()?.activity ?: return

        try {
            HandlePhotoService.handlePhoto(
                currentImageUri, FileUtil.createFile(filePath, fileName),
                activity,
                waterMarkHandler,
                photoModel.photoWaterMarkStyle.value,
                photoModel.waterMarkPosition,
                photoModel.photoWaterMarkComposite,
                photoModel.photoQuality,
                photoModel.waterMarkAlbumFree == "1",
                false,
                false,
                object : HandlePhotoService.HandlePhotoInterface {
                    override fun onSuccess(imageUri: ImageUri?) {

                        val photoMap = mutableMapOf<String, Any?>()
                        photoMap["filePath"] = imageUri?.localPath
                        photoMap["watermark"] = waterMark
                        photoMap["watermarkcomposite"] = photoModel.photoWaterMarkComposite
                        photoMap["file"] = imageToBase64(imageUri?.localPath)
                        // Location fields are filled only when no caller-supplied watermark
                        // exists, a global config requires the address and a location is known;
                        // every other case sends empty strings so the keys are always present.
                        if (TextUtils.isEmpty(photoModel.waterMark) && WaterMarkStore.waterMarkConfig != null) {

                            val waterMarkConfig = WaterMarkStore.waterMarkConfig!!
                            if (waterMarkConfig.needAddress && location != null) {

                                photoMap["latitude"] = location.latitude.toString()
                                photoMap["longitude"] = location.longitude.toString()
                                photoMap["address"] = location.address
                            } else {
                                photoMap["latitude"] = ""
                                photoMap["longitude"] = ""
                                photoMap["address"] = ""
                            }
                        } else {
                            photoMap["latitude"] = ""
                            photoMap["longitude"] = ""
                            photoMap["address"] = ""
                        }

                        photos.add(photoMap)

                        // Starts the next image before the completion check; when nextImageUris is
                        // empty this call returns at once.
                        this@PhotoRegister.handlePhotos(
                            nextImageUris,
                            photoModel,
                            location
                        )

                        // Only the success of the last image sends the reply, carrying every
                        // accumulated result in selection order.
                        if (nextImageUris.isEmpty()) {
                            photoCallBack?.onComplete(mapOf("result" to photos))
                            photoCallBack = null

                            compressDialog?.hide()
                        }

                    }

                    override fun onFailed(e: Exception?) {
                        // A failure hides the dialog and sends an error. Any remaining images are
                        // not processed, and photoCallBack is cleared.
                        compressDialog?.hide()
                        photoCallBack?.onComplete(mapOf("error" to (e?.message ?: "图片处理失败")))
                        photoCallBack = null
                    }
                })

        } catch (e: Exception) {
            e.printStackTrace()
            compressDialog?.hide()
            photoCallBack?.onComplete(mapOf("error" to (e.message ?: "图片处理失败")))
            photoCallBack = null
        }

    }

    /**
     * Camera path for exactly one image. It writes in place rather than to a new file and passes
     * the autoBackupPic setting. A null image drops the callback silently.
     */
    private fun handlePhoto(
        imageUri: ImageUri?,
        photoModel: PhotoModel,
        location: LocationValue?
    ) {
        if (imageUri == null) {
            photoCallBack = null
            return
        }

        val activity = protocol.get()?.activity ?: return

        WaterMarkAlbumFreeStoreUtil.isWaterMarkAlbumFree = WeakReference(photoModel.waterMarkAlbumFree == "1")

        //生成水印
        val waterMark = getWaterMark(photoModel, location)
        val waterMarkHandler = object : WaterMarkHandler() {
            override fun makeWaterMark(): String {
                return waterMark
            }
        }


        HandlePhotoService.handlePhoto(
            imageUri,
            activity,
            waterMarkHandler,
            photoModel.photoWaterMarkStyle.value,
            photoModel.waterMarkPosition, photoModel.photoWaterMarkComposite,
            photoModel.photoQuality,
            photoModel.waterMarkAlbumFree == "1",
            QuaroraPhotoService.autoBackupPic(),
            object : HandlePhotoService.HandlePhotoInterface {
                override fun onSuccess(imageUri: ImageUri?) {
                    // A null result sends no reply.
                    imageUri ?: return

                    val photoMap = mutableMapOf<String, Any?>()
                    photoMap["filePath"] = imageUri.localPath
                    photoMap["watermark"] = waterMark
                    photoMap["watermarkcomposite"] = photoModel.photoWaterMarkComposite
                    photoMap["file"] = imageToBase64(imageUri.localPath)
                    if (TextUtils.isEmpty(photoModel.waterMark) && WaterMarkStore.waterMarkConfig != null) {

                        val waterMarkConfig = WaterMarkStore.waterMarkConfig!!
                        if (waterMarkConfig.needAddress && location != null) {

                            photoMap["latitude"] = location.latitude.toString()
                            photoMap["longitude"] = location.longitude.toString()
                            photoMap["address"] = location.address
                        } else {
                            photoMap["latitude"] = ""
                            photoMap["longitude"] = ""
                            photoMap["address"] = ""
                        }

                    } else {
                        photoMap["latitude"] = ""
                        photoMap["longitude"] = ""
                        photoMap["address"] = ""
                    }


                    // Wrapped in a one-element list so the camera reply has the same shape as the
                    // album reply.
                    photoCallBack?.onComplete(mapOf("result" to listOf(photoMap)))
                }

                override fun onFailed(e: Exception?) {
                    photoCallBack?.onComplete(mapOf("error" to (e?.message ?: "图片处理失败")))
                    photoCallBack = null
                }
            })
    }

    /**
     * Returns "" when watermarks are off; otherwise a non-empty caller text wins over the
     * generated template.
     */
    private fun getWaterMark(photoModel: PhotoModel, location: LocationValue?): String {
        if (!photoModel.displayWaterMark) {
            return ""
        }

        return if (TextUtils.isEmpty(photoModel.waterMark)) {
            generateWaterTemplate(location) ?: ""
        } else {
            photoModel.waterMark!!
        }
    }


    /**
     * 生成水印
     */
    private fun generateWaterTemplate(location: LocationValue?): String? {

        // Builds the text from the global config in a fixed order: time, user name, page name,
        // address, each later part prefixed with "\n". If needTime is false the text begins with a
        // newline. With needTime and needAddress it is "<time>\n<address>". Without an activity it
        // returns "".
        val activity = protocol.get()?.activity ?: return ""

        var waterMark: String? = ""
        if (WaterMarkStore.waterMarkConfig != null) {
            val waterMarkConfig = WaterMarkStore.waterMarkConfig
            if (waterMarkConfig!!.needTime) {
                waterMark =
                    DateUtil.paseStamp2Date(TrueTimeService.getTrueTime(), "yyyy-MM-dd HH:mm:ss")
            }
            if (waterMarkConfig.needUserName) {
                UserInfo.accountInfo?.userInfoName?.let {
                    waterMark += "\n" + it.trimIndent()
                }
            }

            if (waterMarkConfig.needPageName) {
                protocol.get()?.navigatorTitle?.let {
                    waterMark += "\n" + it.trimIndent()
                }
            }

            if (waterMarkConfig.needAddress) {
                //优先取传递过来的位置信息
                val locationInfo = location ?: QuaroraLBSService.getLocationCache(
                    activity,
                    LbsOption()
                )
                addLog("UltraWebView:generateWaterTemplate()：$locationInfo")

                // A missing or blank address appends the translated failure text, so the watermark
                // still has an address line.
                if (locationInfo?.address.isNullOrBlank()) {
                    waterMark += "\n" + translate("定位失败")
                } else {
                    waterMark += "\n" + locationInfo?.address?.toString()?.trimIndent()
                }
            }
        } else {
            // With no global config, the error text itself becomes the watermark.
            addLog("UltraWebView::获取的全局水印信息为空")
            waterMark = translate("水印生成失败!")
        }

        // Only logs; the value is returned unchanged.
        if (waterMark.isNullOrEmpty()) {
            addLog("UltraWebView::最终生成的的全局水印信息为空 " + WaterMarkStore.watermark)
        }

        return waterMark
    }

    /**
     * 获取位置信息
     */
    private fun getLocationInfo(photoModel: PhotoModel, complete: (LocationValue?) -> Unit) {
        if (!photoModel.displayWaterMark || !photoModel.mustWaterMark) {
            val locationSync = LocationCache.getLocationSync()
            complete.invoke(locationSync)
            return
        }

        if (WaterMarkStore.waterMarkConfig == null || WaterMarkStore.waterMarkConfig!!.needAddress) {

            watermarkDialog?.show()

            LocationCache.getLocation(object : Complete {
                override fun success(location: LocationValue) {
                    complete.invoke(location)

                    watermarkDialog?.hide()
                }

                // On failure, complete is never invoked, so the photo is abandoned and JS receives
                // an error asking for a retake.
                override fun failure(errorCode: LocErrorDesc, errorMessage: String?) {
                    super.failure(errorCode, errorMessage)

                    watermarkDialog?.hide()

                    photoCallBack?.onComplete(mapOf("error" to "网络不稳定，水印生成失败，请重新拍照！"))
                    photoCallBack = null
                }
            })

        } else {
            complete.invoke(LocationCache.getLocationSync())
        }

    }


    /**
     * 将图片转成Base64
     */
    private fun imageToBase64(path: String?): String? {

        if (path.isNullOrEmpty()) return null

        var string: String? = null
        var inputStream: InputStream? = null
        val data: ByteArray?
        try {
            inputStream = FileInputStream(path)
            // available() is taken as the file length and a single read() fills the buffer.
            data = ByteArray(inputStream.available())
            inputStream.read(data)
            string = "data:image/jpg;base64," + Base64.encodeToString(data, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return string
    }


}
