/*
 * Declares what a camera view model offers the camera screen: setup from a list of consecutive
 * images or from an Intent, intake of captured pictures through handlePicture, then deletion,
 * confirmation and modification checks. Optional operations carry default bodies, so each
 * implementation overrides only what its mode supports.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.Context
import android.content.Intent

import com.ixrenix.apaas.lbs.location.LocationValue

internal interface CameraXVMInterface {

    fun initVM(photoArray: List<CameraConsecutiveImage>)

    fun initVM(intent:Intent?)

    /**
     * Location, result and position may be omitted by callers; position then arrives as -1.
     */
    fun handlePicture(
        context: Context,
        code: String?,
        filedir: String?,
        filename: String?,
        previewName: String?,
        waterMarkBean: WaterMarkBean,
        locationValue: LocationValue? = null,
        result: Map<String, Any>? = null,
        position: Int = -1
    )

    //删除照片
    fun deletePic(number: Int) {

    }

    //删除照片 根据图层代码
    fun deletePic(viewCode: String, number: Int) {

    }

    fun checkIsModify(): Boolean

    //退出删除照片
    fun deletePicsAndExit() {

    }

    //确认照片
    fun confirmPics() {

    }

    //获取水印
    fun getWaterMark(viewCode: String): String

    //添加照片，false 时已到最多张数
    fun addPic(imageUri: com.ixrenix.apaas.photolib.core.ImageUri): Boolean = false

    //当前图层的照片数
    fun getTempFileCount(): Int = 0

    //按顺序实时上传当前照片，false 时未上传
    fun uploadByOrder(viewCode: String, position: Int, listener: uploadFileInterface): Boolean = false

    //检查是否有拍照计次的权限
    fun checkShotCounterPermission(viewCode: String):Boolean{
        return true
    }
}
