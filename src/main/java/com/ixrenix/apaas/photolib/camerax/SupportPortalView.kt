package com.ixrenix.apaas.photolib.camerax

/** A portal view over the preview that is told when a taken picture has been saved. */
interface SupportPortalView {
    fun cameraSaveFinish()
}
