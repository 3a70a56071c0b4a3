/*
 * Draws the login background image over the whole screen, then lays out the login content in a
 * full-size ConstraintLayout. It sets the side padding from the available width and creates the
 * keyboard-height and bottom-padding states that ConstraintLayoutContent updates and reads.
 */
package com.ixrenix.apaas.android.login.userlogin2

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import com.ixrenix.apaas.android.quarora_app_login.R

@Composable
fun BoxWithConstraintsScope.BoxConstraintsContent(
    activity: LoginActivity,
    density: Density,
    innerPadding: PaddingValues
) {
    GlideImage(
        activity.operationVM.entBg,
        "",
        Modifier.fillMaxSize(),
        R.drawable.bg_login,
        mode = activity.operationVM.entBgContentMode,
    )
    // The side padding is 7.5% of the width BoxWithConstraints measured, so a 400dp-wide box gives
    // 30dp.
    val sidePadding = maxWidth * 0.075f
    val keyboardBtnOffset = 16.dp
    // This state starts at the side padding and is kept across recompositions, so later width
    // changes do not reset it.
    val newPadding = remember { mutableStateOf(sidePadding) }
    val keyboardHeight = remember { mutableStateOf(0.dp) }
    ConstraintLayout(
        modifier = Modifier.fillMaxSize()
    ) {
        // The Dp values are passed as plain floats and turned back into dp inside
        // ConstraintLayoutContent.
        ConstraintLayoutContent(
            density,
            activity,
            innerPadding,
            sidePadding.value,
            keyboardBtnOffset.value,
            keyboardHeight,
            newPadding
        )
    }
}
