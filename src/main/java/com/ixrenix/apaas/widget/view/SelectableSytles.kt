/*
 * Extension functions that set an ImageView's bitmap to a named icon from IconDataManager, tinted
 * with R.color.text3 at size 20. When getIcon returns null, the current image is left unchanged.
 */
package com.ixrenix.apaas.widget.view

import android.widget.ImageView

import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager

/**
 * 选择框的样式设置
 */

/**
 * 设置向下的箭头
 */
public fun ImageView.selectionIconDown() {
    IconDataManager.getIcon(this.context, "chevron-down", this.context.getColor(R.color.text3), 20)?.let {
        setImageBitmap(it)
    }
}

/**
 * 设置向右的箭头
 */
public fun ImageView.selectionIconRight() {
    IconDataManager.getIcon(this.context, "chevron-right", this.context.getColor(R.color.text3), 20)?.let {
        setImageBitmap(it)
    }
}

/**
 * 设置清除所选项的图标
 */
public fun ImageView.setCleanIcon() {
    IconDataManager.getIcon(this.context, "close-circle", this.context.getColor(R.color.text3), 20)?.let {
        setImageBitmap(it)
    }
}
