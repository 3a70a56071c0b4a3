package com.ixrenix.apaas.utils

/**
 * Converts between dp, sp and pixels with the application's display metrics.
 */
object DisplayUtil {
    private val metrics get() = ApplicationContext.context.resources.displayMetrics

    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * metrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(dp: Int): Int = dp2px(dp.toFloat())

    @JvmStatic
    fun px2dp(px: Float): Int = (px / metrics.density + 0.5f).toInt()

    @JvmStatic
    fun sp2px(sp: Float): Int = (sp * metrics.scaledDensity + 0.5f).toInt()

    @JvmStatic
    fun sp2px(sp: Int): Int = sp2px(sp.toFloat())

    @JvmStatic
    fun screenWidth(): Int = metrics.widthPixels

    @JvmStatic
    fun screenHeight(): Int = metrics.heightPixels
}
