/*
 * Declares what the camera screen calls on its view model: setup, capture handling, scene edits
 * per photo, and queries for photos, tags and the capture limit.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.Context
import com.ixrenix.apaas.lbs.location.LocationValue

interface SmartCameraVMInterface {
    /**
     * Must come first, because the other calls depend on the params it stores.
     */
    fun initVM(params: SmartCameraParams)
    fun handlePicture(context: Context, fileDir: String, fileName: String, waterMarkBean: WaterMarkBean, locationValue: LocationValue?, bdLocationValue: Map<String, Any?>?)
    fun changeScene(photoId: String, newScene: SmartScene, source: SceneSource)
    fun markAsOther(photoId: String)
    fun deletePhoto(photoId: String)
    fun retryFailed()
    fun confirmPics(): List<SmartPhotoItem>
    fun getPhotoList(): List<SmartPhotoItem>
    fun getSceneTagList(): List<SceneTag>
    fun canTakeMore(): Boolean
}
