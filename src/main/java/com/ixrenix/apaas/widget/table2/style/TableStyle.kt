/*
 * Builds a complete, immutable table style from one of the fixed presets. fromType turns a style
 * name into a preset and hands it to fromPreset, which fills in every field for that preset. All
 * presets share the same header and footer colors, 8 dp horizontal padding and 14 sp text, so they
 * differ only in row height, vertical padding, zebra striping and cell drawables.
 */
package com.ixrenix.apaas.widget.table2.style

import android.graphics.Color
import com.ixrenix.apaas.widget.R

/** 表格样式配置（通过预设生成） */
data class TableStyle(
    val rowHeightDp: Int,
    val headerBgColor: Int,
    val footerBgColor: Int,
    val cellPaddingHorizontalDp: Int,
    val cellPaddingVerticalDp: Int,
    val headerTextSizeSp: Float,
    val cellTextSizeSp: Float,
    val zebraStripe: Boolean,
    val zebraStripeColor: Int,
    val cellDrawables: CellStyleDrawables
) {
    /**
     * The header and footer colors are separate constants with equal values, so either can be
     * changed without affecting the other role.
     */
    companion object {
        private val COLOR_HEADER = Color.parseColor("#F5F5F5")
        private val COLOR_FOOTER = Color.parseColor("#F5F5F5")

        /**
         * The when is exhaustive over the enum with no else branch, so a new preset will not
         * compile until it gets its own branch here.
         */
        fun fromPreset(preset: TableStylePreset): TableStyle = when (preset) {
            TableStylePreset.DEFAULT -> TableStyle(
                rowHeightDp = 48,
                headerBgColor = COLOR_HEADER,
                footerBgColor = COLOR_FOOTER,
                cellPaddingHorizontalDp = 8,
                cellPaddingVerticalDp = 4,
                headerTextSizeSp = 14f,
                cellTextSizeSp = 14f,
                zebraStripe = false,
                zebraStripeColor = Color.TRANSPARENT,
                cellDrawables = CellStyleDrawables(
                    headerBg = R.drawable.cell_header_bg,
                    contentBg = R.drawable.cell_content_bg,
                    footerBg = R.drawable.cell_bottom_bg
                )
            )

            // COMPACT and BASIC have identical sizes and differ only in drawables; here contentBg
            // is 0 rather than a drawable resource.
            TableStylePreset.COMPACT -> TableStyle(
                rowHeightDp = 33,
                headerBgColor = COLOR_HEADER,
                footerBgColor = COLOR_FOOTER,
                cellPaddingHorizontalDp = 8,
                cellPaddingVerticalDp = 0,
                headerTextSizeSp = 14f,
                cellTextSizeSp = 14f,
                zebraStripe = false,
                zebraStripeColor = Color.TRANSPARENT,
                cellDrawables = CellStyleDrawables(
                    headerBg = R.drawable.cell_header_compact_bg,
                    contentBg = 0,
                    footerBg = R.drawable.cell_bottom_compact_bg
                )
            )

            TableStylePreset.BASIC -> TableStyle(
                rowHeightDp = 33,
                headerBgColor = COLOR_HEADER,
                footerBgColor = COLOR_FOOTER,
                cellPaddingHorizontalDp = 8,
                cellPaddingVerticalDp = 0,
                headerTextSizeSp = 14f,
                cellTextSizeSp = 14f,
                zebraStripe = false,
                zebraStripeColor = Color.TRANSPARENT,
                cellDrawables = CellStyleDrawables(
                    headerBg = R.drawable.cell_header_basic_bg,
                    contentBg = R.drawable.cell_content_basic_bg,
                    footerBg = R.drawable.cell_bottom_basic_bg
                )
            )

            // This is the only preset with zebraStripe true, paired with a non-transparent stripe
            // color; like COMPACT, its contentBg is 0.
            TableStylePreset.SIMPLICITY -> TableStyle(
                rowHeightDp = 48,
                headerBgColor = COLOR_HEADER,
                footerBgColor = COLOR_FOOTER,
                cellPaddingHorizontalDp = 8,
                cellPaddingVerticalDp = 4,
                headerTextSizeSp = 14f,
                cellTextSizeSp = 14f,
                zebraStripe = true,
                zebraStripeColor = Color.parseColor("#FAFAFA"),
                cellDrawables = CellStyleDrawables(
                    headerBg = R.drawable.cell_header_simplicity_bg,
                    contentBg = 0,
                    footerBg = R.drawable.cell_bottom_simplicity_bg
                )
            )
        }

        /**
         * Matching is case-insensitive, so "compact" or "Compact" both resolve to COMPACT.
         */
        fun fromType(styleType: String): TableStyle {
            val preset = try {
                TableStylePreset.valueOf(styleType.uppercase())
            } catch (e: IllegalArgumentException) {
                TableStylePreset.DEFAULT
            }
            return fromPreset(preset)
        }
    }
}
