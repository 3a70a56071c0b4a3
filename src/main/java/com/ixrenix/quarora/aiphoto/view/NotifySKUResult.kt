/*
 * Formats the detection results of the given photos and, on the main thread, either sends them to
 * the event listener to open the detail view or shows a waiting tip when none has a result yet.
 */
package com.ixrenix.quarora.aiphoto.view

import android.annotation.SuppressLint
import android.app.Activity
import com.ixrenix.quarora.aiphoto.remote.AIDetectRequestHelper
import com.ixrenix.quarora.aiphoto.remote.lifecycleScopeLaunch
import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.widget.AITipDialog
import kotlinx.coroutines.Dispatchers

// 通知界面刷新
@SuppressLint("CheckResult")
internal fun AIScenePhotoGridView.notifySKUResult(photoValues: List<AIPhotoValue>) {
    // Holds one entry per photo in input order, with an empty string for photos that have no
    // detection result yet.
    val resultMap = mutableListOf<String>()
    photoValues.forEach {
        var result = ""
        if (!it.detectResult.isNullOrEmpty()) {
            result = AIDetectRequestHelper.modifyAIDetectResult(
                it.detectResult,
                aiSplicePhotoBean.rule,
                "1" == aiSplicePhotoBean.pricedetect,
                it.identityId,
                "",
                "",
                it.waterMark.waterMarkDes,
                it.isFake
            )
        }
        resultMap.add(result)
    }
    val resultList = mutableListOf<String>()
    // Dropping the empty strings means a batch where no photo is detected yet falls through to the
    // waiting tip.
    resultMap.forEach {
        if (it.isNotEmpty()) {
            resultList.add(it)
        }
    }

    // If context is null, nothing is shown.
    context?.lifecycleScopeLaunch(Dispatchers.Main) {
        if (resultList.isEmpty()) {
            // Read-only mode asks the user to wait; otherwise it tells them to submit before
            // viewing.
            if (isReadOnly()) {
                AITipDialog.showInfo(context as Activity, "等待识别中，请稍后")
            } else {
                AITipDialog.showInfo(context as Activity, "等待识别中，请提交后查看")
            }
        } else {
            eventListener?.onEvent(resultList, "onclickdetectdetail")
        }
    }
}
