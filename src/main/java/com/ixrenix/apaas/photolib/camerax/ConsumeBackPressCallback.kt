package com.ixrenix.apaas.photolib.camerax

import androidx.activity.OnBackPressedCallback

/**
 * Enabled from construction, so it swallows every back press while registered.
 */
class ConsumeBackPressCallback : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        // Back presses are consumed and ignored.
    }
}
