/*
 * Reports a SmartPhotoItem's recognition result: success, or failure with error text.
 */
package com.ixrenix.apaas.photolib.camerax

interface ProcessCallbacks {

    fun onRecognized(item: SmartPhotoItem)

    fun onFailed(item: SmartPhotoItem, error: String)
}
