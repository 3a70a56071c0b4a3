/*
 * Callbacks through which the view model pushes photo, tag bar, toast and exit updates to the
 * screen.
 */
package com.ixrenix.apaas.photolib.camerax

interface SmartCameraViewInterface {
    fun initCamera()
    fun updatePhotoAdded(photo: SmartPhotoItem)
    fun updatePhotoStateChanged(photo: SmartPhotoItem)
    fun updateSceneTagBar(tags: List<SceneTag>)
    fun showToast(msg: String)
    fun exitCamera()
}
