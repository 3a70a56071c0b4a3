/*
 * Exposes native functions to the JavaScript bridge of a host page: a per-instance key/value page
 * cache, opening URLs, saving and sharing images, share and mini-program calls through
 * WXShareManagerUtil, and attachment download, check and preview. Every handler is registered once
 * in the init block; most parse their argument from a JSON string with Gson and answer through the
 * bridge callback. Attachment handlers convert the page's file map into an AttachmentValue and
 * hand it to the shared downloader. After a download, reNameDownloadFile moves the file inside the
 * store directory from getStoreDir, and isInsideDir checks each path before it is used.
 */
package com.ixrenix.quarora.apaas.agent

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.widget.Toast
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.appExternalPath
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.appendPathComponets
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.WXShareManagerUtil
import com.ixrenix.apaas.widget.bridge.CallBack
import com.ixrenix.apaas.widget.bridge.JSHandler
import com.ixrenix.apaas.widget.bridge.tryCatch
import com.ixrenix.apaas.widget.register.FunctionRegister
import com.ixrenix.apaas.widget.register.FunctionRegisterProtocol
import com.ixrenix.apaas.widget.view.QuaroraWidgetModelManager
import com.ixrenix.apaas.widget.view.attachment.AttachmentDownloadCallback
import com.ixrenix.apaas.widget.view.attachment.AttachmentValue
import com.ixrenix.apaas.widget.view.attachment.AttchmentDownloader
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * 向 JS 桥注册智能体页面使用的原生方法
 */
class SmartAgentUltraApiRegister(protocol: FunctionRegisterProtocol) : FunctionRegister(protocol) {

    /**
     * Downloader shared through QuaroraWidgetModelManager; every attachment handler and
     * downloadFile use this one instance for checkExist, download and openFile.
     */
    val downloader: AttchmentDownloader = QuaroraWidgetModelManager.attchmentDownloader;

    /**
     * Lives only as long as this register instance and is never cleared here; both cache handlers
     * read and write it, and a missing key is stored or looked up under the empty-string key.
     */
    private val pageCache: MutableMap<String, Any?> = mutableMapOf();

    /**
     * If protocol.get() or getBridge() returns null, nothing is registered, because every register
     * call goes through the safe-call operator.
     */
    init {
        val bridge = this.protocol.get()?.getBridge();

        bridge?.register("getPageCache", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                var params: Map<String, Any?>? = null;
                tryCatch {
                    // A non-string argument makes the cast yield null, so fromJson gets null and
                    // params stays null; malformed JSON is swallowed by tryCatch with the same
                    // result.
                    params = Gson().fromJson(jsParams as? String, HashMap::class.java) as? Map<String, Any?>;
                };

                // With no usable key the lookup uses "", so a value set without __CacheKey is read
                // back by a get without __CacheKey.
                val key = params?.get("__CacheKey") as? String ?: "";

                // Returns null when nothing has been stored under the key.
                complete?.onComplete(pageCache.get(key));
            }
        });

        bridge?.register("setPageCache", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                var params: Map<String, Any?>? = null;
                tryCatch {
                    params = Gson().fromJson(jsParams as? String, HashMap::class.java) as? Map<String, Any?>;
                };

                val key = params?.get("__CacheKey") as? String;
                // The value keeps the type Gson gave it while parsing into an untyped map, so a
                // JSON number such as 3 comes back as 3.0 and a nested object comes back as a map.
                val value = params?.get("__CacheValue")

                pageCache.put(key ?: "", value);
            }
        });

        bridge?.register("goToUrl", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {

                // Anything other than a string ends the call without invoking complete.
                val url = jsParams as? String ?: return;

                // Throws IllegalStateException out of onCalled when the host activity is gone.
                val activity = hostActivity();

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Wrapping in a chooser makes the system ask which browsable app should open the
                // URL each time.
                activity.startActivity(Intent.createChooser(intent, "选择浏览器打开"));
            }
        });

        bridge?.register("executeHandler", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                // Acknowledges the call with a null result and does nothing else.
                complete?.onComplete(null);
            }
        });

        bridge?.register("executeEvent", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                complete?.onComplete(null);
            }
        });

        bridge?.register("setTitle", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                complete?.onComplete(null);
            }
        });

        bridge?.register("saveImage", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                val activity = hostActivity();

                // The same request code goes to addRequestPermission and to
                // ensurePermissionGranted, tying the granted callback to this request.
                val requestCode = PermissionRequestUtil.requestCode;

                val permissions = ArrayList<String>();
                permissions.add(Manifest.permission.CAMERA)
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)

                PermissionRequestUtil.addRequestPermission(requestCode, permissions) { granted, _ ->
                    val result = mutableMapOf<String, Any>();
                    if (granted) {
                        try {
                            var params: Map<String, Any?>? = null;
                            tryCatch {
                                params = Gson().fromJson(
                                    jsParams as? String,
                                    HashMap::class.java
                                ) as? Map<String, Any?>;
                            };

                            // The page passes the image as a base64 string under "params"; a
                            // leading JPEG data-URL prefix is removed so only the encoded bytes
                            // reach Base64.decode.
                            val data = params?.get("params") as? String ?: "";
                            // Invalid base64 makes decode throw IllegalArgumentException, which
                            // the catch below turns into res false.
                            val decodedString = Base64.decode(
                                "data:image/jpeg;base64,".toRegex().replace(data, ""),
                                Base64.DEFAULT
                            )
                            // A random UUID name means repeated saves never overwrite an earlier
                            // image.
                            val randomName = UUID.randomUUID().toString() + ".jpg";
                            val photoPath: String = PhotoUtils.getBackupFilePath(File.separatorChar + randomName)

                            // 父目录不存在时先创建
                            val file = File(File(photoPath).getParent())
                            // mkdir creates only the last directory level, so this relies on the
                            // grandparent already existing.
                            if (!file.exists()) {
                                file.mkdir()
                            }
                            val fos = FileOutputStream(photoPath)
                            fos.write(decodedString)
                            fos.flush()
                            fos.close()

                            // The media-scanner broadcast and the success reply run on the main
                            // thread, and only after the bytes have been written and the stream
                            // closed.
                            Dispatcher.mainIfNeed {
                                // 将保存的图片显示到手机相册
                                ApplicationContext.getContext().sendBroadcast(
                                    Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(File(photoPath))
                                    )
                                )

                                result.put("res", true);
                                complete?.onComplete(result);
                            }
                        } catch (e: java.lang.Exception) {
                            // Any failure in parsing, decoding or writing answers res false.
                            e.printStackTrace()

                            result.put("res", false);
                            complete?.onComplete(result);
                        }
                    } else {
                        // On denial the page gets res false first, then the user sees a toast
                        // about enabling camera or storage permission.
                        result.put("res", false);
                        complete?.onComplete(result);
                        Toast.makeText(
                            activity,
                            "相机或本地存储权限未开启，请到系统设置中开启后再操作！",
                            Toast.LENGTH_SHORT
                        ).show()

                    }
                    true
                }.ensurePermissionGranted(requestCode, activity);
            }
        });

        bridge?.register("shareImage", object : JSHandler {

            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                val activity = hostActivity();

              // Failures in decoding, writing or building the content URI are swallowed here;
              // complete is not invoked on any path of this handler.
              tryCatch{

                  var params:Map<String, Any?>? = null;
                  tryCatch {
                       params = Gson().fromJson(jsParams as? String, HashMap::class.java) as? Map<String, Any?>;
                  }

                  var data = params?.get("params") as? String ?: "";
                  var photoByte = Base64.decode("data:image/jpeg;base64,".toRegex().replace(data, ""), Base64.DEFAULT);
                  // Shared images go under the app external path, then the package name, then
                  // "share".
                  val outPath: String =
                      appExternalPath().appendPathComponets(ApplicationContext.getContext().packageName, "share");
                  FileUtil.createDirIfNeed(outPath);

                  var photoFile = File(outPath, UUID.randomUUID().toString() + ".jpg");
                  FileOutputStream(photoFile).use { it.write(photoByte) };

                  // The authority is the package name plus ".fileProvider", so it must match the
                  // provider declared for the app; the read-grant flag lets the receiving app open
                  // the content URI.
                  val uri: Uri = FileProvider.getUriForFile(activity, ApplicationContext.getContext().packageName + ".fileProvider", photoFile);
                  val it = Intent(Intent.ACTION_SEND)
                  it.type = "image/jpeg"

                  it.putExtra(Intent.EXTRA_STREAM, uri);
                  it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                  activity.startActivity(Intent.createChooser(it, "分享图片"));
              }
            }
        });

        bridge?.register("shareMessage", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {

                var params: Map<String, Any?>? = null;
                tryCatch {
                    params = Gson().fromJson(jsParams as? String, HashMap::class.java) as? Map<String, Any?>;
                };

                try {
                    // Gson parses the nested "params" JSON object into a map; any other shape
                    // falls back to an empty map.
                    val dataParams = params?.get("params") as? Map<String, Any?> ?: mutableMapOf();

                    // String templates turn a missing or null entry into the text "null", which is
                    // then decoded like any other value.
                    val imageData = "${dataParams["thumbImg"]}"

                    var photoByte = Base64.decode("data:image/jpeg;base64,".toRegex().replace(imageData, ""), Base64.DEFAULT);

                    val bitmap = BitmapFactory.decodeByteArray(photoByte, 0, photoByte.size);

                    // Only the exact string "1" selects the first option; a JSON number 1 parses
                    // as 1.0 and compares false.
                    WXShareManagerUtil.getInstance().shareUrlToWX(
                        dataParams["type"] == "1",
                        "${dataParams["url"]}",
                        bitmap,//缩图
                        "${dataParams["title"]}",
                        "${dataParams["description"]}"
                    )
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        });

        bridge?.register("shareWXMessage", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {


                var params: Map<String, Any?>? = null;
                tryCatch {
                    params = Gson().fromJson(jsParams as? String, HashMap::class.java) as? Map<String, Any?>;
                };

                try {
                    val dataParams = params?.get("params") as? Map<String, Any?> ?: mutableMapOf();
                    // Exceptions from decoding or sharing are caught below and only printed, and
                    // complete is never invoked.
                    parseShareMessage(dataParams)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        });

        bridge?.register("linkMiniProgram", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {

                var params: Map<String, Any?>? = null;
                tryCatch {
                    params = Gson().fromJson(jsParams as? String, HashMap::class.java) as? Map<String, Any?>;
                };

                try {
                    val dataParams = params?.get("params") as? Map<String, Any?>
                        ?: mutableMapOf<String, Any>()

                    // The template makes a null value the text "null", which is not empty, so a
                    // present but null userName still reaches linkMiniProgram.
                    if (dataParams.containsKey("userName") && !TextUtils.isEmpty("${dataParams["userName"]}")) {
                        WXShareManagerUtil.getInstance().linkMiniProgram(
                            if (dataParams.containsKey("userName")) "${dataParams["userName"]}" else "",
                            if (dataParams.containsKey("path")) "${dataParams["path"]}" else "",
                            if (dataParams.containsKey("miniprogramType")) "${dataParams["miniprogramType"]}" else ""
                        )
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        });


        bridge?.register("openFile", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                val activity = hostActivity();

                val requestCode = PermissionRequestUtil.requestCode;

                val permissions = ArrayList<String>();
                permissions.add(Manifest.permission.CAMERA)
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)

                PermissionRequestUtil.addRequestPermission(requestCode, permissions) { granted, _ ->
                    if (granted) {
                        try {
                            // jsParams is serialized and parsed back so any map-like object
                            // becomes a plain map; a string argument serializes to a JSON string
                            // literal, cannot parse into a map, and lands in the catch without a
                            // reply.
                            val m = Gson().fromJson(
                                Gson().toJson(jsParams),
                                HashMap::class.java
                            ) as Map<String, Any>;
                            // downloadFile sends a status reply, then renames the file and opens
                            // it.
                            downloadFile(
                                activity = activity,
                                value = AttachmentValue(
                                    buildAttachmentJson(fileMap = m)
                                ),
                                complete = complete
                            )
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()

                        }
                    } else {
                        Toast.makeText(
                            activity,
                            "相机或本地存储权限未开启，请到系统设置中开启后再操作！",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    true
                }.ensurePermissionGranted(requestCode, activity);
            }
        });

        bridge?.register("downloadAttachment", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                var file: Map<String, Any?>? = null
                var isBase64 = false

                // First tries the map form, where the page passes an object holding "file" and an
                // optional boolean "isBase64".
                tryCatch {
                    val params = (jsParams as? Map<String, Any?>)
                    file = params?.get("file") as? Map<String, Any?>
                    isBase64 = (params?.get("isBase64") as? Boolean) ?: false
                }

                if (file == null) {
                    tryCatch {
                        val params = jsParams as? String;
                        if (params != null) {
                            val parsed = Gson().fromJson(params, HashMap::class.java) as Map<String, Any?>
                            // In the JSON-string form, a missing "file" key means the whole object
                            // is the file, e.g. {"filename":"a.pdf","isBase64":true} gives file
                            // equal to that map and isBase64 true.
                            file = parsed["file"] as? Map<String, Any?>
                            if (file == null) {
                                file = parsed
                            }
                            isBase64 = (parsed["isBase64"] as? Boolean) ?: false
                        }
                    }
                }

                if (file == null) {
                    // Error replies use the shape {"error":{"message":...}}, the same as the
                    // failure paths in the download callback.
                    complete?.onComplete(mapOf("error" to mapOf("message" to "Invalid parameters")))
                    return
                }

                // file is a captured var, so the not-null check above does not smart-cast it and
                // !! is needed.
                val value = AttachmentValue(buildAttachmentJson(file!!))
                val activity = hostActivity()

                downloader.download(activity, value, object : AttachmentDownloadCallback {
                    override fun onSuccess() {
                        // The local path is the store directory plus the attachment filename; it
                        // becomes "" when the store directory is null or the joined path resolves
                        // outside that directory.
                        val localPath = getStoreDir()?.let {
                            val path = "$it/${value.filename}"
                            if (isInsideDir(it, path)) path else null
                        } ?: ""
                        // Base64 output is produced only when requested and a path was resolved;
                        // otherwise the reply carries filePath, which may be "".
                        if (isBase64 && localPath.isNotEmpty()) {
                            try {
                                val fileObj = File(localPath)
                                if (fileObj.exists()) {
                                    val bytes = fileObj.readBytes()
                                    // NO_WRAP keeps the encoded file on one line with no line
                                    // breaks.
                                    val base64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
                                    // The rename runs after the bytes have been read, so the read
                                    // uses the path computed before the rename.
                                    reNameDownloadFile(value = value)
                                    complete?.onComplete(mapOf("base64" to base64))
                                } else {
                                    complete?.onComplete(mapOf("error" to mapOf("message" to "File not found after download")))
                                }
                            } catch (e: java.lang.Exception) {
                                complete?.onComplete(mapOf("error" to mapOf("message" to (e.message ?: "Failed to read file"))))
                            }
                        } else {
                            reNameDownloadFile(value = value)
                            complete?.onComplete(mapOf("filePath" to localPath))
                        }
                    }

                    override fun onFailed(msg: String?) {
                        complete?.onComplete(mapOf("error" to mapOf("message" to (msg ?: "Download failed"))))
                    }
                })
            }
        });

        bridge?.register("checkAttachmentDownloaded", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                var file: Map<String, Any?>? = null

                tryCatch {
                    // Here the argument itself is the file map, with no "file" wrapper as in
                    // downloadAttachment.
                    file = jsParams as? Map<String, Any?>
                }

                if (file == null) {
                    tryCatch {
                        val params = jsParams as? String;
                        if (params != null) {
                            file = Gson().fromJson(params, HashMap::class.java) as? Map<String, Any?>
                        }
                    }
                }

                if (file == null) {
                    complete?.onComplete(mapOf("error" to mapOf("message" to "Invalid parameters")))
                    return
                }

                val value = AttachmentValue(buildAttachmentJson(file!!))
                val exists = downloader.checkExist(value)
                // Replies {"downloaded": true or false} from the downloader's own existence check.
                complete?.onComplete(mapOf("downloaded" to exists))
            }
        });

        bridge?.register("previewAttachment", object : JSHandler {
            override fun onCalled(jsParams: Any?, complete: CallBack?) {
                var file: Map<String, Any?>? = null

                tryCatch {
                    file = jsParams as? Map<String, Any?>
                }

                if (file == null) {
                    tryCatch {
                        val params = jsParams as? String;
                        if (params != null) {
                            file = Gson().fromJson(params, HashMap::class.java) as? Map<String, Any?>
                        }
                    }
                }

                val activity = hostActivity()

                if (file == null) {
                    // Missing or unparsable file info shows a toast and still answers null.
                    Toast.makeText(activity, "文件信息错误", Toast.LENGTH_SHORT).show()
                    complete?.onComplete(null)
                    return
                }

                val value = AttachmentValue(buildAttachmentJson(file!!))
                // An existing file opens at once; otherwise it is downloaded, renamed and then
                // opened, and a failure shows the downloader's message or a default toast.
                if (downloader.checkExist(value)) {
                    downloader.openFile(activity, value)
                } else {
                    downloader.download(activity, value, object : AttachmentDownloadCallback {
                        override fun onSuccess() {
                            reNameDownloadFile(value = value)
                            downloader.openFile(activity, value)
                        }

                        override fun onFailed(msg: String?) {
                            Toast.makeText(activity, msg ?: "下载文件失败", Toast.LENGTH_SHORT).show()
                        }
                    })
                }

                // Replies immediately, so the page is answered before any download finishes and
                // never learns whether it succeeded.
                complete?.onComplete(null)
            }
        });
    }

    /**
     * Handlers that need an activity call this first, so a released host ends the call with this
     * exception before any work starts.
     */
    private fun hostActivity(): Activity {
        return protocol.get()?.getActivity()
            ?: throw IllegalStateException("SmartAgentUltraApiRegister 宿主已释放")
    }

    /**
     * Both url and filename are filled from the "filename" entry; any missing or non-string entry
     * becomes "".
     */
    private fun buildAttachmentJson(fileMap: Map<String, Any?>): JsonObject {
        val obj = JsonObject()
        obj.addProperty("url", fileMap["filename"] as? String ?: "")
        obj.addProperty("filename", fileMap["filename"] as? String ?: "")
        obj.addProperty("date", fileMap["date"] as? String ?: "")
        obj.addProperty("storage", fileMap["storage"] as? String ?: "")
        return obj
    }

    /**
     * Replies status "1" when the file is already present or downloads successfully, and "0" with
     * a toast when the download fails; the result is sent before the file is opened.
     */
    private fun downloadFile(activity: Activity, value: AttachmentValue, complete: CallBack?) {
        if (!downloader.checkExist(value)) {
            downloader.download(activity, value, object : AttachmentDownloadCallback {
                override fun onSuccess() {
                    reNameDownloadFile(value = value)
                    val result = mapOf("status" to "1");
                    complete?.onComplete(result);

                    downloader.openFile(activity, value)
                }

                override fun onFailed(msg: String) {
                    val result = mapOf("status" to "0");
                    complete?.onComplete(result);

                    Toast.makeText(activity, translate("下载附件失败"), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            val result = mapOf("status" to "1");
            complete?.onComplete(result);
            reNameDownloadFile(value = value)
            downloader.openFile(activity, value)
        }
    }

    /**
     * Cached result of getStoreDir; empty or null means it has not been computed yet.
     */
    private var _storeDir: String? = null
    internal fun reNameDownloadFile(value: AttachmentValue) {
        // Without a store directory nothing is renamed.
        var storeDir = getStoreDir() ?: return;

        // The downloaded file is looked for under the store directory by its url; a url that
        // resolves outside the directory, e.g. "../x", stops the rename.
        var filePath = storeDir.appendPathComponet(value.url)
        if (!isInsideDir(storeDir, filePath)) {
            return
        }
        val file = File(filePath)
        if (file.exists()) {
            // Keeps the directory part up to the last "/" and swaps in the filename, e.g.
            // /s/Attachment/sub/a.tmp with filename b.pdf becomes /s/Attachment/sub/b.pdf.
            filePath = filePath.substring(0, filePath.lastIndexOf("/") + 1)
            val reanmePath = filePath + value.filename
            // The target is checked as well, so a filename containing ".." cannot move the file
            // out of the store directory.
            if (!isInsideDir(storeDir, reanmePath)) {
                return
            }
            // The boolean result of renameTo is not checked, so a failed rename leaves the file
            // under its old name with no error.
            file.renameTo((File(reanmePath)))
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing; any error counts as
     * outside.
     */
    private fun isInsideDir(dir: String, path: String): Boolean {
        return try {
            val base = File(dir).canonicalPath
            val target = File(path).canonicalPath
            // Requiring the separator rejects the directory itself and siblings sharing a prefix,
            // e.g. base /x/Attachment accepts /x/Attachment/a.pdf but rejects
            // /x/Attachment2/a.pdf.
            target.startsWith(base + File.separator)
        } catch (e: java.lang.Exception) {
            false
        }
    }

    /**
     * Synchronized so concurrent first calls build the path once; it is external path, package
     * name, user unique ID, then "Attachment", and once set it is reused, so the user ID is read
     * only the first time.
     */
    @Synchronized
    internal fun getStoreDir(): String? {
        if (TextUtils.isEmpty(_storeDir)) {
            _storeDir =
                appExternalPath().appendPathComponets(
                    ApplicationContext.getContext().packageName,
                    UserInfo.getUserUniqueID(),
                    "Attachment"
                )
            try {
                // A failure to create the directory is only printed; the path is still cached and
                // returned.
                FileUtil.createDirIfNeed(_storeDir);
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        return _storeDir;
    }


    /**
     * Chooses a share by the string "type": "1" text, "2" image, "3" web page, "4" video, "5" mini
     * program; any other value does nothing, and "sence" equal to "1" gives the boolean flag.
     */
    private fun parseShareMessage(dataMap: Map<String, Any?>) {

        if (!dataMap.containsKey("type") || dataMap["type"] == null) {
            return;
        }

        val weChatUtil = WXShareManagerUtil.getInstance();
        if (dataMap["type"] == "1") {
            // Each branch first requires its main key and returns silently without it.
            if (!dataMap.containsKey("text")) {
                return;
            }
            weChatUtil.shareTextToWX(
                "${dataMap["sence"]}" == "1",
                "${dataMap["text"]}"
            )
            // 分享图片
        } else if (dataMap["type"] == "2") {
            if (!dataMap.containsKey("imageData")) {
                return;
            }

            // The image arrives as base64 with an optional JPEG data-URL prefix; BitmapFactory
            // returns null when the bytes are not a decodable image.
            val imageData = "${dataMap["imageData"]}";
            val photoByte = Base64.decode(
                "data:image/jpeg;base64,".toRegex().replace(imageData, ""),
                Base64.DEFAULT
            )
            val bitmap =
                BitmapFactory.decodeByteArray(photoByte, 0, photoByte.size)

            weChatUtil.shareImageToWX("${dataMap["sence"]}" == "1", bitmap)

            // 分享网页
        } else if (dataMap["type"] == "3") {
            if (!dataMap.containsKey("webpageUrl")) {
                return;
            }

            // The web-page thumbnail also comes from "imageData", which is not required, so a
            // missing entry is decoded from the text "null".
            val imageData = "${dataMap["imageData"]}"

            val photoByte = Base64.decode(
                "data:image/jpeg;base64,".toRegex().replace(imageData, ""),
                Base64.DEFAULT
            )

            val bitmap =
                BitmapFactory.decodeByteArray(photoByte, 0, photoByte.size)

            weChatUtil.shareUrlToWX(
                "${dataMap["sence"]}" == "1",
                "${dataMap["webpageUrl"]}",
                bitmap,
                "${dataMap["title"]}",
                "${dataMap["description"]}"
            )

            // 分享视频
        } else if (dataMap["type"] == "4") {
            if (!dataMap.containsKey("videoUrl")) {
                return;
            }

            // The video thumbnail is decoded the same way; a missing videoLowBandUrl is passed as
            // the text "null".
            val imageData = "${dataMap["imageData"]}";

            val photoByte = Base64.decode(
                "data:image/jpeg;base64,".toRegex().replace(imageData, ""),
                Base64.DEFAULT
            )

            val bitmap =
                BitmapFactory.decodeByteArray(photoByte, 0, photoByte.size)

            weChatUtil.shareVideoUrlToWX(
                "${dataMap["sence"]}" == "1",
                "${dataMap["videoUrl"]}",
                "${dataMap["videoLowBandUrl"]}",
                bitmap,
                "${dataMap["title"]}",
                "${dataMap["description"]}"
            )

            // 跳转微信小程序
        } else if (dataMap["type"] == "5") {
            // Only userName is required; webpageUrl and path fall back to "" when absent.
            if (!dataMap.containsKey("userName")) {
                return;
            }

            val imageData = "${dataMap["imageData"]}";
            val photoByte = Base64.decode(
                "data:image/jpeg;base64,".toRegex().replace(imageData, ""),
                Base64.DEFAULT
            )

            val bitmap =
                BitmapFactory.decodeByteArray(photoByte, 0, photoByte.size)

            weChatUtil.shareMiniProgramToWX(
                if (dataMap.containsKey("webpageUrl")) "${dataMap["webpageUrl"]}" else "",
                "${dataMap["userName"]}",
                if (dataMap.containsKey("path")) "${dataMap["path"]}" else "",
                bitmap, "${dataMap["title"]}",
                "${dataMap["description"]}"
            )
        }
    }
}
