/*
 * Places the logo and three operation boxes inside the ConstraintLayout and moves the boxes up
 * when the soft keyboard opens. The keyboard inset is read on each composition. A LaunchedEffect
 * turns it into a bottom padding stored in newPadding, and all three boxes read that padding. The
 * view model's modeSwitch decides which box is visible.
 */
package com.ixrenix.apaas.android.login.userlogin2

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope

@Composable
fun ConstraintLayoutScope.ConstraintLayoutContent(
    density: Density,
    activity: LoginActivity,
    innerPadding: PaddingValues,
    padding: Float,
    keyboardBtnOffset: Float,
    keyboardHeight: MutableState<Dp>,
    newPadding: MutableState<Dp>
) {
    // The refs are only links between layout items: the logo is tied to loginBox, and each box
    // uses its own constraint object.
    val (logoBox, loginBox, optionBox, progressBox) = createRefs()
    // This is the IME bottom inset in pixels. It is 0 while the keyboard is hidden.
    val imePadding = WindowInsets.ime.getBottom(LocalDensity.current)
    // Lift the boxes above the soft keyboard, but never below the side padding
    LaunchedEffect(key1 = imePadding) {
        // The effect runs again each time the inset changes. It converts pixels to dp with the
        // density passed in from the activity's composition.
        keyboardHeight.value = density.run { imePadding.toDp() }
        Log.d("keyboradHeight", "keyboradHeight: ${keyboardHeight.value} ${activity.operationVM.loginBtnLayoutHeight}")
        // The Scaffold's bottom inset is subtracted because InnerPaddingContent has already
        // applied it. Example: keyboard 300dp, button layout 50dp, inset 24dp, offset 16dp gives
        // 342dp, which is above a 30dp side padding, so 342dp is used. With the keyboard hidden
        // the sum is 42dp, which also exceeds 30dp.
        newPadding.value =
            if ((keyboardHeight.value + activity.operationVM.loginBtnLayoutHeight - innerPadding.calculateBottomPadding() + keyboardBtnOffset.dp) <= padding.dp)
                padding.dp else keyboardHeight.value + activity.operationVM.loginBtnLayoutHeight - innerPadding.calculateBottomPadding() + keyboardBtnOffset.dp
        Log.d("keyboradHeight", "newPadding: ${newPadding.value}")
    }
    // The logo takes 40% of the width and is at least 300dp tall. It sits between the parent top
    // and the login box top.
    GlideImage(
        activity.operationVM.entLogo,
        "",
        Modifier
            .fillMaxWidth(0.4f)
            .heightIn(min = 300.dp)
            .padding(bottom = 10.dp)
            .constrainAs(logoBox, LogoConstraints(loginBox)),
        scale = ContentScale.Fit
    )

    // All three boxes share the same bottom padding. Each visibility check compares modeSwitch
    // against a different LoginUI value, so at most one box shows at a time.
    CommonOpertaionBox(
        Modifier
            .padding(bottom = newPadding.value)
            .visibility(activity.operationVM.modeSwitch == LoginUI.UserInput)
            .constrainAs(loginBox, OperationBoxConstraints)
    ) {
        LoginOperation(activity.operationVM)
    }

    CommonOpertaionBox(
        Modifier
            .padding(bottom = newPadding.value)
            .visibility(activity.operationVM.modeSwitch == LoginUI.LoginProgress)
            .constrainAs(progressBox, ProgressBoxConstraints)
    ) {
        LoginProgress(activity.operationVM)
    }

    // The background is applied after the padding, so the white rounded card does not extend into
    // the padded area under the box.
    CommonOpertaionBox(
        Modifier
            .padding(bottom = newPadding.value)
            .visibility(activity.operationVM.modeSwitch == LoginUI.UserOptions)
            .background(Color.White, shape = RoundedCornerShape(16.dp))
            .constrainAs(optionBox, OptionsBoxConstraints)
    ) {
        LoginOptions(activity.operationVM)
    }
}
