/*
 * Turns each photo's detect result into a detail string using the bean's rule and price-detect
 * flag, and drops photos with no result. On the main dispatcher, it then either shows a waiting
 * tip or sends the list to eventListener as "onclickdetectdetail". The tip's wording depends on
 * read-only mode.
 */
package com.ixrenix.quarora.aiphoto.view

import android.app.Activity
import android.text.TextUtils
import com.ixrenix.quarora.aiphoto.remote.AIDetectRequestHelper
import com.ixrenix.quarora.aiphoto.remote.lifecycleScopeLaunch
import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.widget.AITipDialog
import kotlinx.coroutines.Dispatchers

/**
 * 详情图片组件，在点击侦测详情后，调用此方法
 */
internal fun AISplicePhotoGridView.findSkuResult(photoValues: List<AIPhotoValue>) {
    val detailList =
        photoValues.map {
            if (TextUtils.isEmpty(it.detectResult)) {
                ""
            } else {
                AIDetectRequestHelper.modifyAIDetectResult(
                    it.detectResult,
                    aiSplicePhotoBean.rule,
                    "1" == (aiSplicePhotoBean.pricedetect),
                    it.identityId,
                    "",
                    "",
                    it.waterMark.waterMarkDes,
                    it.isFake
                )
            }

        }.filter {
            // Removes photos that had no result and any modified result that came back empty.
            !TextUtils.isEmpty(it)
        }
    context?.apply {
        // Dialogs and the listener run on the main thread; the casts below require context to be
        // an Activity.
        lifecycleScopeLaunch(Dispatchers.Main) {
            if (detailList.isEmpty()) {
                if (isReadOnly()) {
                    AITipDialog.showInfo(context as Activity, "等待识别中，请稍后")
                } else {
                    AITipDialog.showInfo(context as Activity, "等待识别中，请提交后查看")
                }
            } else {
                eventListener?.onEvent(detailList, "onclickdetectdetail")
            }
        }
    }
}
