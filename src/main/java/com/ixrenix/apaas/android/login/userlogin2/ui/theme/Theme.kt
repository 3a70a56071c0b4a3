/*
 * Wraps the given content in a Material 3 theme whose color scheme is built by generateThemeColors
 * from the view model's themeColor, using the shared Typography. Outside edit mode it also sets
 * the hosting window's status bar to transparent and sets the status bar appearance from
 * darkTheme.
 */
package com.ixrenix.apaas.android.login.userlogin2.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.ViewCompat
import com.ixrenix.apaas.android.login.userlogin2.FullLoginViewModel

private val DarkColorScheme = darkColorScheme(
    primary = Purple80,
    secondary = PurpleGrey80,
    tertiary = Pink80
)

private val LightColorScheme = lightColorScheme(
    primary = Purple40,
    secondary = PurpleGrey40,
    tertiary = Pink40
)

@Composable
fun MobileAppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    vm:FullLoginViewModel,
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {


    // The color scheme is always derived from the view model's theme color
    val colorScheme = generateThemeColors(vm.themeColor)

    val view = LocalView.current
    // Skipped in the layout preview, where the view is in edit mode and its context is not an
    // Activity to cast.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so these window settings are applied
        // again on each recomposition.
        SideEffect {
            (view.context as Activity).window.statusBarColor = Color.Transparent.toArgb()
            ViewCompat.getWindowInsetsController(view)?.let {
                it.isAppearanceLightStatusBars = darkTheme
            }
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
