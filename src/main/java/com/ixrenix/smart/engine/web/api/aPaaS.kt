/*
 * Exposes native features to a web page over two JavaScript bridges: the constructor registers
 * named handlers for photos, send-queue submission, tokens, init params, logs and server time on
 * the async bridge, and function and info checks on the sync bridge. Async handlers reply through
 * a CallBack, sometimes after switching to the main thread. The photo path is the longest:
 * getPhoto stores the page callback in photoCallBack and opens the camera or album,
 * getLocationInfo supplies a location, and handlePhoto or handlePhotos watermark each image and
 * reply with maps carrying a Base64 copy. photoCallBack and the photos list are shared across that
 * path, so a new photo request replaces the pending callback.
 */
package com.ixrenix.smart.engine.web.api

import android.text.TextUtils
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.engine.form.WaterMarkConfig
import com.ixrenix.apaas.engine.form.WaterMarkStore
import com.ixrenix.apaas.engine.form.addLog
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
import com.ixrenix.apaas.sendqueue.SendQueueException
import com.ixrenix.apaas.service.sendqueue.SendQueueService
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.refreshtoken.RefreshToken
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.GsonUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.bean.DeviceType
import com.ixrenix.apaas.widget.bean.PhotoModel
import com.ixrenix.apaas.widget.bridge.tryCatch
import com.ixrenix.apaas.widget.location.Complete
import com.ixrenix.apaas.widget.location.LocationCache
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.service.LifecycleProgressDialog
import com.ixrenix.apaas.widget.view.date.DateUtil
import com.ixrenix.smart.engine.web.bridge.CallBack
import com.ixrenix.smart.engine.web.bridge.DomainJavaScriptBridge
import com.ixrenix.smart.engine.web.bridge.DomainJavaScriptSyncBridge
import com.ixrenix.smart.engine.web.bridge.JSHandler
import com.ixrenix.smart.engine.web.bridge.SyncHandler
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll
import com.ixrenix.smart.engine.web.view.DomainWebView
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.lang.reflect.Type
import java.util.LinkedHashMap
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * @property photos MutableList<Map<*, *>>
 * @property photoCallBack CallBack?
 * @property compressDialog LifecycleProgressDialog?
 * @property watermarkDialog LifecycleProgressDialog?
 */
class aPaaS constructor(protocol: JSNativeAPIRegisterProtocol) : JSNativeAPIRegister(protocol) {

    /**
     * Shown while album images are processed and hidden on finish or failure. It is built in
     * getPhoto only when the protocol has an activity, so it can stay null; every use goes through
     * ?. and does nothing then.
     */
    private var compressDialog: LifecycleProgressDialog? = null
    /**
     * Shown only while getLocationInfo waits for a fresh location fix, and hidden on both success
     * and failure.
     */
    private var watermarkDialog: LifecycleProgressDialog? = null

    /**
     * protocol.get() can return null. In that case both bridges are null, and every register call
     * below is skipped through ?. on the bridge. getPhoto also builds the two dialogs, so it must
     * run here while the activity is reachable.
     */
    init {

        val bridge = this.protocol.get()?.bridge
        val syncBridge = this.protocol.get()?.syncBridge
        getPhoto(bridge)
        submitQueueData(bridge)
        getToken(bridge)
        getWebInitParams(bridge)
        sendLog(bridge)
        getServerTime(bridge)

        getInfo(bridge)
        getInfoSync(syncBridge)
        functionCheck(syncBridge)
    }

    /**
     * Replies "1" when every id in the "params" array is among the account's function codes, and
     * "0" at the first id that is missing. For example, {"params":["A","B"]} against codes ["A"]
     * returns "0".
     */
    private fun functionCheck(syncBridge: DomainJavaScriptSyncBridge?) {
        syncBridge?.registerSync("functionCheck", object : SyncHandler {
            override fun onCalledSync(jsParams: Any?): String? {
                //检测功能ID
                var params: Map<*, *>? = null
                // jsParams must be a JSON string. Anything else, or text that fails to parse,
                // leaves params null, and the loop below then has nothing to check.
                tryCatch {
                    val strData = (jsParams as? String)
                    if (strData != null) {
                        params = Gson().fromJson<Map<*, *>>(strData, HashMap::class.java as Type)
                    }

                }
                val fundata = params
                var funparams = fundata?.get("params") as? MutableList<*>//传过来的需要验证的功能ID

                var userfuns = UserInfo.accountInfo?.functionCodes //账号拥有的功能ID
                if (userfuns != null) {
                    for (i in (funparams ?: emptyList<String>()) as List<String>) {
                        if (userfuns!!.contains(i)) {
                            continue
                        }
                        return "0"
                    }
                }
                return "1"
            }
        })

    }

    private fun getInfoSync(syncBridge: DomainJavaScriptSyncBridge?) {
        syncBridge?.registerSync("getInfoSync", object : SyncHandler {
            override fun onCalledSync(jsParams: Any?): String? {

                return "测试数据(getInfoSync)"
            }
        })

    }
    /**
     * Name-based dispatch for synchronous calls. Only "getUserInfoSync" is handled; any other name
     * returns the text "<name> mobile  undefined" rather than throwing.
     */
    fun parseSyncFuncation(funcationName: String, arguments: String): String {

        if (funcationName.equals("getUserInfoSync")){
            return getUserInfoSync(arguments)
        }
        return "$funcationName mobile  undefined"
    }

    /**
     * Returns account fields as JSON only when the arguments are JSON with "cache": false. An
     * empty string, "cache": true, or a parse error (missing key, or a non-boolean value failing
     * the cast) all end in "". For example, {"cache":false} yields an object with envName,
     * accountCode and the other fields below.
     */
    private fun getUserInfoSync(data: String): String {
        try {
            var isHit = true
            if (data.isNotEmpty()) {
                isHit = JSONObject(data).get("cache") as Boolean
            }
            if (!isHit) {
                //若命中缓存,则不返回数据
                val loginInfoResult = LinkedHashMap<String, String?>()
                val envName: String? =
                    UserInfoDB.getLastLoginEntInfo().entName
                loginInfoResult["envName"] = envName
                loginInfoResult["accountCode"] = UserInfo.accountInfo?.accountCode
                loginInfoResult["userinfoName"] = UserInfo.accountInfo?.userInfoName
                loginInfoResult["tenantName"] = UserInfo.accountInfo?.tenantName
                loginInfoResult["tenantCode"] = UserInfo.accountInfo?.tenantCode
                loginInfoResult["orgName"] = UserInfo.accountInfo?.orgName
                loginInfoResult["orgCode"] = UserInfo.accountInfo?.orgCode
                loginInfoResult["positionID"] = UserInfo.accountInfo?.positionID
                loginInfoResult["positionName"] = UserInfo.accountInfo?.positionName
                loginInfoResult["mbCode"] = UserInfo.accountInfo?.mbCode
                loginInfoResult["refpositionID"] = UserInfo.accountInfo?.refPositionID

                return GsonUtil.toJsonString(loginInfoResult)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    private fun getInfo(bridge: DomainJavaScriptBridge?) {
        bridge?.register("getUserInfoSyncNative", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                TODO("Not yet implemented")
            }
        })
    }

    /**
     * Replies with the current token map. When a refresh is due, it refreshes on the IO dispatcher
     * first; otherwise it replies straight away. Both branches deliver the reply on the main
     * dispatcher.
     */
    private fun getToken(bridge: DomainJavaScriptBridge?) {
        bridge?.register("getToken", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                //刷新token
                if (RefreshToken.isNeedRefreshToken()) {
                    GlobalScope.launch(Dispatchers.IO) {
                        //刷新token数据
                        BizTaskGroup().request(RefreshToken::class) {
                            // The reply is launched only after refreshToken() returns inside this
                            // block, so the page reads TokenStore after the refresh call.
                            it.refreshToken()
                            //给web发送最新的token
                            GlobalScope.launch(Dispatchers.Main) {
                                complete?.onComplete(getCurrentTokenData())
                            }
                        }
                    }
                } else {
                    //给web发送最新的token
                    GlobalScope.launch(Dispatchers.Main) {
                        complete?.onComplete(getCurrentTokenData())
                    }
                }


            }
        })
    }
    /**
     * Replies on the calling thread with no dispatcher switch, and ignores jsParams.
     */
    private fun getServerTime(bridge: DomainJavaScriptBridge?) {
        bridge?.register("getServerTime", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                complete?.onComplete(TrueTimeService.getTrueTime())
            }
        })
    }

    /**
     * Returns either all three token entries or an empty map. Callers get the empty map when the
     * page is not on the opened origin.
     */
    internal fun getCurrentTokenData(): Map<String, String> {
        val dataMap = mutableMapOf<String, String>()
        // Only a page of the origin that the web view opened gets the user's session.
        if ((this.protocol.get() as? DomainWebView)?.onOpenedOrigin() != false) {
            dataMap["token"] = TokenStore.token
            dataMap["refreshToken"] = TokenStore.refreshToken
            dataMap["tokenExpires"] = TokenStore.tokenExpires
        }
        return dataMap
    }

    /**
     * Collects album results across the recursive handlePhotos calls. It is cleared at the start
     * of each album pick; the camera path never uses it.
     */
    private val photos = mutableListOf<Map<*, *>>()
    /**
     * The page callback for the photo request in progress. It is set per getPhoto call and set to
     * null on cancel, on failure and when an album batch finishes, so later events find nothing to
     * reply to.
     */
    private var photoCallBack: CallBack? = null
    private fun getPhoto(bridge: DomainJavaScriptBridge?) {
        bridge?.register("getPhoto", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                // Without a callback the request is dropped before any camera or album is opened.
                complete ?: return
                tryCatch {
                    val json = Gson().fromJson(jsParams.toString(), JsonObject::class.java)
                    val photoModel = PhotoModel(json)
                    photoCallBack = complete
                    //先拿缓存数据
                    LocationCache.getLocation()
                    // DeviceType.Camera opens the camera; every other device type falls through to
                    // the album picker.
                    if (photoModel.deviceType == DeviceType.Camera) {
                        takeCamera(photoModel)
                    } else {
                        takeAlbum(photoModel)
                    }

                }

            }
        })
        // The dialogs are created once, at registration, against the activity current at that
        // time.
        protocol.get()?.activity?.let { context ->
            compressDialog = LifecycleProgressDialog(context).apply {
                setMessage("正在处理图片，请稍候..".translate())
            }
            compressDialog?.setTitle("提示".translate())
            watermarkDialog = LifecycleProgressDialog(context).apply {
                setMessage("正在生成水印信息，请稍候..".translate())
            }
            watermarkDialog?.setTitle("提示".translate())
        }
    }

    /**
     * Validates the request map, joins the server base with uri, checks each file entry, and
     * queues the task with SendQueueService. It replies {"status":"1"} on success, or "0" with a
     * msg for each kind of failure.
     */
    private fun submitQueueData(bridge: DomainJavaScriptBridge?) {
        bridge?.register("submitQueueData", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                if (complete == null) return
                // The bridge is expected to hand over an already decoded map here. A null jsParams
                // gets the "empty params" reply.
                val params: Map<String, Any>? = jsParams as Map<String, Any>?
                if (params == null) {
                    complete?.onComplete(
                        mutableMapOf(
                            "status" to "0",
                            "msg" to "参数不能为空"
                        )
                    )
                    return
                }
                // A missing or empty title falls back to the fixed default queue title.
                val title = if (params["title"] as String? != null && (params["title"] as String?)!!.isNotEmpty()) {
                    params["title"] as String
                } else {
                    "超表队列提交"
                }
                // uri must be a non-empty string and bizdata a map. fileinfos is optional, and
                // null becomes an empty upload list.
                val uri: String? = params["uri"] as String?
                val bizdata: Map<String, Any>? = params["bizdata"] as Map<String, Any>?
                val fileinfos: List<Map<String, Any>>? = params["fileinfos"] as List<Map<String, Any>>?
                if (uri == null || uri.isEmpty()) {
                    complete.onComplete(
                        mutableMapOf(
                            "status" to "0",
                            "msg" to "uri不能为空"
                        )
                    )
                    return
                }
                if (bizdata == null) {
                    complete?.onComplete(
                        mutableMapOf(
                            "status" to "0",
                            "msg" to "bizdata不能为空"
                        )
                    )
                    return
                }
                try {
                    val baseUrl = SpuCoreControll.smartCenter()
                    // This is plain concatenation, so uri must carry its own leading separator.
                    // For example, base "B" with uri "/save" gives "B/save".
                    val realUrl = baseUrl + uri
                    // datetime and source must be strings, or the cast throws into the generic
                    // failure reply. storage defaults to "" when absent.
                    val uploadFileInfos = fileinfos?.map {
                        val datetime = it["datetime"] as String
                        val source = it["source"] as String
                        var filePath = it["filePath"] as String?
                        if (filePath.isNullOrEmpty()) {
                            // A missing filePath resolves under the image directory by source
                            // name. For example, source "a.jpg" becomes IMAGEPATH/a.jpg.
                            filePath = "${PathConstant.IMAGEPATH}/$source"
                        }
                        // This rejects any path whose canonical form leaves the image directory.
                        // For example, source "../x.jpg" escapes it and ends in the generic
                        // failure reply.
                        if (!isInImagePath(filePath)) {
                            throw IllegalArgumentException("filePath")
                        }
                        val storage = it["storage"] as String? ?: ""
                        UploadFileInfo(
                            storage,
                            datetime,
                            filePath
                        )
                    } ?: emptyList()
                    SendQueueService.addTask(
                        title,
                        realUrl,
                        bizdata,
                        uploadFileInfos
                    )

                    complete?.onComplete(
                        mutableMapOf(
                            "status" to "1",
                        )
                    )
                } catch (e: Exception) {
                    // Only a SendQueueException whose message contains the "file does not exist"
                    // text gets the specific reply; any other exception gets the generic
                    // queue-failure message.
                    if (e is SendQueueException && e.message?.contains("文件不存在") == true) {
                        complete?.onComplete(
                            mutableMapOf(
                                "status" to "0",
                                "msg" to "文件资源不存在"
                            )
                        )
                        return
                    }
                    complete?.onComplete(
                        mutableMapOf(
                            "status" to "0",
                            "msg" to "数据提交加入队列失败"
                        )
                    )
                }
            }
        })
    }

    /**
     * Both paths are canonicalised, which resolves ".." and symlinks, and a separator is appended
     * to the base. With base "/data/img", "/data/img/a.jpg" passes, while "/data/imgx/a.jpg" and
     * "/data/img" itself fail. canonicalFile can throw IOException, which reaches the caller's
     * catch.
     */
    private fun isInImagePath(path: String): Boolean {
        val base = File(PathConstant.IMAGEPATH).canonicalFile.path
        val target = File(path).canonicalFile.path
        return target.startsWith(base.trimEnd(File.separatorChar) + File.separator)
    }

    /**
     * Saves the shot under a random UUID name in the image directory. On capture, it fetches a
     * location and then processes the image. Cancel clears the callback without replying to the
     * page.
     */
    private fun takeCamera(photoModel: PhotoModel) {
        val createName = "${UUID.randomUUID()}.jpg"
        val rootPath = PathConstant.IMAGEPATH
        protocol.get()?.activity?.let {
            QuaroraPhotoService.camera(
                it,
                createName,
                rootPath,
                object : OnCameraListener {
                    override fun onCamera(imageUri: ImageUri?) {
                        getLocationInfo(photoModel) {
                            handlePhoto(imageUri, photoModel, it)
                        }
                    }

                    override fun onCancel() {
                        photoCallBack = null
                    }
                }
            )

        }

    }

    /**
     * Limits the selection to photoModel.photoCount. An empty or null selection is treated as a
     * cancel; otherwise it waits for a location, shows the compress dialog and starts the batch.
     */
    private fun takeAlbum(photoModel: PhotoModel) {
        protocol.get()?.activity?.let {
            QuaroraPhotoService.album(
                it,
                max = photoModel.photoCount,
                onAlbum = object : OnAlbumListener {
                    override fun onAlbum(imageUris: List<ImageUri>?) {
                        // Clearing before each pick keeps images from an earlier batch out of this
                        // reply.
                        photos.clear()
                        if (imageUris.isNullOrEmpty()) {
                            onAlbumCancel()
                        } else {
                            getLocationInfo(photoModel) {
                                compressDialog?.show()
                                handlePhotos(imageUris, photoModel, it)
                            }
                        }
                    }

                    override fun onAlbumCancel() {
                        photoCallBack = null
                    }
                }
            )
        }


    }

    /**
     * Processes one image per call and recurses on the rest from onSuccess, so images are handled
     * strictly one after another, each into a new UUID file. The last success replies with the
     * whole photos list. Any failure hides the dialog, replies with an error and ends the batch.
     */
    private fun handlePhotos(
        uris: List<ImageUri>?,
        photoModel: PhotoModel,
        location: LocationValue?
    ) {
        if (uris.isNullOrEmpty()) {
            return
        }
        // Publishes the album-free flag ("1" means on) to the watermark library before processing
        // starts.
        WaterMarkAlbumFreeStoreUtil.isWaterMarkAlbumFree = WeakReference(photoModel.waterMarkAlbumFree == "1")
        // Recomputed on every recursive call, so a time-based watermark can differ from image to
        // image.
        val mark = getWaterMark(photoModel, location)
        val waterMarkHandler = object : WaterMarkHandler() {
            override fun makeWaterMark() = mark

        }
        val createName = "${UUID.randomUUID()}.jpg"
        val rootPath = PathConstant.IMAGEPATH
        val uri = uris.first()
        // For example, [a, b, c] handles a now and passes [b, c] on to the next call.
        val nexts = if (uris.size > 1) uris.subList(1, uris.size) else listOf()
        protocol.get()?.activity?.let {
            try {
                // If file creation or processing setup throws, the catch below replies with the
                // error and clears the callback.
                val file = FileUtil.createFile(rootPath, createName)
                HandlePhotoService.handlePhoto(uri, file, it,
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
                            val uriMap = mutableMapOf<String, Any?>()
                            uriMap["filePath"] = imageUri?.localPath
                            uriMap["watermark"] = mark//水印模板转换成水印信息
                            uriMap["watermarkcomposite"] = photoModel.photoWaterMarkComposite//水印模板合成
                            uriMap["file"] = imageToBase64(imageUri?.localPath)//压缩水印图片文件的base64编码
                            uriMap["source"] = imageUri?.fileName
                            uriMap["datetime"] = imageUri?.createtime
                            val watermarkConfig = WaterMarkStore.waterMarkConfig
                            // Coordinates and address are filled only when the page gave no
                            // template, a global config exists, it asks for an address and a
                            // location is known. Every other case sends empty strings.
                            if (TextUtils.isEmpty(photoModel.waterMark) && watermarkConfig != null) {
                                if (watermarkConfig.needAddress && location != null) {
                                    uriMap["latitude"] = location.latitude.toString()
                                    uriMap["longitude"] = location.longitude.toString()
                                    uriMap["address"] = location.address
                                } else {
                                    uriMap["latitude"] = ""
                                    uriMap["longitude"] = ""
                                    uriMap["address"] = ""
                                }
                            } else {
                                uriMap["latitude"] = ""
                                uriMap["longitude"] = ""
                                uriMap["address"] = ""
                            }
                            photos.add(uriMap)
                            // On the last image, nexts is empty, so this call returns at once on
                            // its empty check, and the branch below then sends the full result.
                            handlePhotos(nexts, photoModel, location)
                            if (nexts.isEmpty()) {
                                photoCallBack?.onComplete(mapOf("result" to photos))
                                // After the result, a second {"status":"complete"} message goes to
                                // the same callback.
                                executerComplete(photoCallBack)
                                photoCallBack = null
                                compressDialog?.hide()
                            }

                        }

                        override fun onFailed(e: Exception?) {
                            compressDialog?.hide()
                            photoCallBack?.onComplete(mapOf("error" to (e?.message ?: "")))
                            executerComplete(photoCallBack)
                            photoCallBack = null
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
                compressDialog?.hide()
                photoCallBack?.onComplete(mapOf("error" to (e.message ?: "")))
                executerComplete(photoCallBack)
                photoCallBack = null
            }

        }

    }

    /**
     * Handles the single camera image. A null image clears the callback without replying. Unlike
     * the album path, it passes the auto-backup setting and lets the service choose the output
     * file.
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
        protocol.get()?.activity?.let {
            WaterMarkAlbumFreeStoreUtil.isWaterMarkAlbumFree = WeakReference(photoModel.waterMarkAlbumFree == "1")
            val mark = getWaterMark(photoModel, location)
            val waterMarkHandler = object : WaterMarkHandler() {
                override fun makeWaterMark() = mark

            }
            HandlePhotoService.handlePhoto(imageUri, it,
                waterMarkHandler,
                photoModel.photoWaterMarkStyle.value,
                photoModel.waterMarkPosition,
                photoModel.photoWaterMarkComposite,
                photoModel.photoQuality,
                photoModel.waterMarkAlbumFree == "1",
                QuaroraPhotoService.autoBackupPic(),
                object : HandlePhotoService.HandlePhotoInterface {

                    override fun onSuccess(imageUri: ImageUri?) {
                        // A null processed image sends no reply to the page.
                        if (imageUri == null) return

                        val uriMap = mutableMapOf<String, Any?>()
                        uriMap["filePath"] = imageUri.localPath
                        uriMap["watermark"] = mark//水印模板转换成水印信息
                        uriMap["watermarkcomposite"] = photoModel.photoWaterMarkComposite//水印模板合成
                        uriMap["file"] = imageToBase64(imageUri.localPath)//压缩水印图片文件的base64编码
                        uriMap["source"] = imageUri.fileName
                        uriMap["datetime"] = imageUri.createtime
                        val watermarkConfig = WaterMarkStore.waterMarkConfig
                        if (TextUtils.isEmpty(photoModel.waterMark) && watermarkConfig != null) {
                            if (watermarkConfig.needAddress && location != null) {
                                uriMap["latitude"] = location.latitude.toString()
                                uriMap["longitude"] = location.longitude.toString()
                                uriMap["address"] = location.address
                            } else {
                                uriMap["latitude"] = ""
                                uriMap["longitude"] = ""
                                uriMap["address"] = ""
                            }
                        } else {
                            uriMap["latitude"] = ""
                            uriMap["longitude"] = ""
                            uriMap["address"] = ""
                        }
                        // The camera reply wraps its single map in a one-element list, matching
                        // the album reply shape.
                        photoCallBack?.onComplete(mapOf("result" to listOf(uriMap)))
                        executerComplete(photoCallBack)
                    }

                    override fun onFailed(e: Exception?) {
                        photoCallBack?.onComplete(mapOf("error" to (e?.message ?: "")))
                        executerComplete(photoCallBack)
                        photoCallBack = null
                    }
                })
        }

    }

    /**
     * Returns "" when watermarks are off. Otherwise it uses the page's template when one is given,
     * or a text generated from the global config.
     */
    private fun getWaterMark(photoModel: PhotoModel, location: LocationValue?): String {
        if (!photoModel.displayWaterMark)
            return ""//不加水印
        if (TextUtils.isEmpty(photoModel.waterMark)) {
            //服务器数据没有水印模板信息，启用默认水印模板
            return generateWaterTemplate(location) ?: ""
        }
        return photoModel.waterMark!!
    }

    /**
     * Builds the watermark text from the global config in order: time, user name, page title,
     * address, each appended after a newline. With time and address enabled, the result is the
     * formatted time, a newline, then the address. Without an activity it returns "", and without
     * a config it returns the translated failure text.
     */
    private fun generateWaterTemplate(location: LocationValue?): String? {
        var waterMark: String? = ""
        var watermarkContentConfig: WaterMarkConfig?
        protocol.get()?.activity?.let { activity ->
            watermarkContentConfig = WaterMarkStore.waterMarkConfig
            watermarkContentConfig?.let {
                if (it.needTime) {//是否生成时间水印
                    waterMark = DateUtil.paseStamp2Date(
                        TrueTimeService.getTrueTime(),
                        "yyyy-MM-dd HH:mm:ss"
                    )
                }
                if (it.needUserName) {
                    UserInfo.accountInfo?.userInfoName?.let { name ->
                        waterMark += "\n${name.trimIndent()}"
                    }
                }
                if (it.needPageName) {
                    protocol.get()?.navigatorTitle?.let { title ->
                        waterMark += "\n${title.trimIndent()}"
                    }
                }
                if (it.needAddress) {
                    // Uses the given location first, then the cached lookup, then (0.0, 0.0). When
                    // the chosen value has no address, the translated "location failed" line is
                    // written instead.
                    val locationInfo = if (location != null) {
                        location
                    } else {
                        QuaroraLBSService.getLocationCache(activity, LbsOption()) ?: LocationValue(0.0, 0.0)
                    }
                    addLog("轻表单:generateWaterTemplate()：$locationInfo")
                    if (locationInfo.address.isNullOrBlank()) {
                        waterMark += "\n${"定位失败".translate()}"

                    } else {
                        waterMark += "\n${locationInfo.address.trimIndent()}"
                    }
                }
            } ?: run {
                //未获取到全局水印配置
                addLog("轻表单::获取的全局水印信息为空")
                waterMark = "水印生成失败!".translate()//模板配置错误
            }
            // An empty result is only logged and is returned as it is.
            if (waterMark.isNullOrEmpty()) {
                addLog("轻表单::最终生成的的全局水印信息为空 ${WaterMarkStore.watermark}")
            }
        }
        return waterMark

    }

    /**
     * Uses the cached location synchronously, which may be null, when the watermark is off or not
     * mandatory, or when the config needs no address. Otherwise it shows the dialog and waits for
     * a fresh fix. On failure it replies with an error and "complete", clears the callback, and
     * never calls complete, so no photo is processed. A missing config also leads to the fresh
     * fix.
     */
    private fun getLocationInfo(photoModel: PhotoModel, complete: (LocationValue?) -> Unit) {
        if (!photoModel.displayWaterMark || !photoModel.mustWaterMark) {
            complete.invoke(LocationCache.getLocationSync())
            return
        }
        WaterMarkStore.waterMarkConfig?.let { config ->
            if (!config.needAddress) {
                complete.invoke(LocationCache.getLocationSync())
                return
            }
        }
        watermarkDialog?.show()
        LocationCache.getLocation(object : Complete {
            override fun success(location: LocationValue) {
                complete.invoke(location)
                watermarkDialog?.hide()
            }

            override fun failure(errorCode: LocErrorDesc, errorMessage: String?) {
                // Runs the interface's default failure handling before this handler's own reply.
                super.failure(errorCode, errorMessage)
                watermarkDialog?.hide()
                //提示定位失败 返回前端
                photoCallBack?.onComplete(mapOf("error" to "网络不稳定，水印生成失败，请重新拍照！"))
                executerComplete(photoCallBack)
                photoCallBack = null
            }
        })
    }

    /**
     * 图片转成base64
     */
    internal fun imageToBase64(path: String?): String? // 将图片文件转化为字节数组字符串，并对其进行Base64编码处理
    {
        // Reads the whole file and returns it as a JPEG data URI. A null or empty path, or any
        // read error, returns null. Base64.DEFAULT inserts line breaks in the encoded text.
        val data: ByteArray? // 读取图片字节数组
        var input: InputStream? = null
        var encoder: String? = null
        if (path.isNullOrEmpty()) return encoder
        try {
            input = FileInputStream(path)
            data = ByteArray(input.available())
            input.read(data)
            encoder = "data:image/jpeg;base64," + Base64.encodeToString(data, Base64.DEFAULT)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            try {
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return encoder // 返回Base64编码过的字节数组字符串
    }

    /*
    * 更新状态至交互层
    * */
    fun executerComplete(complete: CallBack?){

        // Sends the {"status":"complete"} message that follows each photo result or error. A null
        // callback is ignored.
        complete?.onComplete(
            mutableMapOf(
                "status" to "complete")
        )

    }
    /**
     * Replies with the global controller's init params. For tab pages it replies with the tab
     * controller's params instead, and a missing or mismatched tab entry gives null rather than
     * falling back.
     */
    private fun getWebInitParams(bridge: DomainJavaScriptBridge?) {
        bridge?.register("getWebInitParams", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                complete ?: return
                tryCatch {
                    var webparams = ControllerManager.controllerCallback?.webInitParams
                        if (protocol.get()?.isTabSpu == true) {
                            webparams = (TabControllerManager.controllerStackMap[protocol.get()] as? ControllerCallback)?.webInitParams
                        }
                    complete.onComplete(webparams)
                }
            }
        })
    }

    private fun sendLog(bridge: DomainJavaScriptBridge?) {
        bridge?.register("sendLog", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                complete ?: return
                tryCatch {
                    // A non-map payload returns from tryCatch without any reply. Otherwise the
                    // data goes to the global controller and, on tab pages, to the tab controller
                    // as well, before a null reply is sent.
                    var data = jsParams as? Map<String, Any> ?: return@tryCatch

                    ControllerManager.controllerCallback?.sendLog(data)
                    if (protocol.get()?.isTabSpu == true) {
                        (TabControllerManager.controllerStackMap[protocol.get()] as? ControllerCallback)?.sendLog(data)
                    }
                    complete.onComplete(null)
                }
            }
        })
    }


}
