/*
 * Supplies the component's fixed palette as colors. The flat and xpe families parse hex literals
 * through ColorUtil. A few entries instead read color resources, either through a passed Context
 * or through the global context from ApplicationContext. Every function is inline, so each call
 * site repeats the parse or resource lookup and no value is cached.
 */
package com.ixrenix.apaas.base.component

import android.content.Context
import androidx.core.content.ContextCompat
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.utils.ApplicationContext

/**
 * NOTHING_TO_INLINE is suppressed because these inline functions take no lambda parameters, which
 * Kotlin otherwise warns about.
 */
@Suppress("NOTHING_TO_INLINE", "unused")
class ThemeColor{
    companion object {
        inline fun Context.xtPlaceholderTextColor() = ContextCompat.getColor(
            this,
            R.color.text4
        )

        /**
         * Resolves bg2 from the caller's Context rather than the global context used by
         * xpeGreyishWhite, so a themed Activity context can yield a different value.
         */
        @JvmStatic
        inline fun Context.xtReadonlyBackground():Int = ContextCompat.getColor(this,R.color.bg2)

        @JvmStatic
        inline fun flatLightGreen() = ColorUtil.parseColor("#58D7B8")

        @JvmStatic
        inline fun flatGreen() = ColorUtil.parseColor("#09C194")

        @JvmStatic
        inline fun flatDarkGreen() = ColorUtil.parseColor("#16A085")

        @JvmStatic
        inline fun flatBlackishGreen() = ColorUtil.parseColor("#417505")

        @JvmStatic
        inline fun flatBrightGreen() = ColorUtil.parseColor("#7ED321")

        @JvmStatic
        inline fun flatRed() = ColorUtil.parseColor("#E53C51")

        @JvmStatic
        inline fun flatDarkRed() = ColorUtil.parseColor("#D0021B")

        @JvmStatic
        inline fun flatOrange() = ColorUtil.parseColor("#F5A623")

        @JvmStatic
        inline fun flatYellow() = ColorUtil.parseColor("#F8E71C")

        @JvmStatic
        inline fun flatBrightYellow() = ColorUtil.parseColor("#FFF57C")

        /**
         * Unlike xpeBlue, which is a fixed literal, this reads the primary resource from the
         * application, so the two blues can differ.
         */
        @JvmStatic
        inline fun flatBlue() = ApplicationContext.getApplication().getColor(R.color.primary)

        @JvmStatic
        inline fun flatLightBlue() = ColorUtil.parseColor("#C2DEFF")

        @JvmStatic
        inline fun flatBlack() = ColorUtil.parseColor("#2E2E2E")

        @JvmStatic
        inline fun flatLightBlack() = ColorUtil.parseColor("#4A4A4A")

        @JvmStatic
        inline fun flatDarkGray() = ColorUtil.parseColor("#6B6B6B")

        @JvmStatic
        inline fun flatGray() = ColorUtil.parseColor("#8B8B8B")

        @JvmStatic
        inline fun flatLightGray() = ColorUtil.parseColor("#C4C4C4")

        @JvmStatic
        inline fun flatGreyishWhite() = ColorUtil.parseColor("#F7F8FA")

        /**
         * The xpe family repeats the flat hex values for most entries; only xpeLightGray, xpeBlue
         * and xpeGreyishWhite differ from their flat counterparts.
         */
        @JvmStatic
        inline fun xpeLightGreen() = ColorUtil.parseColor("#58D7B8")

        @JvmStatic
        inline fun xpeGreen() = ColorUtil.parseColor("#09C194")

        @JvmStatic
        inline fun xpeDarkGreen() = ColorUtil.parseColor("#16A085")

        @JvmStatic
        inline fun xpeBlackishGreen() = ColorUtil.parseColor("#417505")

        @JvmStatic
        inline fun xpeBrightGreen() = ColorUtil.parseColor("#7ED321")

        @JvmStatic
        inline fun xpeRed() = ColorUtil.parseColor("#E53C51")

        @JvmStatic
        inline fun xpeDarkRed() = ColorUtil.parseColor("#D0021B")

        @JvmStatic
        inline fun xpeOrange() = ColorUtil.parseColor("#F5A623")

        @JvmStatic
        inline fun xpeYellow() = ColorUtil.parseColor("#F8E71C")

        @JvmStatic
        inline fun xpeBrightYellow() = ColorUtil.parseColor("#FFF57C")

        @JvmStatic
        inline fun xpeBlue() = ColorUtil.parseColor("#477EE7")

        @JvmStatic
        inline fun xpeLightBlue() = ColorUtil.parseColor("#C2DEFF")

        @JvmStatic
        inline fun xpeBlack() = ColorUtil.parseColor("#2E2E2E")

        @JvmStatic
        inline fun xpeLightBlack() = ColorUtil.parseColor("#4A4A4A")

        @JvmStatic
        inline fun xpeDarkGray() = ColorUtil.parseColor("#6B6B6B")

        @JvmStatic
        inline fun xpeGray() = ColorUtil.parseColor("#8B8B8B")

        /**
         * Differs from flatLightGray, whose value is reused here by xpeReadonlyIconColor instead.
         */
        @JvmStatic
        inline fun xpeLightGray() = ColorUtil.parseColor("#969799")

        /**
         * Goes through ApplicationContext.getContext(), not getApplication() as flatBlue does, and
         * reads the same bg2 resource as xtReadonlyBackground.
         */
        @JvmStatic
        inline fun xpeGreyishWhite() = ApplicationContext.getContext().getColor(R.color.bg2)

        @JvmStatic
        inline fun xpePlatformBackground() = ColorUtil.parseColor("#F5F6FA")

        @JvmStatic
        inline fun xpeReadonlyBackgroundColor() = ColorUtil.parseColor("#E1E2E6")

        @JvmStatic
        inline fun xpeReadonlyIconColor() = ColorUtil.parseColor("#C4C4C4")

        @JvmStatic
        inline fun xpeClickableIconColor() = ColorUtil.parseColor("#6A6A6A")
    }
}
