/*
 * Runs after the camera returns with paths. It logs them, adds them to the top of the grid,
 * refreshes the view and starts detection on the new records. A null or empty list does nothing.
 */
package com.ixrenix.quarora.aiphoto.view

import android.annotation.SuppressLint
import com.ixrenix.quarora.utils.AIGsonUtil

@SuppressLint("CheckResult")
/**
 * 相机拍照完成后 开始后续识别步骤
 */
internal suspend fun AIScenePhotoGridView.launchAIDetect(imagePathList: List<String>?, cameraType: Int) {
    if (!imagePathList.isNullOrEmpty()) {
        addLog(AIGsonUtil.gsonString(imagePathList), "拍照完成")
        // A single photo always uses camera type 0; e.g. three paths with cameraType 2 keep 2,
        // while one path gives 0.
        val camType = if (imagePathList.size > 1) {
            cameraType
        } else {
            0
        }
        /**
         * 以当前的拍照规则为准
         */
        aiSplicePhotoBean.rule = rule

        /**
         * 在顶部添加照片
         */
        val addedList = addTop(imagePathList, camType)
        refreshView(true)

        /**
         * 开始识别步骤
         */
        doDetect(addedList)
    }
}
