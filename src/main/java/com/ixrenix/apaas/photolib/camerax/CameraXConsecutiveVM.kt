/*
 * Runs a consecutive-shooting camera session. It seeds an album from photos passed in the intent,
 * caps the total against a maximum count, and hands each new shot to the shared listener on
 * QuaroraPhotoService. The two lists work together: originPhotoArray holds the photos passed in,
 * and cachePhotoArray holds everything currently shown. Background work runs on the IO dispatcher,
 * while list changes and view calls go through the Main dispatcher. The session ends with either
 * confirmPics or deletePicsAndExit, and both clear the shared listener.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.bitmap.ImagePHash
import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CameraXConsecutiveVM constructor(XVimpl : CameraXViewInterface) : CameraXVMInterface {
    var bdLocationValue : Map<String,Any>? = null
    var locValue : LocationValue? = null
    var XVimpl = XVimpl
    var cachePhotoArray = mutableListOf<ImageUri>()
    var originPhotoArray = mutableListOf<ImageUri>()
    private var maxShotLimit = 1
    /**
     * Runs on construction, so the view's camera is initialised before initVM is called.
     */
    init{
        XVimpl.initCamera()
    }


    override fun initVM(photoArray: List<CameraConsecutiveImage>) {
    }

    override fun initVM(intent: Intent?) {
        XVimpl.modeSwitch(1)
        // Falls back to 1 when the intent is null or has no count, so by default only one photo
        // fits.
        maxShotLimit = intent?.getIntExtra("maxPhotoCount",1) ?: 1
        originPhotoArray = if(intent?.getSerializableExtra("imageUriList")!=null){
            intent.getSerializableExtra("imageUriList") as ArrayList<ImageUri>
        }else{
            arrayListOf<ImageUri>()
        }
        // The cache gets its own copy of the references, so removing an entry from one list leaves
        // the other list unchanged.
        cachePhotoArray.addAll(originPhotoArray)
        XVimpl.updateAlbum(cachePhotoArray,"")
    }

    override fun checkShotCounterPermission(viewCode : String): Boolean {
        // Passed-in photos count toward the limit: with a maximum of 3 and 2 photos passed in,
        // only one more shot is allowed.
        if(cachePhotoArray.size>= maxShotLimit){
            XVimpl.showToast("已达到最大拍照数量，请删除部分照片或确认拍照结果")
            return false
        }
        return true
    }

    override fun handlePicture(context : Context,code : String?,filedir : String?,filename : String?,previewName : String?,waterMarkBean : WaterMarkBean,locationValue:LocationValue?,resultValue : Map<String,Any>?,position:Int) {
        // Builds the ImageUri and compares hashes off the main thread, then switches to Main for
        // any list or view change.
        GlobalScope.launch(Dispatchers.IO) {
            val path = "$filedir/$filename"
            val imageUri = ImageUri()
            imageUri.localPath = path
            imageUri.createtime = "" + Date().time
            imageUri.fileName = filename
            imageUri.locationValue = locationValue
            // Compare the preview with the saved photo; identical hashes mark the photo as a trick shot
            if(File("${PathConstant.AppPath}/tempCameraFiles/$previewName").exists()) {
                try{
                    val phash = ImagePHash()
                    val time = System.currentTimeMillis()
                    val bmp1 = BitmapFactory.decodeFile("${PathConstant.AppPath}/tempCameraFiles/$previewName")
                    val hash1 = phash.calcPHash(bmp1)
                    val bmp2 = BitmapFactory.decodeFile("$filedir/$filename")
                    val hash2 = phash.calcPHash(bmp2)
                    val distance = phash.distance(hash1, hash2)
                    val spend = System.currentTimeMillis() - time
                    if (bmp1 != null && (!bmp1.isRecycled)) {
                        bmp1.recycle()
                    }
                    if (bmp2 != null && (!bmp2.isRecycled)) {
                        bmp2.recycle()
                    }
                    // Only a perceptual-hash distance of exactly 0 counts as a match; a distance
                    // of 1 already gives "0".
                    if(distance==0) {
                        imageUri.isTrick = "1"
                    }else{
                        imageUri.isTrick = "0"
                    }
                }
                catch (e:OutOfMemoryError){
                    e.printStackTrace()
                }
            }
            // With no listener, the photo is neither added nor shown and the dialog is not closed.
            if (QuaroraPhotoService.onCameraConsecutiveListener == null) {
                return@launch
            }
            try {
                // A null result (for example, the listener cleared meanwhile) is turned into an
                // exception, so it takes the error branch below.
                val result = QuaroraPhotoService.onCameraConsecutiveListener?.onPhotoTaken(imageUri,waterMarkBean,context) ?: throw Exception("result is null")
                GlobalScope.launch(Dispatchers.Main) {
                    if (result) {
                        cachePhotoArray.add(imageUri)
                        XVimpl.updateImgPreview(imageUri)
                        XVimpl.updateAlbum(cachePhotoArray,"")
                        // Only the location of the last accepted photo is kept for confirmPics.
                        locValue = locationValue
                        bdLocationValue = resultValue
                    }else{
                        // A rejected photo refreshes the album with an empty list and no message.
                        XVimpl.updateAlbum(arrayListOf<ImageUri>(),"")
                    }
                    XVimpl.closeDialog()
                }
                return@launch
            } catch (e: Exception) {
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    XVimpl.updateAlbum(arrayListOf<ImageUri>(), "拍照错误: ${e.message}")
                    XVimpl.closeDialog()
                }
                return@launch
            }
        }
    }

    override fun getWaterMark(viewCode: String): String {
        return ""
    }

    /**
     * number indexes cachePhotoArray; the file is deleted first, and the lists change only if that
     * succeeds.
     */
    override fun deletePic(number: Int) {
        XVimpl.showDialog()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                FileUtil.deleteFile(cachePhotoArray[number].localPath)
            } catch (e: Exception) {
                // On failure both lists stay as they were, and the view gets an empty album with
                // an error message.
                withContext(Dispatchers.Main) {
                    XVimpl.updateAlbum(
                        arrayListOf<ImageUri>(),
                        "照片删除出错: ${e.message}"
                    )
                    XVimpl.closeDialog()
                }
                return@launch
            }
            withContext(Dispatchers.Main) {
                // Removing a passed-in photo from originPhotoArray as well means deletePicsAndExit
                // will not hand it back.
                if(originPhotoArray.contains(cachePhotoArray[number])){
                    originPhotoArray.remove(cachePhotoArray[number])
                }
                cachePhotoArray.removeAt(number)
                XVimpl.closeDialog()
                XVimpl.updateAlbum(cachePhotoArray, "")
            }
        }
    }

    override fun checkIsModify(): Boolean {
        return false
    }

    override fun confirmPics() {
        // Sends the last accepted location first, then every photo currently shown, originals
        // included.
        if (QuaroraPhotoService.onCameraConsecutiveListener != null) {
            QuaroraPhotoService.onCameraConsecutiveListener!!.onLocValueCallBack(locValue,bdLocationValue)
            QuaroraPhotoService.onCameraConsecutiveListener!!.onCamera(cachePhotoArray)
        }
        // The listener is shared through QuaroraPhotoService, so it is cleared once results are
        // delivered.
        QuaroraPhotoService.onCameraConsecutiveListener = null
        XVimpl.exitCamera()
    }

    override fun deletePicsAndExit() {
        // Discards this session's shots: only files not in originPhotoArray are deleted.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                for(imageUri in cachePhotoArray){
                    if(!(originPhotoArray.contains(imageUri))) {
                        FileUtil.deleteFile(imageUri.localPath)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            finally {
                // Clears the cache even if a delete throws, so the remaining files are dropped
                // from the list but stay on disk.
                cachePhotoArray.clear()
            }
            withContext(Dispatchers.Main) {
                if (QuaroraPhotoService.onCameraConsecutiveListener != null) {
                    // Returns the passed-in photos, minus any removed with deletePic during the
                    // session.
                    QuaroraPhotoService.onCameraConsecutiveListener!!.onCamera(originPhotoArray)
                }
                QuaroraPhotoService.onCameraConsecutiveListener = null
                XVimpl.exitCamera()
            }
        }

    }

}
