package com.ixrenix.apaas.widget.view.photo

/**
 * 照片控件展示模式。
 *
 * `isCompactSize` / `useSheetLayout` 描述布局行为，供尺寸计算等使用。
 */
enum class PhotoDisplayMode(val isCompactSize: Boolean, val useSheetLayout: Boolean) {
    /** 普通展示（常规尺寸） */
    NORMAL(false, false),
    /** 紧凑展示（紧凑尺寸） */
    COMPACT(true, false),
    /** 基础展示（紧凑尺寸，sheet 布局） */
    BASIC(true, true),
    /** 平铺基础展示（紧凑尺寸，sheet 布局） */
    PLAIN_BASIC(true, true),
    /** 紧凑基础展示（紧凑尺寸，sheet 布局） */
    COMPACT_BASIC(true, true);

    /**
     * Matching is exact and case-sensitive. "grid" is an alias of BASIC, while "Basic" falls back
     * to NORMAL.
     */
    companion object {
        /** 按 mode 字符串解析，未知值或 null 时为 NORMAL */
        @JvmStatic
        fun from(mode: String?): PhotoDisplayMode = when (mode) {
            "basic", "grid" -> BASIC
            "compact" -> COMPACT
            "plain_basic" -> PLAIN_BASIC
            "compact_basic" -> COMPACT_BASIC
            else -> NORMAL
        }
    }
}
