/*
 * Keeps the working photo set of a consecutive-shot camera screen, keyed by each item's
 * identifier, and reports changes to the listeners in QuaroraPhotoService.listenerList when the
 * user confirms. initVM stores a Gson round-trip copy as the baseline in originPhotoArray, while
 * cachePhotoArray takes the passed objects and then gains new, retaken and deleted shots.
 * handlePicture and deletePic do their slow work on Dispatchers.IO and switch to the main thread
 * to change cachePhotoArray and refresh the view. They also cancel or submit uploads through
 * XtaiQueue.Registry for the same identifier. confirmPics compares the cache with the baseline by
 * local path, hands changed lists to listeners and exits, while deletePicsAndExit drops the cache
 * instead.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.Context
import android.content.Intent

import com.google.gson.Gson
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.util.LogcatUtil

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The camera is initialised as soon as the view model is built, before any initVM call.
 */
class CameraXNewConsecutiveVM(val XVimpl: CameraXViewInterface) : CameraXVMInterface {

    var locValue: LocationValue? = null
    var bdLocationValue: Map<String, Any>? = null
    /**
     * Working copy that the UI shows and edits; its items are the same objects the caller passed
     * to initVM.
     */
    var cachePhotoArray: MutableList<CameraConsecutiveImage> = ArrayList()
    /**
     * Baseline for change detection; it holds separate objects, so edits to the cache never alter
     * it.
     */
    var originPhotoArray: MutableList<CameraConsecutiveImage> = ArrayList()
    private var maxShotLimit: Int = 1

    override fun initVM(intent: Intent?) {
    }

    init {
        XVimpl.initCamera()
    }

    override fun initVM(photoArray: List<CameraConsecutiveImage>) {
        XVimpl.modeSwitch(3)
        //对数组进行深拷贝，避免传输对象和显示对象混用
        val photoJson =Gson().toJson(photoArray)
        val photo = Gson().fromJson(photoJson, Array<CameraConsecutiveImage>::class.java).toList()

        // The baseline gets the Gson copy and the cache gets the caller's objects, which keeps the
        // two lists independent.
        originPhotoArray.addAll(photo)
        cachePhotoArray.addAll(photoArray)

        XVimpl.updateAlbumNew(cachePhotoArray,"")
    }

    /**
     * Returns true when no item has this identifier or the item still has room. For example,
     * maxNumber "3" with 2 images gives 2 < 3, so true, and with 3 images it gives false.
     * maxNumber goes through SafeParser.safeToInt with 1 as its second argument.
     */
    override fun checkShotCounterPermission(viewCode: String):Boolean {
        val cameraImage =  cachePhotoArray.firstOrNull { it.identifier == viewCode }
        return  cameraImage == null || cameraImage.imageUriList.size < SafeParser.safeToInt(cameraImage.maxNumber, 1)
    }

    /**
     * Returns the waterMark of the listener whose key equals viewCode, or an empty string if none
     * matches; an exception while reading it is printed and leaves the result unchanged.
     */
    override fun getWaterMark(viewCode: String):String {
        var model = ""
        for ((key,value)  in QuaroraPhotoService.listenerList){
            if(key == viewCode){
                try{
                    model = value.waterMark
                }catch (e: Exception){
                    e.printStackTrace()
                }

            }
        }
        return  model
    }

    override fun handlePicture(
        context: Context, code:String?, filedir: String?, filename: String?, previewName: String?, waterMarkBean:
        WaterMarkBean, locationValue: LocationValue?, resultValue: Map<String, Any>?, position: Int
    ) {
        // The whole callback runs on the IO dispatcher, so onPhotoTaken may block without stalling
        // the UI.
        GlobalScope.launch(Dispatchers.IO) {
            val filepath = "$filedir/$filename"
            var imageUri = ImageUri().apply {
                this.localPath = filepath
                this.createtime = Date().time.toString()
                this.fileName = filename
                this.locationValue = locationValue
            }

            // 回调监听
            QuaroraPhotoService.listenerList.forEach { (key, value) ->
                if (key == code) {
                    try {
                        // For a retake at index 2, the upload still queued for the old file at
                        // index 2 is cancelled before the new one is submitted.
                        if (position != -1) { //说明是重拍 取消上传
                            cachePhotoArray.find { it.identifier == code }?.imageUriList?.getOrNull(position)?.localPath?.let{ localPath ->
                                XtaiQueue.Registry.find(code)?.cancel(localPath)
                            }
                        }


                        // The listener decides whether the shot is kept; false leads to the
                        // empty-album branch below.
                        val shot = value.onPhotoTaken(imageUri, waterMarkBean, context)

                        LogcatUtil.e("CameraVM  ${imageUri.localPath}")

                        XtaiQueue.Registry.find(code)?.submit(imageUri.localPath)    //进行提交更新
                        // List changes and view updates are posted to the main thread, which is
                        // where deletePic also edits cachePhotoArray.
                        GlobalScope.launch(Dispatchers.Main) {
                            if (shot) {
                                cachePhotoArray.find { it.identifier == code }?.let { current ->
                                    if (position != -1 && current.imageUriList.size > 0) {
                                        // A retake replaces the image in place, so the count and
                                        // order stay the same.
                                        current.imageUriList[position] = imageUri //如果重拍
                                    } else {
                                        current.imageUriList.add(imageUri)
                                    }
                                }

                                XVimpl.updateImgPreview(imageUri)
                                XVimpl.updateAlbumNew(cachePhotoArray, "")
                                // The last kept shot's locations are stored here, and confirmPics
                                // passes them on through onLocValueCallBack.
                                locValue = locationValue
                                bdLocationValue = resultValue

                            } else {
                                XVimpl.updateAlbumNew(ArrayList(), "")
                            }
                            //无论如何都应该关闭框
                            XVimpl.closeDialog()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any failure is reported to the view and the dialog is closed, so the
                        // wait dialog does not stay open.
                        GlobalScope.launch(Dispatchers.Main) {
                            XVimpl.updateAlbumNew(ArrayList(), "拍照错误: ${e.message}")
                            XVimpl.closeDialog()
                        }
                    }
                }
            }
        }
    }

    override fun deletePic(viewCode: String, number: Int) {
        // Shows the wait dialog first. The pending upload for the image is cancelled while its
        // path can still be found, before the entry is removed.
        XVimpl.showDialog() //显示等待框
        // 取消提交上传
        cachePhotoArray.find { it.identifier == viewCode }?.imageUriList?.getOrNull(number)
            ?.localPath?.let { localPath ->
                XtaiQueue.Registry.find(viewCode)?.cancel(localPath)
            }

        GlobalScope.launch(Dispatchers.IO) {
            try {
                cachePhotoArray.find { it.identifier == viewCode }
            } catch (e: Exception) {
                // 所有异常均切回主线程传递
                withContext(Dispatchers.Main) {
                    XVimpl.updateAlbum(null, "照片删除出错: ${e.message}")
                    XVimpl.closeDialog()
                }
            }

            // 切换到主线程更新最终状态
            withContext(Dispatchers.Main) {
                cachePhotoArray.find { it.identifier == viewCode }?.let {
                    it.imageUriList.removeAt(number)
                }

                XVimpl.updateAlbumNew(cachePhotoArray, "")
            }

            // Closes the wait dialog once the album has been refreshed on the main thread.
            withContext(Dispatchers.Main) { XVimpl.closeDialog() } //还原框
        }
    }

    /**
     * Flattens every local path from both lists and reports a change if any cached path is missing
     * from the baseline or the totals differ. For example, cache [a,b] against baseline [a] is
     * true, while [a] against [a] is false.
     */
    override fun checkIsModify(): Boolean {
        var listCache: MutableList<String> = ArrayList()
        var listOrigin: MutableList<String> = ArrayList()
        var isModify = false
        //初始化数组
        cachePhotoArray.forEach { item ->
            listCache.addAll(item.imageUriList.map { it.localPath })
        }

        originPhotoArray.forEach { item ->
            listOrigin.addAll(item.imageUriList.map { it.localPath })
        }

        listCache.forEach { item ->
            if (!listOrigin.contains(item)) {
                isModify = true
                // return@forEach only ends the lambda for this element, so the loop keeps going,
                // but the flag is already set.
                return@forEach
            }
        }
        //通过长度判断是否真的修改
        return  isModify || listCache.size != listOrigin.size
    }

    /**
     * Does the same path comparison as checkIsModify, limited to one identifier's two image lists.
     */
    fun checkItemModify(cache :MutableList<ImageUri> , origin:MutableList<ImageUri>):Boolean {
        var listModify : MutableList<String> = ArrayList()
        var listOriginFile : MutableList<String> = ArrayList()
        var isModify = false
        cache.forEach { item-> listModify.add(item.localPath) }
        origin.forEach { item-> listOriginFile.add(item.localPath) }

        listModify.forEach { item->
            if (!listOriginFile.contains(item)){
                isModify = true
                return@forEach
            }
        }
        //通过长度判断是否真的修改
        return isModify || listOriginFile.size != listModify.size
    }

    override fun confirmPics() {
        QuaroraPhotoService.listenerList.forEach { (key, value) ->
            // 从 cachePhotoArray 中查找对应项
            val cacheItem = cachePhotoArray.find { it.identifier == key }
            // 从 originPhotoArray 中查找对应项
            val originItem = originPhotoArray.find { it.identifier == key }

            // An empty or missing cache item counts as modified only if the baseline had images,
            // which covers all photos being deleted.
            val isModify = if (cacheItem != null && cacheItem.imageUriList.isNotEmpty()) {
                if (originItem != null && originItem.imageUriList.isNotEmpty()) {
                    // 调用 checkItemModify 方法进行比较
                    checkItemModify(cacheItem.imageUriList, originItem.imageUriList)
                } else {
                    true // 没有原始数据可以比较，视为已修改
                }
            } else {
                // 如果 cacheItem 没有数据，但 originItem 有数据，视为有修改
                originItem != null && originItem.imageUriList.isNotEmpty()
            }

            // 如果有修改，进行后续操作
            if (isModify) {
                // 回调接口更新数据
                value.onLocValueCallBack(locValue,bdLocationValue)
                // 如果 cacheItem 为 null，传递空列表；否则传递实际的数据
                if (cacheItem == null) {
                    // A listener with no matching cache item receives an empty list.
                    value.onCamera(ArrayList()) // 传递一个空的列表
                } else {
                    value.onCamera(cacheItem.imageUriList)
                }
            }
        }
        XVimpl.exitCamera()
    }


    override fun deletePicsAndExit() {
        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                // The cached shots are discarded and the camera exits without calling onCamera on
                // any listener.
                cachePhotoArray.clear()
                // 在主线程回调
                QuaroraPhotoService.listenerList.forEach {
                    originPhotoArray.find { item ->
                        item.identifier == it.key
                    }
                }
                XVimpl.exitCamera()
            }
        }
    }

}
