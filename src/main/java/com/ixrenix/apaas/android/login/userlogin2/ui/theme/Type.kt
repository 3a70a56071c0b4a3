/*
 * Defines the app's Typography by overriding only bodyLarge: default font, normal weight, 16sp
 * size, 24sp line height and 0.5sp letter spacing. Every other style keeps the Material 3
 * defaults.
 */
package com.ixrenix.apaas.android.login.userlogin2.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

val Typography = Typography(
    bodyLarge = TextStyle(
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 24.sp,
        letterSpacing = 0.5.sp
    )
)
