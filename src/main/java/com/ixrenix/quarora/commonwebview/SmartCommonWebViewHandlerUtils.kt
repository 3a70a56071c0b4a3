/*
 * Bridges a web page's photo and share requests to native services. startHandler parses a JSON
 * photo model and opens the camera or the album. getLocationInfo then resolves a location,
 * sometimes waiting behind a dialog, before HandlePhotoService watermarks each image. Each result
 * returns as a map holding filePath, watermark, watermarkcomposite and a base64 data URL under
 * file, or as a map with an "error" entry. The callback and both dialogs are instance state set by
 * startHandler, so it must run before the photo methods. parseShareMessage and linkMiniProgram
 * turn a JSON string into a map and forward its fields to the share manager.
 */
package com.ixrenix.quarora.commonwebview

import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.engine.form.WaterMarkStore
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
import com.ixrenix.apaas.vm.WXShareManagerUtil
import com.ixrenix.apaas.widget.bridge.CallBack
import com.ixrenix.apaas.widget.location.Complete
import com.ixrenix.apaas.widget.location.LocationCache
import com.ixrenix.apaas.widget.log.addLog
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.service.LifecycleProgressDialog
import com.ixrenix.apaas.widget.view.date.DateUtil
import java.io.FileInputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.UUID
import org.json.JSONObject

/**
 * Each instance serves one pending photo request at a time, because the result callback and the
 * accumulated photo list are plain fields shared by every step of the flow.
 */
class SmartCommonWebViewHandlerUtils {
    private var photoCallBack: CallBack? = null
    internal var compressDialog: LifecycleProgressDialog? = null
    internal var watermarkDialog: LifecycleProgressDialog? = null
    /**
     * Set in startHandler and set to null after a final album result or any error; later results
     * then reach nothing, because every use is a safe call.
     */
    private var smartCommonWebViewResultCallback: SmartCommonWebViewResultCallback? = null
    /**
     * Album results collect here, one map per processed image; the list is cleared when a new
     * album selection arrives and is itself placed under "res" in the success map.
     */
    internal val photos = mutableListOf<Map<*, *>>()

    /**
     * 调用此方法进行一些处理
     *
     * @param photoModel 调用拍照或选择照片的参数
     * @param commonWebViewResultCallback 处理完成后的回调
     */
    fun startHandler(
        context: Context,
        photoModel: String,
        commonWebViewResultCallback: SmartCommonWebViewResultCallback
    ) {
        // Both dialogs are recreated on each call with the caller's context, so they belong to the
        // screen that started the request.
        compressDialog = LifecycleProgressDialog(context)
        compressDialog?.setMessage("正在处理图片，请稍候..".translate())
        compressDialog?.setTitle("提示".translate())
        watermarkDialog = LifecycleProgressDialog(context)
        watermarkDialog?.setMessage("正在生成水印信息，请稍候..".translate())
        watermarkDialog?.setTitle("提示".translate())
        this.smartCommonWebViewResultCallback = commonWebViewResultCallback
        // Malformed JSON makes Gson throw out of startHandler before any dialog or picker is
        // shown.
        val jsonObject = Gson().fromJson(photoModel, JsonObject::class.java)
        val mPhotoModel = PhotoModel(jsonObject)
        // Any deviceType other than Camera, including an unknown one, goes to the album picker.
        if (mPhotoModel.deviceType == DeviceType.Camera) {//拍照
            takeCamera(context, mPhotoModel)
        } else {//选择照片，允许多选
            takeAlbum(context, mPhotoModel)
        }
    }

    private fun takeAlbum(context: Context, photoModel: PhotoModel) {
        QuaroraPhotoService.album(
            context = context,
            mlTexts = emptyArray(),
            max = photoModel.photoCount,
            onAlbum = object : OnAlbumListener {
                //结果回调
                override fun onAlbum(imageUris: MutableList<ImageUri>?) {
                    photos.clear()
                    // An empty or null selection is treated exactly like a cancel, so the page
                    // receives the cancel map rather than an empty success list.
                    if (imageUris.isNullOrEmpty()) {
                        onAlbumCancel()
                        return
                    }
                    // The compress dialog appears only once a location is available; if the
                    // location lookup fails, this block never runs and no image is processed.
                    getLocationInfo(photoModel) { location ->
                        compressDialog?.show()
                        handlePhotos(
                            context,
                            imageUris,
                            photoModel, location
                        )
                    }
                }

                //取消回调
                override fun onAlbumCancel() {
                    smartCommonWebViewResultCallback?.onHandlerCancle(mapOf("error" to "已取消选择照片！"))
                }
            }
        )
    }

    /**
     * Processes the first image, and its success handler calls this method again with the rest, so
     * images run strictly one after another. For example, with [a, b, c]: a succeeds and the call
     * repeats with [b, c], then with [c], and after c succeeds the rest is empty, so photos holds
     * three maps and is reported once.
     */
    internal fun handlePhotos(
        context: Context,
        imageUris: List<ImageUri>?,
        photoModel: PhotoModel,
        location: LocationValue?,
    ) {
        // An empty list ends the chain, which is why the last image's success handler can call
        // this method with an empty rest without further effect.
        if (imageUris.isNullOrEmpty()) return
        // The album-free flag is published to a shared store before processing, so the photo
        // service sees the value for this request; it is true only when waterMarkAlbumFree is
        // exactly "1".
        WaterMarkAlbumFreeStoreUtil.isWaterMarkAlbumFree =
            WeakReference(photoModel.waterMarkAlbumFree == "1")
        // Recomputed on every step of the chain, so a template that contains the current time can
        // differ from one image to the next.
        val waterMark = getWaterMark(context, photoModel, location)
        val waterMarkHandler = object : WaterMarkHandler() {
            override fun makeWaterMark(): String? {
                return waterMark
            }

        }
        // Each processed image is written to a new, randomly named file under the image path.
        val file = UUID.randomUUID().toString() + ".jpg"
        val imageUri = imageUris.first()
        // For a single image the rest is an empty list, so the success handler both ends the chain
        // and reports.
        val restImageUris =
            if (imageUris.size > 1) imageUris.subList(1, imageUris.size) else listOf()
        try {
            HandlePhotoService.handlePhoto(
                imageUri,
                FileUtil.createFile(PathConstant.IMAGEPATH, file),
                context,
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
                        val photoPath = LinkedHashMap<String, Any?>()
                        photoPath["filePath"] = imageUri?.localPath
                        // Real newlines become the two characters backslash and n in the value
                        // returned to the page.
                        photoPath["watermark"] = waterMark.replace("\n", "\\n")
                        photoPath["watermarkcomposite"] = photoModel.photoWaterMarkComposite
                        // A null or unreadable path gives a null file entry rather than a failure.
                        photoPath["file"] = imageToBase64(imageUri?.localPath)
                        photos.add(photoPath)
                        // The next image starts before the completion check below, and that check
                        // is true only on the last image.
                        handlePhotos(
                            context,
                            restImageUris,
                            photoModel, location
                        )
                        // Only the final image reports: it sends the whole list, drops the
                        // callback and hides the dialog.
                        if (restImageUris.isEmpty()) {
                            smartCommonWebViewResultCallback?.onHandlerSuccess(mapOf("res" to photos))
                            smartCommonWebViewResultCallback = null
                            compressDialog?.hide()
                        }
                    }

                    // The chain stops here: later images are not processed, the dialog is closed
                    // and an error is sent.
                    override fun onFailed(e: Exception?) {
                        compressDialog?.hide()
                        smartCommonWebViewResultCallback?.onHandlerSuccess(mapOf("error" to "图片处理失败！"))
                        smartCommonWebViewResultCallback = null
                    }
                }
            )
        } catch (e: Exception) {
            // Exceptions thrown while starting the processing are printed, the dialog is closed
            // and an error is sent.
            e.printStackTrace()
            compressDialog?.hide()
            smartCommonWebViewResultCallback?.onHandlerSuccess(mapOf("error" to "图片处理失败！"))
            smartCommonWebViewResultCallback = null
        }

    }


    /**
     * The camera writes to a new, randomly named file in the image path, and handlePhoto later
     * processes that file.
     */
    private fun takeCamera(context: Context, photoModel: PhotoModel) {
        QuaroraPhotoService.camera(
            context,
            UUID.randomUUID().toString() + ".jpg",//生成拍照图片的名称
            PathConstant.IMAGEPATH,//生成图片存储路径
            object : OnCameraListener {
                // The camera path resolves the location and then processes the image without
                // showing the compress dialog.
                override fun onCamera(imageUri: ImageUri?) {
                    getLocationInfo(photoModel) { location ->
                        handlePhoto(context, imageUri, photoModel, location)
                    }
                }

                override fun onCancel() {
                    smartCommonWebViewResultCallback?.onHandlerCancle(mapOf("error" to "已取消拍照！"))
                }
            }
        )
    }

    /**
     * Handles one camera image; a null image ends the flow silently, and the page receives no
     * callback.
     */
    private fun handlePhoto(
        context: Context,
        imageUri: ImageUri?,
        photoModel: PhotoModel, location: LocationValue?
    ) {
        if (imageUri == null) {
            photoCallBack = null
            return
        }
        WaterMarkAlbumFreeStoreUtil.isWaterMarkAlbumFree =
            WeakReference(photoModel.waterMarkAlbumFree == "1")
        val waterMark = getWaterMark(context, photoModel, location)

        // This overload takes no target file and passes the auto-backup setting, whereas the album
        // path passes false in those positions.
        HandlePhotoService.handlePhoto(//处理图片的水印等
            imageUri,
            context,
            object : WaterMarkHandler() {
                override fun makeWaterMark(): String? {//使用自定义的水印前缀，可以自己传 null 则代表使用全局水印头。
                    return waterMark
                }

            },
            photoModel.photoWaterMarkStyle.value,//水印的风格
            photoModel.waterMarkPosition,
            photoModel.photoWaterMarkComposite,
            photoModel.photoQuality,//水印生成图片的压缩百分比
            photoModel.waterMarkAlbumFree == "1",
            QuaroraPhotoService.autoBackupPic(),
            object : HandlePhotoService.HandlePhotoInterface {
                // A null result is ignored. Otherwise the page receives a one-element list and the
                // callback is kept, unlike the album path, which clears it after its final result.
                override fun onSuccess(imageUri: ImageUri?) {
                    if (imageUri == null) {
                        return
                    }
                    val photoPath = LinkedHashMap<String, Any?>()
                    photoPath["filePath"] = imageUri.localPath
                    photoPath["watermark"] = waterMark.replace("\n", "\\n")
                    photoPath["watermarkcomposite"] = photoModel.photoWaterMarkComposite
                    photoPath["file"] = imageToBase64(imageUri.localPath)
                    smartCommonWebViewResultCallback?.onHandlerSuccess(mapOf("res" to listOf(photoPath)))
                }

                // Failures are delivered through onHandlerSuccess with an error map, and the
                // callback is then dropped.
                override fun onFailed(e: Exception?) {
                    //水印编辑失败，可能因为特殊情况导致水印编辑失败
                    smartCommonWebViewResultCallback?.onHandlerSuccess(mapOf("error" to "水印生成失败，请重新拍照！"))
                    smartCommonWebViewResultCallback = null
                }

            }
        )
    }

    /**
     * 如果需要水印的，不能传入空字符串进来
     *
     * @return waterMark 水印内容,
     */
    private fun getWaterMark(
        context: Context,
        photoModel: PhotoModel,
        location: LocationValue?
    ): String {
        // With watermarks turned off the text is empty, whatever waterMark or the global template
        // contains.
        if (!photoModel.displayWaterMark) {
            return ""
        }
        //如果是空的先拼接水印，再生成
        if (photoModel.waterMark.isNullOrEmpty()) {
            // A null or empty waterMark from the page falls back to the global template; a
            // non-empty one is used exactly as given.
            return generateWaterTemplate(context, location, photoModel) ?: ""
        }
        return photoModel.waterMark!!
    }

    /**
     * 根据模板类型生成对应的水印
     */
    private fun generateWaterTemplate(
        context: Context,
        location: LocationValue?,
        photoModel: PhotoModel
    ): String? {
        // Without a global config the watermark becomes the translated failure text, not an empty
        // string, so the image still carries visible text.
        val config = WaterMarkStore.waterMarkConfig
        var waterContent: String = ""
        if (config != null) {
            val needTime = config.needTime
            val needUserName = config.needUserName
            val needPageName = config.needPageName
            val needAddress = config.needAddress
            // Parts are added in the fixed order time, user name, page name, address, each later
            // part after a newline. With time turned off and only the user name "A" enabled, the
            // result is "\nA", with a leading newline.
            if (needTime) {
                waterContent = "${
                    DateUtil.paseStamp2Date(
                        TrueTimeService.getTrueTime(),
                        "yyyy-MM-dd HH:mm:ss"
                    )
                }"
            }
            // A missing account or a null user name is skipped without adding a line.
            if (needUserName) {
                val userName = UserInfo.accountInfo?.userInfoName
                userName?.let {
                    waterContent = "$waterContent\n${userName.trimIndent()}"
                }
            }
            if (needPageName) {
                photoModel.title?.let {
                    waterContent = waterContent.plus("\n${it.trimIndent()}")
                }
            }
            // The address comes from the location passed in, or from the LBS cache when none was
            // given; a blank address adds the translated failure text in its place.
            if (needAddress) {
                var lv = location
                if (lv == null) {
                    // 获取水印里的位置信息
                    val option = LbsOption()
                    lv = QuaroraLBSService.getLocationCache(context, option)
                }
                addLog("UltraWebView:generateWaterTemplate()：${lv}")
                waterContent =
                    if (lv?.address.isNullOrBlank()) waterContent.plus("\n" + "定位失败".translate()) else waterContent.plus(
                        "\n${lv?.address?.trimIndent()}"
                    )
            }
        } else {
            addLog("UltraWebView::获取的全局水印信息为空")
            waterContent = "水印生成失败!".translate()
        }
        // An empty result is only logged and still returned, so callers get an empty watermark
        // rather than null.
        if (waterContent.isEmpty()) addLog("UltraWebView::最终生成的的全局水印信息为空 ${WaterMarkStore.watermark}")
        return waterContent
    }


    /**
     * Calls complete with a location in three cases. With a config, a watermark that is both
     * displayed and mandatory, and no address needed, the cached location is passed at once. If
     * both flags are set but an address is needed or no config exists, it waits for a fresh
     * location. Otherwise it passes the cached location synchronously.
     */
    private fun getLocationInfo(photoModel: PhotoModel, complete: (LocationValue?) -> Unit) {
        WaterMarkStore.waterMarkConfig?.let { config ->
            // 如果需要水印但是 不需要带地址，直接执行回调 return
            if (photoModel.displayWaterMark && photoModel.mustWaterMark && !config.needAddress) {
                complete.invoke(LocationCache.getLocationSync())
                return
            }
        }
        // Only a displayed and mandatory watermark waits for a live fix; every other case uses the
        // cached value, which may be null.
        if (photoModel.displayWaterMark && photoModel.mustWaterMark) {
            watermarkDialog?.show()
            LocationCache.getLocation(object : Complete {
                override fun success(location: LocationValue) {
                    // complete runs before the watermark dialog hides, so in the album path the
                    // compress dialog is shown while the watermark dialog is still up.
                    complete.invoke(location)
                    watermarkDialog?.hide()
                }

                // On failure complete is never called, so no image is processed; the page gets the
                // network error, and the callback is dropped.
                override fun failure(errorCode: LocErrorDesc, errorMessage: String?) {
                    super.failure(errorCode, errorMessage)
                    watermarkDialog?.hide()
                    smartCommonWebViewResultCallback?.onHandlerSuccess(mapOf("error" to "网络不稳定，水印生成失败，请重新拍照！"))
                    smartCommonWebViewResultCallback = null
                }
            })
        } else {
            complete.invoke(LocationCache.getLocationSync())
        }
    }


    /**
     *  根据文件路径把图片转换为 base64编码
     */
    internal fun imageToBase64(path: String?): String? {
        // A null or empty path gives null without touching the file system.
        if (TextUtils.isEmpty(path)) {
            return null
        }
        var stream: FileInputStream? = null
        try {

            stream = FileInputStream(path)
            // The buffer is sized from available() and filled by one read call.
            val data = ByteArray(stream.available())
            stream.read(data)
            // NO_WRAP yields a single-line base64 string, prefixed so the page can use it directly
            // as an image source. Any exception while opening or reading is printed, and the
            // method returns null.
            return "data:image/jpg;base64," + Base64.encodeToString(data, Base64.NO_WRAP)//不需要去掉换行符
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            try {
                stream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Dispatches on the "type" value, "1" to "5", for text, image, web page, video and mini
     * program. The value must be a JSON string, because a numeric 1 is read as an Integer and
     * matches no branch. A missing type, or a missing required key, returns without sharing.
     */
    fun parseShareMessage(params: String, context: Context) {
        val shareRawJsonObj = JSONObject(params)
        val shareMapParams = shareRawJsonObj.toMap()
        if (!shareMapParams.containsKey("type") || shareMapParams["type"] == null) return
        val manager = WXShareManagerUtil.getInstance()

        when (shareMapParams["type"]) {
            "1" -> {//文本
                if (!shareMapParams.containsKey("text")) {
                    return
                }
                // The "sence" key is read as spelled; only the string "1" sets the flag, so a
                // missing key, which becomes "null", gives false.
                val scene = shareMapParams["sence"].toString()
                manager.shareTextToWX(
                    scene == "1",
                    shareMapParams["text"].toString()
                )
            }

            "2" -> {//image
                if (!shareMapParams.containsKey("imageData")) {
                    return
                }
                var imageData = shareMapParams["imageData"].toString()
                val imageEntryStr: String = "data:image/jpeg;base64,"
                // Strips the JPEG data URL prefix by regex, so "data:image/jpeg;base64,AAAA"
                // decodes as "AAAA".
                imageData = imageData.replace(imageEntryStr.toRegex(), "")
                val bitmap = Base64.decode(imageData, Base64.DEFAULT)

                // BitmapFactory returns null when the bytes are not a decodable image, and that
                // null bitmap is passed on.
                val b = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.size)
                val scene = shareMapParams["sence"].toString()
                manager.shareImageToWX(scene == "1", b)
            }

            "3" -> {//网页链接
                if (!shareMapParams.containsKey("webpageUrl")) {
                    return
                }
                // The web page branch requires only webpageUrl; its thumbnail uses the same prefix
                // stripping as the image branch.
                var imageData = shareMapParams["imageData"].toString()
                val imageEntryStr: String = "data:image/jpeg;base64,"
                imageData = imageData.replace(imageEntryStr.toRegex(), "")
                val bitmap = Base64.decode(imageData, Base64.DEFAULT)
                val b = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.size)
                val scene = shareMapParams["sence"].toString()
                manager.shareUrlToWX(
                    scene == "1",
                    shareMapParams["webpageUrl"].toString(),
                    b,
                    shareMapParams["title"].toString(),
                    shareMapParams["description"].toString()
                )
            }

            "4" -> {//视频
                if (!shareMapParams.containsKey("videoUrl")) {
                    return
                }
                var imageData = shareMapParams["imageData"].toString()
                val imageEntryStr: String = "data:image/jpeg;base64,"
                imageData = imageData.replace(imageEntryStr.toRegex(), "")
                val bitmap = Base64.decode(imageData, Base64.DEFAULT)
                val b = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.size);
                val scene = shareMapParams["sence"].toString()
                manager.shareVideoUrlToWX(
                    scene == "1",
                    shareMapParams["videoUrl"].toString(),
                    shareMapParams["videoLowBandUrl"].toString(),
                    b,
                    shareMapParams["title"].toString(),
                    shareMapParams["description"].toString()
                )
            }

            "5" -> {//小程序

                // Mini program sharing needs userName, while webpageUrl and path default to empty
                // strings; no scene flag is passed.
                if (!shareMapParams.containsKey("userName")) {
                    return
                }
                var imageData = shareMapParams["imageData"].toString()
                val imageEntryStr: String = "data:image/jpeg;base64,"
                imageData = imageData.replace(imageEntryStr.toRegex(), "")
                val bitmap = Base64.decode(imageData, Base64.DEFAULT)

                val b = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.size)
                manager.shareMiniProgramToWX(
                    if (shareMapParams.containsKey("webpageUrl")) shareMapParams["webpageUrl"].toString() else "",
                    shareMapParams["userName"].toString(),
                    if (shareMapParams.containsKey("path")) shareMapParams["path"].toString() else "",
                    b,
                    shareMapParams["title"].toString(),
                    shareMapParams["description"].toString()
                )
            }
        }

    }

    /**
     * Opens a mini program only when userName is present and not empty; absent path or
     * miniprogramType values become empty strings.
     */
    fun linkMiniProgram(params: String, context: Context) {
        val shareRawJsonObj = JSONObject(params)
        val shareMapParams = shareRawJsonObj.toMap()
        if (shareMapParams.containsKey("userName") && !TextUtils.isEmpty(shareMapParams["userName"].toString())) {

            val manager = WXShareManagerUtil.getInstance()
            manager.linkMiniProgram(
                if (shareMapParams.containsKey("userName")) shareMapParams["userName"].toString() else "",
                if (shareMapParams.containsKey("path")) shareMapParams["path"].toString() else "",
                if (shareMapParams.containsKey("miniprogramType")) shareMapParams["miniprogramType"].toString() else ""
            )
        }
    }

    /**
     * Nested JSON objects are converted to maps recursively, while arrays and JSON null values are
     * kept as the org.json objects themselves.
     */
    private fun JSONObject.toMap(): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        val keysIter: Iterator<String> = this.keys()
        while (keysIter.hasNext()) {
            val key = keysIter.next()
            var value = this.get(key)
            if (value is JSONObject) {
                value = value.toMap()
            }
            map[key] = value
        }
        return map
    }
}
