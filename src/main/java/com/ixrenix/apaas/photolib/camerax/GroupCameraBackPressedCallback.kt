/*
 * Back callback, enabled on creation, whose empty handler swallows back presses while registered.
 */
package com.ixrenix.apaas.photolib.camerax

import androidx.activity.OnBackPressedCallback

class GroupCameraBackPressedCallback :
    OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
    }
}
