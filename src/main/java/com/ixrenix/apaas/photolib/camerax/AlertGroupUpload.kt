package com.ixrenix.apaas.photolib.camerax

/** The upload progress alert of the real-time upload: the number to upload, shown and hidden. */
interface AlertGroupUpload {
    fun setTotal(total: Int)
    fun showAlertGroup()
    fun hideAlertGroup()
}
