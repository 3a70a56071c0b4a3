/*
 * Value holding a color as hue in degrees, saturation and lightness.
 */
package com.ixrenix.apaas.android.login.userlogin2.ui.theme

data class HSL(val hue: Float, val saturation: Float, val lightness: Float)
