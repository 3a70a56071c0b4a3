/*
 * Converts photo lists between JSON strings and PhotoViewModelData objects for the photo command's
 * value. parse reads a JSON array into photo objects and restores the blur, fake, AI status and
 * scenes fields from each element. The pack methods go the other way and produce three shapes: a
 * value configuration with watermark and check options, a file info array, and a URL array. Each
 * pack method returns an empty string for a null or empty list, and packValue writes the storage
 * into every photo it serializes.
 */
package com.ixrenix.apaas.vm.viewmodel.photo

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.util.JsonUtil
import com.ixrenix.apaas.engine.form.WaterMarkStore
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.widget.bean.PhotoViewModelData

/**
 * 拍照命令值序列化/反序列化工具
 * <p>
 * 集中管理 List<PhotoViewModelData> 与 JSON 字符串之间的转换
 */
object PhotoValueSerializer {

    /**
     * 从JSON字符串解析照片列表
     */
    @JvmStatic
    fun parse(json: String?): List<PhotoViewModelData> {
        return parse(json, null, null)
    }

    /**
     * 从JSON字符串解析照片列表（含模糊检测、伪造检测字段）
     */
    @JvmStatic
    fun parse(json: String?, blurcheck: String?, fakecheck: String?): List<PhotoViewModelData> {
        val list = mutableListOf<PhotoViewModelData>()
        try {
            // A null or blank input makes Gson return null, which returns the empty list;
            // malformed JSON or a non-array throws and is caught below.
            val jsonArray = Gson().fromJson(json, JsonArray::class.java) ?: return list
            // Elements that are not JSON objects are skipped without error.
            jsonArray.forEach { child ->
                if (child is JsonObject) {
                    val obj = PhotoViewModelData(child)
                    // 解析模糊和伪造检测结果
                    val isBlur = JsonUtil.getJsonStr(child, "isblur", "")
                    val isFake = JsonUtil.getJsonStr(child, "isfake", "")
                    obj.setIsBlur(isBlur)
                    obj.setIsFake(isFake)
                    // 计算 AI 检测状态
                    if (isBlur.isNotEmpty() || isFake.isNotEmpty()) {
                        // The status is set only when at least one check value is present, and a
                        // "0" in either one means fail: isblur "1" with isfake "0" gives fail,
                        // while isblur "1" with no isfake gives success.
                        obj.aiStatus = if (isBlur == "0" || isFake == "0") "fail" else "success"
                    }
                    // 解析 scenes
                    if (child.has("scenes")) {
                        val scenesElement = child.get("scenes")
                        // scenes may arrive as an array or as a string holding an array; any other
                        // form, or a string that parses to null, leaves scenes untouched.
                        if (scenesElement.isJsonArray) {
                            obj.scenes = scenesElement.asJsonArray
                        } else if (scenesElement.isJsonPrimitive) {
                            val parsedScenes = Gson().fromJson(
                                scenesElement.asString,
                                JsonArray::class.java
                            )
                            if (parsedScenes != null) {
                                obj.scenes = parsedScenes
                            }
                        }
                    }
                    list.add(obj)
                }
            }
        } catch (e: Exception) {
            // Errors are swallowed, so the caller gets the photos added before the failure.
            e.printStackTrace()
        }
        return list
    }

    /**
     * 将照片列表序列化为值配置JSON（含存储空间、水印配置等完整信息）
     */
    @JvmStatic
    fun packValue(
        photos: List<PhotoViewModelData>?,
        storage: String?,
        waterMarkComposite: String?,
        defaultTitle: String?,
        watermark: String?,
        locValue: LocationValue?,
        blurcheck: String?,
        fakecheck: String?
    ): String {
        if (photos.isNullOrEmpty()) return ""

        // Only the exact string "attached" selects attached composition.
        val isAttached = waterMarkComposite == "attached"
        val config = WaterMarkStore.waterMarkConfig
        // Without a watermark config, the address is treated as not needed.
        val hasAddress = config?.needAddress ?: false
        // Check values "1" and "2" both enable a check; anything else, null included, disables it.
        val hasBlurCheck = "1" == blurcheck || "2" == blurcheck
        val hasFakeCheck = "1" == fakecheck || "2" == fakecheck

        val jsonArray = photos.map { data ->
            data.storage = storage
            // A null or empty photo title falls back to defaultTitle.
            val title = data.title?.takeIf { it.isNotEmpty() } ?: defaultTitle
            // A location is taken only when no watermark string is set, and the photo's own
            // location is preferred over locValue; it reaches toValueMap only if the config needs
            // an address.
            val locationValue = if (watermark.isNullOrEmpty()) {
                data.locationValue ?: locValue
            } else null

            data.toValueMap(
                isAttached,
                title,
                if (hasAddress) locationValue else null,
                hasBlurCheck,
                hasFakeCheck
            )
        }
        return Gson().toJson(jsonArray)
    }

    /**
     * 将照片列表序列化为文件信息JSON
     */
    @JvmStatic
    fun packFileInfo(
        photos: List<PhotoViewModelData>?,
        storage: String?,
        waterMarkComposite: String?
    ): String {
        if (photos.isNullOrEmpty()) return ""

        val isAttached = waterMarkComposite == "attached"
        val array = JsonArray()
        photos.forEach { data ->
            val dataObj = JsonObject().apply {
                // The path uses the same IMAGEPATH plus source layout as
                // PhotoUploader.collectUploadFiles.
                addProperty("filePath", PathConstant.IMAGEPATH + '/' + data.source)
                addProperty("datetime", data.createTime)
                addProperty("source", data.source)
                addProperty("storage", storage)
                addProperty("isTrick", data.isTrick())
                // Watermark text is written only in attached mode for photos not marked album
                // free; every other case writes an empty string.
                addProperty("watermark", if (isAttached && !data.isAlbumFree) data.watermark else "")
            }
            array.add(dataObj)
        }
        return if (array.size() > 0) array.toString() else ""
    }

    /**
     * 将照片列表序列化为URL JSON
     */
    @JvmStatic
    fun packUrl(photos: List<PhotoViewModelData>?, storage: String?): String {
        if (photos.isNullOrEmpty()) return ""

        val array = JsonArray()
        photos.forEach { data ->
            val source = data.source
            val createTime = data.createTime
            // A null storage becomes an empty string before the full URL is built.
            var url = OSSStorageService.getFileFullUrl(storage ?: "", createTime, source)
            // 去掉URL中的查询参数
            val paramsIndex = url.indexOf("?")
            if (paramsIndex >= 0) {
                url = url.substring(0, paramsIndex)
            }
            array.add(url)
        }
        return if (!array.isEmpty) array.toString() else ""
    }

    /**
     * 与packFileInfo相同
     */
    @JvmStatic
    fun packAllFileInfo(
        photos: List<PhotoViewModelData>?,
        storage: String?,
        waterMarkComposite: String?
    ): String {
        return packFileInfo(photos, storage, waterMarkComposite)
    }
}
