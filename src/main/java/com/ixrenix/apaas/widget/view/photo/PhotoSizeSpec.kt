package com.ixrenix.apaas.widget.view.photo

/**
 * 照片显示尺寸规范（单位 dp）。
 */
object PhotoSizeSpec {

    /** 缩略图尺寸（紧凑模式 40，否则 72）*/
    @JvmStatic
    fun itemSizeDp(mode: PhotoDisplayMode): Int =
        if (mode.isCompactSize) 40 else 72

    /** 单图模式下的预览区域高度 */
    @JvmStatic
    fun singlePhotoHeightDp(mode: PhotoDisplayMode): Int =
        if (mode.isCompactSize) 40 else 140

    /** 网格行距/列距统一规范 */
    @JvmStatic
    fun gridSpacingDp(mode: PhotoDisplayMode): Float =
        if (mode.isCompactSize) 4f else 8f

    /** 缩略图圆角 */
    const val cornerRadiusDp = 8

    /** 删除按钮尺寸 */
    const val deleteButtonSizeDp = 24

    /** 只读空态容器高度 */
    const val readonlyEmptyHeightDp = 30
}
