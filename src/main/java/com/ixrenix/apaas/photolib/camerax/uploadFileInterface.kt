package com.ixrenix.apaas.photolib.camerax

/** Told how many pictures a real-time upload has sent. */
interface uploadFileInterface {
    fun onUpload(count: Int)
}
