package com.ixrenix.apaas.photolib.camerax

import android.graphics.Bitmap

/** Hands a taken picture and the data built for it (the watermark) back to the screen. */
interface WindowInterface<T> {
    fun setData(param1: Bitmap, param2: T?)
    fun buildData(): T?
}
