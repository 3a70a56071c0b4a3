/*
 * Each progress style fixes three parsed colours: the strip background, the title text and the
 * close-icon tint. LightFormProgress applies all three in updateStyle and uses the background for
 * the unfilled part of the strip.
 */
package com.ixrenix.apaas.android.lightform

import com.ixrenix.apaas.base.component.util.ColorUtil

enum class ProgressStyle (var bgcolor : Int, var titleColor: Int, var buttonColor: Int) {
    PROGRESS(ColorUtil.parseColor("#E5E5E5"),
            ColorUtil.parseColor("#2383FF"),
            ColorUtil.parseColor("#3A3A3A")),

    SUCCESS(ColorUtil.parseColor("#CCF1FF"),
            ColorUtil.parseColor("#2383FF"),
            ColorUtil.parseColor("#2383FF")),

    FAILURE(ColorUtil.parseColor("#FFEEA4"),
            ColorUtil.parseColor("#FE8D5B"),
            ColorUtil.parseColor("#FE8D5B"))
}
