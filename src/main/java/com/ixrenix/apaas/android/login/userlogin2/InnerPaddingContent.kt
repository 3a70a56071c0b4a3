/*
 * Fills the Scaffold body with a white BoxWithConstraints that is inset by the Scaffold's bottom
 * padding. It passes the same padding values down so the keyboard lift in ConstraintLayoutContent
 * can subtract that inset rather than count it twice.
 */
package com.ixrenix.apaas.android.login.userlogin2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density

@Composable
fun InnerPaddingContent(
    activity: LoginActivity,
    density: Density,
    innerPadding: PaddingValues
) {
    // The background comes before the padding, so the white area also covers the bottom inset
    // strip.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(bottom = innerPadding.calculateBottomPadding())
    ) {
        BoxConstraintsContent(
            activity,
            density,
            innerPadding
        )
    }
}
