/*
 * Pointer-input handler that links a held press to the view model's dev-mode switch, checked once
 * for each gesture.
 */
package com.ixrenix.apaas.android.login.userlogin2

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Switches dev mode when a press is held for 3 seconds; releasing earlier cancels it
internal suspend fun PointerInputScope.detectLongPressSwitchDevMode(
    viewModel: FullLoginViewModel,
) = coroutineScope {
    awaitEachGesture {
        awaitFirstDown()
        // The timer runs in its own child coroutine, so the gesture loop can keep waiting for the
        // pointer to lift.
        val longPressJob = launch {
            delay(3000L)
            viewModel.switchDevMode()
        }
        waitForUpOrCancellation()
        // A lift before 3000 ms cancels the pending switch; after a longer hold the switch has
        // already run.
        longPressJob.cancel()
    }
}
