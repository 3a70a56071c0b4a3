/*
 * Turns icon names into glyph bitmaps drawn with icon fonts. Icon data comes from two places: two
 * asset JSON glyph lists, which init loads into the platform and internal maps, and custom fonts
 * added through registerFont. A lookup first swaps an alias for its target name, then finds the
 * hex code and font by checking platform, then internal, then custom icons. It then loads the
 * Typeface and draws the glyph onto an ARGB_8888 bitmap. Name resolutions, asset typefaces and
 * bitmaps are held in caches guarded by cacheLock, but the icon maps themselves are read and
 * written without that lock.
 */
package com.ixrenix.apaas.widget.manager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextUtils
import android.util.Log
import android.util.LruCache
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.utils.DisplayUtil
import java.io.File
import java.nio.charset.StandardCharsets
import kotlin.math.ceil

object IconDataManager {
    private val TAG = this.javaClass.simpleName
    /**
     * Byte budget of 4 MiB, since sizeOf below counts Bitmap.byteCount; for example, one 100x100
     * ARGB_8888 icon uses 40,000 bytes.
     */
    private const val MAX_ICON_CACHE_BYTES = 4 * 1024 * 1024
    /**
     * These asset names also serve as fontPath markers, so loadTypeFace can tell asset fonts apart
     * from registered font files.
     */
    private const val ASSET_FONT_PLATFORM = "platform.ttf"
    private const val ASSET_FONT_INTERNAL = "internal.ttf"

    // ICON数据
    private var aPaaSIcons: MutableMap<String, IconModel> = linkedMapOf()
    /**
     * Keyed by glyph name; each model's fontName holds the font file path given to registerFont,
     * which is also the key into iconTypeFaceMap.
     */
    private var customIcons: MutableMap<String, IconModel> = linkedMapOf()
    private var internalIcons: MutableMap<String, IconModel> = linkedMapOf()

    // ICON对应的字体
    private var iconTypeFaceMap: MutableMap<String, Typeface> = linkedMapOf()
    /**
     * Read and written only inside cacheLock.
     */
    private val assetTypeFaceCache: MutableMap<String, Typeface> = linkedMapOf()

    /**
     * Holds up to 512 entries, counted by number rather than size; keys come from
     * buildResolutionCacheKey.
     */
    private val resolutionCache = LruCache<String, IconResolution>(512)
    private val iconBitmapCache = object : LruCache<String, Bitmap>(MAX_ICON_CACHE_BYTES) {
        override fun sizeOf(key: String, value: Bitmap): Int {
            return value.byteCount
        }
    }
    /**
     * Guards resolutionCache, iconBitmapCache and assetTypeFaceCache only.
     */
    private val cacheLock = Any()

    /**
     * Prefixing keeps internal-icon bitmaps apart from getIconOrigin bitmaps that share the same
     * base key, because the two are drawn with different layouts.
     */
    private const val INTERNAL_KEY_PREFIX = "internal\u0001"

    /**
     * Each asset file is read only while its map is empty. Repeated calls cost nothing, and a file
     * that failed to load is tried again on the next call.
     */
    fun init(context: Context) {
        if (aPaaSIcons.isEmpty()) {
            val aPaaSJsonData = getDefaultIconData(context, "platform.json")
            jsonToModel(aPaaSJsonData)?.let { aPaaSIcons.putAll(it) }
        }

        if (internalIcons.isEmpty()) {
            val internalJsonData = getDefaultIconData(context, "internal.json")
            jsonToModel(internalJsonData)?.let { internalIcons.putAll(it) }
        }
    }

    /**
     * Expects a top-level object with a "glyphs" array. Entries that are not objects are skipped.
     * A later glyph with the same name replaces an earlier one, and a glyph with no name is stored
     * under "". Returns null for empty input, a missing array or a parse error.
     */
    private fun jsonToModel(json: String, fontName: String? = null): Map<String, IconModel>? {
        if (json.isEmpty()) {
            return null
        }

        // 尝试用Gson进行解析
        try {
            val icons = Gson().fromJson(json, JsonObject::class.java)
            if (icons != null && icons.has("glyphs")) {
                val glyphs = icons["glyphs"].asJsonArray
                return glyphs.mapNotNull { glyph ->
                    (glyph as? JsonObject)?.let {
                        IconModel(it).apply {
                            this.fontName = fontName
                        }
                    }
                }.associateBy { iti -> iti.name ?: "" }
            }
        } catch (exception: Exception) {
            Log.d(TAG, "未能从Json数据中找到glyphs数据")
        }

        return null
    }

    /**
     * 获取默认资产字体文件中的字体数据
     * @param context 上下文
     * @param fileName 资产文件名称
     * @return 字体数据的json字符串
     */
    private fun getDefaultIconData(context: Context, fileName: String): String {
        // Any failure yields an empty string, which jsonToModel treats as having no data.
        try {
            //打开文件
            val inputStream = context.assets.open(fileName)
            val buffer = ByteArray(inputStream.available())
            //将文件读取
            inputStream.read(buffer)
            inputStream.close()
            //按utf-8编码解析成字符串返回
            return String(buffer, StandardCharsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }


    /**
     * 根据iconID获取到Unicode码
     * @param id iconID
     * @return Unicode码
     */
    fun getIconUnicodeOrigin(id: String, needTranslate: Boolean = true): String? {
        // Returns the decoded glyph text, not the hex code.
        return resolveIconInfo(id, needTranslate)?.unicode
    }
    @Deprecated(
        message = "Use getIconUnicodeOrigin(id, needTranslate) instead.",
        replaceWith = ReplaceWith("IconDataManager.getIconUnicodeOrigin(id, needTranslate)")
    )
    fun getIconUnicode(id: String): String? = getIconUnicodeOrigin(id)

    /**
     *根据iconID获取到字体
     * @param id iconID
     * @param context 上下文
     * @return 字体类型
     */
    fun getIconTypeFaceOrigin(id: String, context: Context, needTranslate: Boolean = true): Typeface? {
        // Gives null when the icon is unknown or when its custom font file was never registered.
        return resolveIconInfo(id, needTranslate)?.fontPath?.let {
            loadTypeFace(it, context)
        }
    }
    @Deprecated(
        message = "Use getIconTypeFaceOrigin(id, context, needTranslate) instead.",
        replaceWith = ReplaceWith("IconDataManager.getIconTypeFaceOrigin(id, context, needTranslate)")
    )
    fun getIconTypeFace(id: String, context: Context): Typeface? = getIconTypeFaceOrigin(id, context)

    private fun getIcons(context: Context, path: String): Typeface {
        // The lock is held only while the map is accessed, not while the font loads, so concurrent
        // first calls may each create a Typeface; the last one stored wins.
        val cached = synchronized(cacheLock) { assetTypeFaceCache[path] }
        if (cached != null) {
            return cached
        }
        val created = Typeface.createFromAsset(context.assets, path)
        synchronized(cacheLock) { assetTypeFaceCache[path] = created }
        return created
    }

    private fun loadTypeFace(fontPath: String, context: Context): Typeface? {
        // Asset names go to the asset cache; any other path must already be in iconTypeFaceMap, or
        // the result is null.
        return if (fontPath == ASSET_FONT_PLATFORM || fontPath == ASSET_FONT_INTERNAL) {
            getIcons(context, fontPath)
        } else {
            iconTypeFaceMap[fontPath]
        }
    }

    /**
     * Only successful resolutions are cached, so an unknown name is searched again on every call.
     */
    private fun resolveIconInfo(text: String, needTranslate: Boolean): IconResolution? {
        val cacheKey = buildResolutionCacheKey(text, needTranslate)
        synchronized(cacheLock) { resolutionCache[cacheKey] }?.let {
            return it
        }

        val translatedText = if (needTranslate) {
           // Text with no alias entry is used as it is.
           tryGetIconResolve4Different(text) ?: text
        } else {
            text
        }

        val aPaaSUnicode = aPaaSIcons[translatedText]?.unicode
        val unicode = aPaaSUnicode
            ?: internalIcons[translatedText]?.unicode
            ?: customIcons[translatedText]?.unicode

        // The font follows the source that gave the hex code. For example, a name found in both
        // internal and custom icons takes the internal code and internal.ttf.
        val fontPath = if (aPaaSUnicode != null) {
            ASSET_FONT_PLATFORM
        } else if (internalIcons[translatedText]?.unicode != null) {
            ASSET_FONT_INTERNAL
        } else {
            customIcons[translatedText]?.fontName
        }

        val resolved = unicode?.let {
            // The stored hex code gets a backslash-u prefix before UnicodeStrUtil converts it into
            // display text.
            IconResolution(UnicodeStrUtil.unicode2String("\\u$it"), fontPath)
        }

        if (resolved != null) {
            synchronized(cacheLock) {
                resolutionCache.put(cacheKey, resolved)
            }
        }

        return resolved
    }

    // 注册字体到字体缓存中
    fun registerFont(fontInfo: String, tffPath: String) {
        // The font path is stored as each model's fontName, which ties the glyphs to the Typeface
        // registered below.
        val iconModels = jsonToModel(fontInfo, tffPath)
        if (iconModels.isNullOrEmpty()) {
            return
        }
        // Custom names already registered are overwritten by the new font's glyphs.
        customIcons.putAll(iconModels)
        iconTypeFaceMap[tffPath] = Typeface.createFromFile(File(tffPath))
        synchronized(cacheLock) {
            // Cleared so that names resolved earlier are looked up again against the updated
            // custom maps.
            resolutionCache.evictAll()
        }
    }

    /**
     * Platform and internal icon data and cached bitmaps stay in place; bitmaps remain until
     * clearIconCache is called.
     */
    fun close() {
        customIcons.clear()
        iconTypeFaceMap.clear()
        synchronized(cacheLock) {
            assetTypeFaceCache.clear()
            resolutionCache.evictAll()
        }
    }

    fun clearIconCache() {
        synchronized(cacheLock) {
            iconBitmapCache.evictAll()
        }
    }

    /**
     * 获取指定id所对应icon
     * @param context 上下文
     * @param text ICON映射文本
     * @param textColor 文字颜色
     * @param fontSize 字体大小，单位dp
     * @param needTranslate 是否搜索别名
     * @return bitmap图
     */
    fun getIconOrigin(context: Context?, text: String?, textColor: Int = Color.BLACK,
                      fontSize: Int = 25, needTranslate: Boolean = true): Bitmap? {
        // Returns null for a null context, empty text, an unresolved name or a missing typeface.
        context ?: return null
        if (TextUtils.isEmpty(text)) {
            return null
        }
        val density = context.resources.displayMetrics.density
        // Density is part of the key, so a density change renders a new bitmap instead of reusing
        // one at the old scale.
        val cacheKey = buildIconCacheKey(text!!, textColor, fontSize, needTranslate, density)
        val cached = synchronized(cacheLock) { iconBitmapCache[cacheKey] }
        // Cached bitmaps are shared between callers. One that a caller has recycled is dropped and
        // drawn again.
        if (cached != null && !cached.isRecycled) {
            return cached
        } else if (cached != null) {
            synchronized(cacheLock) { iconBitmapCache.remove(cacheKey) }
        }
        val resolved = resolveIconInfo(text, needTranslate) ?: return null
        // A custom icon whose font file is not in iconTypeFaceMap ends here with null.
        val typeFace = resolved.fontPath?.let { loadTypeFace(it, context) } ?: return null
        val unicodeStr = resolved.unicode ?: return null
        val bitmap = getBitmapOrigin(context, textColor, fontSize, typeFace,unicodeStr)
        synchronized(cacheLock) { iconBitmapCache.put(cacheKey, bitmap) }
        return bitmap
    }

    @Deprecated(
        message = "Use getIconOrigin(context, text, textColor, fontSize, needTranslate) instead.",
        replaceWith = ReplaceWith("IconDataManager.getIconOrigin(context, text, textColor, fontSize, needTranslate)")
    )
    fun getIcon(context: Context?, text: String?, textColor: Int = Color.BLACK,
                fontSize: Int = 25): Bitmap? = getIconOrigin(context, text, textColor, fontSize)


    /**
     * 可能存在别名的情况，故通过分拣提取出来的Key进行一次检测和转换
     */
    private fun tryGetIconResolve4Different(source: String): String?{
        if(TextUtils.isEmpty(source)){
            return null
        }

        var srcFit : String? = null
        // 误识图标
        for(ic in IconBabelMap.iconBabelMapList){
            if(source == ic){
                srcFit = ic
                break
            }
        }

        if(srcFit == null){
            return null
        }

        // 判断是否需要转化
        return IconBabelMap.iconBabelMapBuild[srcFit]
    }

    /**
     * 获取内部ICON
     * @param context 上下文
     * @param text ICON映射文本
     * @param textColor 文字颜色
     * @param fontSize 字体大小，单位dp
     * @return bitmap图
     */
    fun getInternalIcon(context: Context?, text: String?, textColor: Int = Color.BLACK,
                        fontSize: Int = 25): Bitmap? {
        context ?: return null
        if (TextUtils.isEmpty(text)) {
            return null
        }
        val density = context.resources.displayMetrics.density
        // Always keyed with needTranslate false, since no alias step runs here.
        val cacheKey = buildIconCacheKey(text!!, textColor, fontSize, false, density)
        val internalKey = INTERNAL_KEY_PREFIX + cacheKey
        val cached = synchronized(cacheLock) { iconBitmapCache[internalKey] }
        if (cached != null && !cached.isRecycled) {
            return cached
        } else if (cached != null) {
            synchronized(cacheLock) { iconBitmapCache.remove(internalKey) }
        }
        val unicodeStr = getInternalIconUnicode(text) ?: return null
        val typeFace = getInternalIconTypeFace(text, context) ?: return null
        val bitmap = getBitmap(context, textColor, fontSize, typeFace, unicodeStr)
        synchronized(cacheLock) { iconBitmapCache.put(internalKey, bitmap) }
        return bitmap
    }

    /**
     * 根据icon信息获取icon
     * @param context 上下文
     * @param textColor 文字颜色
     * @param fontSize 字体大小，单位dp
     * @param typeFace 所用字体
     * @param unicodeStr 所用ICON的Unicode串
     * @return bitmap图
     */
    private fun getBitmapOrigin(context: Context, textColor: Int, fontSize: Int, typeFace: Typeface,
               unicodeStr: String
    ): Bitmap {
        // The paint size is fontSize dp converted to pixels. The width is the measured advance and
        // the height spans ascent to descent.
        val originDenisity  =context.resources.displayMetrics.density
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor
            textSize = fontSize * originDenisity
            typeface = typeFace
            textAlign = Paint.Align.CENTER
        }
        // If either size rounds to zero, for example with an empty glyph, Bitmap.createBitmap
        // throws IllegalArgumentException.
        val targetW = ceil(paint.measureText(unicodeStr).toDouble()).toInt()
        val fontMetrics = paint.fontMetrics
        val targetH = ceil(((fontMetrics.descent - fontMetrics.ascent)).toDouble()).toInt()
        val bitmap = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Draw a text region.
        canvas.drawText(unicodeStr, targetW / 2f, targetH / 2f-(fontMetrics.ascent+fontMetrics.descent)/2f, paint)
        return bitmap
    }

    /**
     * 根据icon信息获取icon
     * @param context 上下文
     * @param textColor 文字颜色
     * @param fontSize 字体大小，单位dp
     * @param typeFace 所用字体
     * @param unicodeStr 所用ICON的Unicode串
     * @return bitmap图
     */
    private fun getBitmap(context: Context, textColor: Int, fontSize: Int, typeFace: Typeface?,
                          unicodeStr: String
    ): Bitmap {
        val originDenisity  =context.resources.displayMetrics.density
        // Adds 3 dp below the top-to-bottom metrics span; the baseline sits that padding above the
        // bottom edge.
        val padding = DisplayUtil.dp2px(3f)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor
            textSize = fontSize * originDenisity
            typeface = typeFace
        }
        val targetW = ceil(paint.measureText(unicodeStr).toDouble()).toInt()
        val targetH = ceil(
            paint.fontMetrics.bottom.toDouble() - paint.fontMetrics.top.toDouble()
        ).toInt() + padding
        val bitmap = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Drawn left-aligned at x 0. For example, with top -24, bottom 6 and padding 9, targetH is
        // 39 and the baseline is at 30.
        canvas.drawText(unicodeStr, 0f, targetH - padding.toFloat(), paint)
        return bitmap
    }

    /**
     * Platform icons are never consulted here.
     */
    private fun getInternalIconUnicode(id: String): String? {
        // 内置优先找内置
        val internalUnicode = internalIcons[id]?.unicode ?: customIcons[id]?.unicode
        // 内置无则找自定义
        return internalUnicode?.let {
            UnicodeStrUtil.unicode2String("\\u$it")
        }
    }

    /**
     * Uses the same internal-then-custom order as getInternalIconUnicode. For an unknown id the
     * key is null, and the lookup gives null.
     */
    private fun getInternalIconTypeFace(id: String, context: Context): Typeface? {
        val internalUnicode = internalIcons[id]?.unicode
        return if (internalUnicode != null) {
            getIcons(context, ASSET_FONT_INTERNAL)
        } else {
            iconTypeFaceMap[customIcons[id]?.fontName]
        }
    }

    /**
     * 根据文本匹配内置图标
     * @param context 上下文
     * @param text 待匹配文本
     * @param textColor 文字颜色
     * @param fontSize 字体大小，单位dp
     * @return bitmap图
     */
    fun autoMatchIcon(context: Context?, text: String?, textColor: Int = Color.BLACK,
                      fontSize: Int = 25): Bitmap? {
        // When several keywords occur in the text, the iteration order of inBuildIconSorter
        // decides which one is used.
        context ?: return null
        if (TextUtils.isEmpty(text)) {
            return null
        }
        // 取第一个被文本包含（忽略大小写）的关键字
        val matched = inBuildIconSorter.firstOrNull { text!!.contains(it, true) } ?: return null
        println("$matched ----$text")
        val iconName = inBuildIconMap[matched] ?: return null
        // getIcon delegates to getIconOrigin with alias translation on.
        return getIcon(context, iconName, textColor, fontSize)
    }

    /**
     * Fields are joined with U+0001. For example, true, "home", -16777216, 25 and 2.75 give the
     * key true␁home␁-16777216␁25␁2.75.
     */
    internal fun buildIconCacheKey(text: String, textColor: Int, fontSize: Int, needTranslate: Boolean, density: Float): String {
        return buildString {
            append(needTranslate).append('\u0001')
                .append(text).append('\u0001')
                .append(textColor).append('\u0001')
            .append(fontSize).append('\u0001')
                .append(density)
        }
    }

    /**
     * Holds only the inputs that affect resolution; colour, size and density do not change which
     * glyph or font is chosen.
     */
    private fun buildResolutionCacheKey(text: String, needTranslate: Boolean): String {
        return buildString {
            append(needTranslate).append('\u0001').append(text)
        }
    }

}
