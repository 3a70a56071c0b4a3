/*
 * Holds the watermark settings for one photo command and pushes them into the shared
 * WaterMarkStoreUtil state. Setters fill the private style, position, required and expression
 * fields. storeConfig resets the shared state, copies the composite, position, style, consecutive
 * and required settings into it, and loads the global WaterMarkStore watermark JSON only when no
 * command-level expression is given. That JSON can switch on the time, user name, page name and
 * address parts. Watermark text comes from a custom WaterMarkHandler when one is set, otherwise
 * from a default handler that yields an empty string.
 */
package com.ixrenix.apaas.vm.viewmodel.photo

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.engine.form.WaterMarkStore
import com.ixrenix.apaas.photolib.camerax.WaterMarkBean
import com.ixrenix.apaas.photolib.util.WaterMarkAlbumFreeStoreUtil
import com.ixrenix.apaas.photolib.util.WaterMarkHandler
import com.ixrenix.apaas.photolib.util.WaterMarkStoreUtil
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkPosition
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle
import java.lang.ref.WeakReference

/**
 * 水印引擎
 * <p>
 * 封装水印相关的解析和生成逻辑，支持全局水印和命令级水印
 */
class WatermarkEngine(private val context: Context) {

    private var expression: String? = null
    private var style: PhotoWaterMarkStyle = PhotoWaterMarkStyle.CLEAR
    private var position: PhotoWaterMarkPosition = PhotoWaterMarkPosition.BOTTOM
    private var required: Boolean = false
    var isAlbumFree: Boolean = false
    /**
     * storeConfig falls back to "blended" when this is null or empty.
     */
    var composite: String? = "blended"

    private var customHandler: WaterMarkHandler? = null

    fun setExpression(expression: String?) {
        this.expression = expression
    }

    fun setStyle(style: PhotoWaterMarkStyle) {
        this.style = style
    }

    fun setPosition(position: PhotoWaterMarkPosition) {
        this.position = position
    }

    fun setRequired(required: Boolean) {
        this.required = required
    }

    fun setCustomHandler(handler: WaterMarkHandler?) {
        customHandler = handler
    }

    /**
     * 获取当前有效的水印处理器
     */
    val handler: WaterMarkHandler
        get() = customHandler ?: buildDefaultHandler()

    /**
     * 获取样式值
     */
    val styleValue: String? get() = style.value

    /**
     * 获取位置值
     */
    val positionValue: String? get() = position.value

    /**
     * 设置相册自由模式并生成水印
     */
    fun makeWaterMarkWithAlbumFree(albumFreeFlag: String?): String {
        // Only the exact value "1" marks album free, and the flag is written to
        // WaterMarkAlbumFreeStoreUtil before the handler builds the watermark.
        WaterMarkAlbumFreeStoreUtil.isWaterMarkAlbumFree = WeakReference("1" == albumFreeFlag)
        return handler.makeWaterMark()
    }

    /**
     * 是否使用全局水印
     */
    val isGlobalWatermark: Boolean
        get() = WaterMarkStoreUtil.isAddress

    /**
     * 存储水印配置
     */
    fun storeConfig(watermarkExpression: String?, consecutive: String?, waterMarkRequired: String?, formTitle: String = "") {
        // 清除旧水印
        WaterMarkStoreUtil.cancelWaterMark()
        // 设置连拍模式
        WaterMarkStoreUtil.consecutive = "1" == consecutive
        // 设置水印合成方式
        val effectiveComposite = if (!TextUtils.isEmpty(composite)) composite!! else "blended"
        // These settings are written after cancelWaterMark, so they are not overwritten by the
        // reset.
        WaterMarkStoreUtil.waterMarkComposite = effectiveComposite
        // 设置水印位置
        val effectivePosition = if (!TextUtils.isEmpty(position.value)) position else PhotoWaterMarkPosition.BOTTOM
        // An enum whose value is null or empty falls back to BOTTOM here; style below falls back
        // to CLEAR in the same way.
        WaterMarkStoreUtil.waterMarkPosition = effectivePosition.value
        // 设置水印必填
        WaterMarkStoreUtil.waterMarkRequired = "1" == waterMarkRequired
        // 设置水印样式
        val effectiveStyle = if (!TextUtils.isEmpty(style.value)) style else PhotoWaterMarkStyle.CLEAR
        WaterMarkStoreUtil.waterMarkStyle = effectiveStyle.value

        // 如果有命令级水印表达式，不从全局配置加载
        if (!TextUtils.isEmpty(watermarkExpression)) {
            // With a command-level expression, the global JSON is never read, so this method does
            // not set isAddress or any of the part flags.
            return
        }

        // 从全局配置加载水印信息
        val watermark = WaterMarkStore.watermark
        if (!TextUtils.isEmpty(watermark)) {
            // A non-empty global watermark turns on global mode even if the JSON below fails to
            // parse.
            WaterMarkStoreUtil.isAddress = true
            try {
                val jsonObject = Gson().fromJson(watermark, JsonObject::class.java)
                if (jsonObject != null) {
                    // Each part is switched on only by the string "1", and missing keys read as
                    // "0", so {"time":"1"} turns on the time part alone; no flag is switched off
                    // here.
                    if ("1" == getJsonString(jsonObject, "time")) {
                        WaterMarkStoreUtil.hasTime = true
                    }
                    if ("1" == getJsonString(jsonObject, "username")) {
                        val accountInfo = UserInfo.accountInfo
                        // Without account info, the user name is an empty string.
                        WaterMarkStoreUtil.userName = accountInfo?.userInfoName ?: ""
                    }
                    if ("1" == getJsonString(jsonObject, "pagename")) {
                        // The page name is formTitle, which defaults to an empty string.
                        WaterMarkStoreUtil.pageName = formTitle
                    }
                    if ("1" == getJsonString(jsonObject, "address")) {
                        WaterMarkStoreUtil.hasAddress = true
                    }
                }
            } catch (e: Exception) {
                // 忽略解析异常
            }
        }
    }

    private fun buildDefaultHandler(): WaterMarkHandler {
        return object : WaterMarkHandler() {
            /**
             * The default handler produces no watermark text.
             */
            override fun makeWaterMark(): String {
                return ""
            }
        }
    }

    private fun getJsonString(jsonObject: JsonObject, key: String): String {
        return try {
            // A missing key makes get return null, and the resulting exception, like that from an
            // object value, yields "0".
            jsonObject.get(key).asString
        } catch (e: Exception) {
            "0"
        }
    }

    /**
     * 构建全局水印配置
     */
    fun buildWaterMarkBean(): WaterMarkBean {
        // This depends on isAddress, which storeConfig sets only from a non-empty global
        // watermark.
        return if (isGlobalWatermark) {
            WaterMarkStoreUtil.buildWaterMarkInfo(context)
        } else {
            WaterMarkBean()
        }
    }
}
