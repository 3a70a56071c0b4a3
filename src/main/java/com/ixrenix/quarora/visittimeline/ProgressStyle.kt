/*
 * Holds background, title and button colors for the progress, success and failure states. Each
 * color is parsed once when the enum initializes. The fields are var, so a change to one constant
 * is seen by every user of it.
 */
package com.ixrenix.quarora.visittimeline

import com.ixrenix.apaas.base.component.util.ColorUtil

/**
 * 绘图样式
 */
enum class ProgressStyle(var bgcolor: Int, var titleColor: Int, var buttonColor: Int) {
    PROGRESS(
        ColorUtil.parseColor("#E5E5E5"),
        ColorUtil.parseColor("#2383FF"),
        ColorUtil.parseColor("#3A3A3A")
    ),
    SUCCESS(
        ColorUtil.parseColor("#CCF1FF"),
        ColorUtil.parseColor("#2383FF"),
        ColorUtil.parseColor("#2383FF")
    ),
    FAILURE(
        ColorUtil.parseColor("#FFEEA4"),
        ColorUtil.parseColor("#FE8D5B"),
        ColorUtil.parseColor("#FE8D5B")
    );
}
