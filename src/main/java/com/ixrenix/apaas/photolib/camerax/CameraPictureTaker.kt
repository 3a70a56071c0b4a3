package com.ixrenix.apaas.photolib.camerax

import android.app.Activity

/** A capture session (AR manager, vision session) that takes one picture and returns it through the WindowInterface. */
interface CameraPictureTaker {
    fun takePicture(activity: Activity, lensFacing: Int, isCaptures: Boolean, windowInterface: WindowInterface<WaterMarkBean>)
}
