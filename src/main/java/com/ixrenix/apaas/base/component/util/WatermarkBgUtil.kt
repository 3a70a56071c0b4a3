/*
 * Keeps the shared watermark settings and attaches a full-size WatermarkView to an activity. The
 * view reads watermarkBgInfo once, when it is constructed, so setWaterMarkInfo must run before
 * showWmBgView for the text to appear.
 */
package com.ixrenix.apaas.base.component.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ixrenix.apaas.base.component.bean.WatermarkBgInfo
import com.ixrenix.apaas.base.component.bean.buildInfo
import com.ixrenix.apaas.base.component.view.WatermarkView

object WatermarkBgUtil {
    var watermarkBgInfo: WatermarkBgInfo = buildInfo{}

    fun showWmBgView(activity: Activity) {
        val container = activity.window.decorView.findViewById<View>(android.R.id.content) as ViewGroup
        // The tag check keeps one watermark per content container; repeat calls do nothing.
        val existWmView = container.findViewWithTag<View>("wm_view")
        if (existWmView == null) {
            val mWatermarkView = WatermarkView(activity)
            mWatermarkView.tag = "wm_view"
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            container.addView(mWatermarkView, params)
        }
    }

    /**
     * Replaces watermarkBgInfo with a new buildInfo result that sets only mStr here; views already
     * shown keep their old text.
     */
    fun setWaterMarkInfo(text: String, context: Context) {
        watermarkBgInfo = buildInfo {
            mStr = text
        }
    }
}
