/*
 * Handles a single camera capture. Construction asks the view to set up the camera. handlePicture
 * builds an ImageUri for the saved file and compares perceptual hashes of the preview and captured
 * images on an IO coroutine to set isTrick. It then hands the result to
 * QuaroraPhotoService.onCameraListener on the main thread and exits the camera. deletePicsAndExit
 * instead reports a cancel through the same shared listener, and both paths set that listener to
 * null after using it.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory

import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.bitmap.ImagePHash

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CameraXSingleVM(var XVimpl: CameraXViewInterface) : CameraXVMInterface {

    init {
        XVimpl.initCamera()
    }

    override fun initVM(intent: Intent?) {
        XVimpl.modeSwitch(0)
    }

    override fun checkIsModify(): Boolean {
        return false
    }

    override fun getWaterMark(viewCode: String): String {
        return ""
    }

    override fun deletePicsAndExit(){
        // The listener is cleared after onCancel so this capture cannot report to it again.
        QuaroraPhotoService.onCameraListener?.let {
            it.onCancel()
            QuaroraPhotoService.onCameraListener = null
        }
        XVimpl.exitCamera()
    }

    override fun handlePicture(
        context: Context,
        code: String?,
        filedir: String?,
        filename: String?,
        previewName: String?,
        waterMarkBean: WaterMarkBean,
        locationValue: LocationValue?,
        result: Map<String, Any>?,
        position: Int
    ) {

        val uri = ImageUri()
        uri.localPath = filedir + "/" + filename
        uri.createtime = Date().time.toString()
        uri.fileName = filename
        uri.locationValue = locationValue
        GlobalScope.launch(Dispatchers.IO) {
            // 预览图与拍摄图的感知哈希一致时，标记为翻拍
            try {
                val pHash = ImagePHash()
                val t0 = System.currentTimeMillis()
                // The preview is read from the app's temp camera folder, and the capture from
                // filedir/filename.
                val bitMapT = BitmapFactory.decodeFile(PathConstant.AppPath + "/tempCameraFiles/" + previewName)
                val hashCode1 = pHash.calcPHash(bitMapT)
                val bitMapC = BitmapFactory.decodeFile("$filedir/$filename")
                val hashCode2 = pHash.calcPHash(bitMapC)
                val ds = pHash.distance(hashCode1, hashCode2)
                val t1 = System.currentTimeMillis()
                // Only an exact hash match counts: a distance of 0 sets "1", while a distance of 3
                // sets "0".
                if (ds == 0) {
                    uri.isTrick = "1"
                } else {
                    uri.isTrick = "0"
                }
                if (bitMapT != null && !bitMapT.isRecycled) {
                    bitMapT.recycle()
                }
                if (bitMapC != null && !bitMapC.isRecycled) {
                    bitMapC.recycle()
                }
            }catch (e:OutOfMemoryError){
                e.printStackTrace()
            }
            // Listener calls and exitCamera run on the main thread, only after hashing has
            // finished.
            GlobalScope.launch(Dispatchers.Main){
                QuaroraPhotoService.onCameraListener?.let {
                    QuaroraPhotoService.onCameraListener?.onCamera(uri)
                    QuaroraPhotoService.onCameraListener?.onLocValueCallBack(locationValue, result)
                    // Clearing the listener means each capture is delivered once.
                    QuaroraPhotoService.onCameraListener = null
                }
                XVimpl.exitCamera()
            }
        }

    }

    /**
     * Left empty, so any photo groups passed in are ignored.
     */
    override fun initVM(photoArray: List<CameraConsecutiveImage>) {

    }

}
