package com.ixrenix.apaas.widget.table2.row

import android.util.Log

import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.table2.column.ColumnDef

/**
 * 行高计算器。
 *
 * - calculateTotalHeight：采样前 [SAMPLING_COUNT] 行并缓存，再逐行求和总高度
 * - calculateRowHeight：按文本内容计算单行高度
 * - cacheHeight / getCachedHeight：读写行高缓存
 *
 * @param cache              行高缓存
 * @param rowHeightOverride  固定行高 dp 值（非null时跳过计算）
 * @param defaultRowHeightDp 默认行高（dp）
 * @param cellTextSizeSp     单元格文字大小（sp）
 * @param cellPaddingVerticalPx 单元格垂直padding总和（px）
 * @param cellPaddingHorizontalPx 单元格水平padding总和（px）
 * @param numberLikeMinContentPx 数字类型的最小内容高度（px）
 */
class RowHeightCalculator(
    private val cache: RowHeightCache,
    private val rowHeightOverride: Float?,
    private val defaultRowHeightDp: Int,
    private val cellTextSizeSp: Float = 15f,
    private val cellPaddingVerticalPx: Int = DisplayUtil.dp2px(8f),
    private val cellPaddingHorizontalPx: Int = DisplayUtil.dp2px(16f),
    private val numberLikeMinContentPx: Int = 0
) {
    companion object {
        /** 默认行高（dp） */
        const val DEFAULT_ROW_HEIGHT_DP = 48

        /** 无文本内容时的行内容高度（dp） */
        const val ROW_CONTENT_HEIGHT_DP = 40

        /** 行高采样行数 */
        internal const val SAMPLING_COUNT = 5
    }

    // 固定行高或默认行高换算后的 px 值
    private val defaultHeightPx = DisplayUtil.dp2px(rowHeightOverride ?: defaultRowHeightDp.toFloat())

    /**
     * 最小行高（px），即固定行高或默认行高。
     */
    val minRowHeightPx: Int
        get() = defaultHeightPx

    /**
     * 计算单行高度（px）。
     *
     * @param row 行视图模型
     * @param columns 所有列定义
     * @param columnWidths 当前列宽数组（px）
     * @return 实际高度（px），不小于 defaultHeightPx
     */
    fun calculateRowHeight(
        row: ArrayContainerRowVM,
        columns: List<ColumnDef>,
        columnWidths: FloatArray
    ): Int {
        // 固定行高，不测量
        if (rowHeightOverride != null) return defaultHeightPx

        // 遍历所有列，找出需要测量的文本控件中最高内容高度
        var maxTextHeight = 0
        // This value is used only in the abnormal-height log below.
        var maxTextCellIndex = -1 // 诊断用：最高文本高度发生在第几列
        for ((colIndex, col) in columns.withIndex()) {
            // 隐藏列不计入行高计算
            if (col.hidden) continue
            if (!CellMeasurer.shouldMeasure(col.type)) continue

            // A missing view model, or one that is not SimpleValueProtocol, counts as empty text.
            val vm = row.firstVMByCode(col.code) as? SimpleValueProtocol
            val text = vm?.fetchValue(null).orEmpty()

            // 数值类型即使为空也参与测量
            if (text.isEmpty() && !CellMeasurer.isNumberLike(col.type)) continue

            // 计算可用宽度：列宽 - 单元格水平 padding
            val colWidth = columnWidths.getOrElse(colIndex) { 0f }
            // A missing width entry becomes 0, which is then clamped to 1 px. At that width almost
            // every character wraps, which can make the row very tall.
            val availableWidth = (colWidth - cellPaddingHorizontalPx).coerceAtLeast(1f)

            var textHeight = CellMeasurer.measure(text, availableWidth, textSizeSp = cellTextSizeSp)
            // 数值类型高度不低于 numberLikeMinContentPx
            if (CellMeasurer.isNumberLike(col.type)) {
                textHeight = maxOf(textHeight, numberLikeMinContentPx)
            }
            // Because the comparison is strict, the first column keeps the index when heights tie.
            if (textHeight > maxTextHeight) {
                maxTextHeight = textHeight
                maxTextCellIndex = colIndex
            }
        }

        // 无文本内容时回退 40dp
        val contentHeight = if (maxTextHeight > 0) {
            // Vertical padding is added only when some text was measured. The 40 dp fallback has
            // no padding added.
            cellPaddingVerticalPx + maxTextHeight
        } else {
            DisplayUtil.dp2px(ROW_CONTENT_HEIGHT_DP.toFloat())
        }
        // The default height is the floor. With the 48 dp default, the 40 dp fallback always ends
        // up as 48 dp.
        val finalHeight = contentHeight.coerceAtLeast(defaultHeightPx)
        // This only logs when a row exceeds twice the minimum height; the returned value is
        // unchanged.
        if (finalHeight > defaultHeightPx * 2) {
            // 异常高度诊断
            val colLayout = "cols=${columns.size} widths=${columnWidths.size}"
            val colInfo = if (maxTextCellIndex >= 0) {
                val col = columns.getOrNull(maxTextCellIndex)
                val code = col?.code
                val type = col?.type
                val width = columnWidths.getOrElse(maxTextCellIndex) { 0f }
                // The text is read again here just for the log's length field.
                val v = row.firstVMByCode(col?.code ?: "") as? SimpleValueProtocol
                val textLen = v?.fetchValue(null)?.length ?: 0
                "col[${maxTextCellIndex}]=$code($type) w=$width textLen=$textLen"
            } else "noTextCols"
            Log.w("Table2RowHeight", "[calc] ⚠️ ABNORMAL row result=$finalHeight maxTextH=$maxTextHeight contentH=$contentHeight defaultH=$defaultHeightPx $colLayout $colInfo")
        }
        return finalHeight
    }

    /**
     * 计算总行高。
     *
     * 先采样前 [SAMPLING_COUNT] 行并缓存，再对所有行取缓存或计算并缓存后求和。
     *
     * @param rowVMs 所有行视图模型
     * @param columns 所有列定义
     * @param columnWidths 当前列宽数组（px）
     * @return 总高度（px）
     */
    fun calculateTotalHeight(
        rowVMs: List<ArrayContainerRowVM>,
        columns: List<ColumnDef>,
        columnWidths: FloatArray
    ): Int {
        if (rowVMs.isEmpty()) return 0
        // A fixed row height skips both measuring and the cache.
        if (rowHeightOverride != null) return defaultHeightPx * rowVMs.size

        // 采样前几行并写入缓存
        estimateHeight(rowVMs, columns, columnWidths)

        // The sampling step has just cached rows 0 to 4, so this loop reuses those values.
        var totalHeight = 0
        for (i in rowVMs.indices) {
            // Cached heights are reused whatever columnWidths are passed now. The cache must be
            // cleared or invalidated when widths change.
            val height = if (cache.contains(i)) {
                cache.get(i)
            } else {
                calculateRowHeight(rowVMs[i], columns, columnWidths).also {
                    cache.put(i, it)
                }
            }
            totalHeight += height
        }
        return totalHeight
    }

    /**
     * 清除所有缓存。
     */
    fun clearCache() = cache.clear()

    /**
     * 缓存指定行的高度。
     */
    fun cacheHeight(rowIndex: Int, heightPx: Int) {
        // The value -1 here appears only in the log, to show there was no previous entry.
        val old = if (cache.contains(rowIndex)) cache.get(rowIndex) else -1
        cache.put(rowIndex, heightPx)
        Log.d("Table2RowHeight", "[cache] cacheHeight row=$rowIndex old=$old new=$heightPx")
    }

    /**
     * 读取指定行的缓存高度。
     * 返回 null 表示该行尚未缓存。
     */
    fun getCachedHeight(rowIndex: Int): Int? {
        val contains = cache.contains(rowIndex)
        val result = if (contains) cache.get(rowIndex) else null
        // Only hits are logged; misses stay silent.
        if (contains) {
            Log.d("Table2RowHeight", "[cache] getCachedHeight row=$rowIndex ✅ hit=$result")
        }
        return result
    }

    /**
     * 采样前 [SAMPLING_COUNT] 行计算并缓存行高，返回其中位数。
     */
    private fun estimateHeight(
        rowVMs: List<ArrayContainerRowVM>,
        columns: List<ColumnDef>,
        columnWidths: FloatArray
    ): Int {
        // Sampled rows are always recomputed and overwrite any existing cache entries for indices
        // 0 to 4.
        val representativeHeights = (0 until minOf(SAMPLING_COUNT, rowVMs.size)).map { i ->
            calculateRowHeight(rowVMs[i], columns, columnWidths).also { cache.put(i, it) }
        }.sorted()

        // 取中位数作为代表高度（对少数高内容行不敏感）
        val medianIndex = representativeHeights.size / 2
        // The fallback is reached only for an empty list. With 4 samples, index 2 picks the upper
        // of the two middle values.
        return representativeHeights.getOrElse(medianIndex) { defaultHeightPx }
    }
}
