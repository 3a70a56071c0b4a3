/*
 * Derives a dark Material 3 color scheme from one primary color by converting it to HSL, rotating
 * the hue and scaling one component for secondary and tertiary, then converting back. rgbToHsl and
 * hslToRgb use channels in 0..1 and hue in degrees, and hueToRgb computes one channel for
 * hslToRgb.
 */
package com.ixrenix.apaas.android.login.userlogin2.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.graphics.Color

fun generateThemeColors(primaryColor: Color): ColorScheme {
    val hslPrimary = rgbToHsl(primaryColor)
    // Secondary rotates hue 30 degrees and keeps 80% lightness; the modulo wraps, so hue 350
    // becomes 20.
    val hslSecondary = hslPrimary.copy(
        hue = (hslPrimary.hue + 30) % 360,
        lightness = hslPrimary.lightness * 0.8f
    )
    val hslTertiary = hslPrimary.copy(
        hue = (hslPrimary.hue + 150) % 360,
        saturation = hslPrimary.saturation * 0.7f
    )
    return darkColorScheme(
        primary = primaryColor,
        secondary = hslToRgb(hslSecondary),
        tertiary = hslToRgb(hslTertiary)
    )
}

fun rgbToHsl(color: Color): HSL {
    val _red = color.red
    val _green = color.green
    val _blue = color.blue
    val max = maxOf(_red, _green, _blue)
    val min = minOf(_red, _green, _blue)

    var hue: Float
    val saturation: Float
    val lightness = (max + min) / 2

    if (max == min) {
        hue = 0.0f
        saturation = 0.0f
    } else {
        val delta = max - min
        saturation = if (lightness > 0.5f) delta / (2.0f - max - min) else delta / (max + min)

        hue = when (max) {
            // Adding 6 keeps hue non-negative: magenta (1,0,1) gives -1+6=5, and 5/6 of 360 is 300
            // degrees.
            _red -> ((_green - _blue) / delta + if (_green < _blue) 6.0f else 0.0f)
            _green -> ((_blue - _red) / delta + 2.0f)
            else -> ((_red - _green) / delta + 4.0f)
        }
        hue /= 6.0f
    }

    return HSL(hue * 360, saturation, lightness)
}

fun hslToRgb(hsl: HSL): Color {
    val h = hsl.hue / 360.0f
    val s = hsl.saturation
    val l = hsl.lightness

    var r: Float
    var g: Float
    var b: Float

    if (s == 0.0f) {
        r = l
        g = l
        b = l
    } else {
        val q = if (l < 0.5f) l * (1 + s) else l + s - l * s
        val p = 2 * l - q
        // Channels sample the hue a third of a turn apart, and hueToRgb wraps values outside 0..1.
        r = hueToRgb(p, q, h + 1.0f / 3.0f)
        g = hueToRgb(p, q, h)
        b = hueToRgb(p, q, h - 1.0f / 3.0f)
    }

    return Color(r, g, b)
}

private fun hueToRgb(p: Float, q: Float, t: Float): Float {
    var tColor = t
    if (tColor < 0) tColor += 1
    if (tColor > 1) tColor -= 1
    return when {
        tColor < 1.0f / 6.0f -> p + (q - p) * 6.0f * tColor
        tColor < 1.0f / 2.0f -> q
        tColor < 2.0f / 3.0f -> p + (q - p) * (2.0f / 3.0f - tColor) * 6.0f
        else -> p
    }
}
