/*
 * Receives a camera result as a photos JSON string, a cancellation, or an error message. onError
 * has an empty default, so implementers may leave it out.
 */
package com.ixrenix.apaas.photolib

interface OnSmartCameraResultListener {
    fun onResult(photosJson: String)
    fun onCancelled()
    fun onError(message: String) {}
}
