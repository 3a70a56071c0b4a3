/*
 * Handles the image paths returned by the camera for an AISplicePhotoGridView. A null or empty
 * list is ignored. Otherwise it logs the paths, inserts them through addTop and refreshes the
 * view. It then asks callBack to run detection on the added item, paired with the view-model entry
 * at the same index. It finishes by running dohook.
 */
package com.ixrenix.quarora.aiphoto.view

import android.util.Log

import com.ixrenix.quarora.utils.AIGsonUtil

/**
 * 处理拍照返回后的数据
 */
internal suspend fun AISplicePhotoGridView.didFinishTakingPhotos(imagePathList: List<String>?, cameraType: Int, imageHookList: List<String>?) {
    if (imagePathList.isNullOrEmpty()) {
        return
    }
    addLog(AIGsonUtil.gsonString(imagePathList), "拍照完成")
    // A single image always uses type 0, whatever cameraType says.
    val type: Int = if (imagePathList.size == 1) 0 else cameraType
    aiSplicePhotoBean.rule = rule
    val addTop = addTop(imagePathList.toMutableList(), type)
    Log.d("ALI_HOOK", "continue to detect")
    refreshView(true)

    // 原数据与最新的关联数据
    val index = photoData.indexOf(addTop)
    // The index is -1 when addTop's result is not in photoData, and getOrNull covers a shorter
    // viewModelDatas list. In both cases detection is skipped, but dohook still runs.
    val viewModelData = if (index < 0) null else viewModelDatas.getOrNull(index)
    if (viewModelData != null) {
        callBack?.doDetect(
                addTop, viewModelData
        )
    }

    dohook(aiSplicePhotoBean.hookCheck.toInt(), imageHookList)
}
