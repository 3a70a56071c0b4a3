/*
 * Works out vertical merges (rowspans) for the first mergeableCol visible data columns, using each
 * cell's value as a string. A row joins the run above it in a column only if its value is
 * non-empty, equals the value in the row above, and the row has also joined in the previous merged
 * column, so merges in later columns nest inside earlier ones. Each run of two or more rows gets a
 * top, middle or bottom style per cell. The runs of the first data column are copied onto the
 * _check column when that column exists. The returned freeze count is forced to 0 when more
 * columns merge than are frozen.
 */
package com.ixrenix.apaas.widget.table2.merge

import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.widget.table2.column.ColumnDef

/**
 * 合并单元格计算器
 *
 * 合并单元格的概念：
 * - 当某一列的值在多行中连续相同时，合并为一个单元格（rowspan）
 * - 合并样式：上/中/下/不合并 四种模式
 * - mergeableCol 属性指定前几个数据列参与合并（<=0 不合并）
 */
object MergeCellHelper {

    /**
     * 合并单元格信息
     */
    data class MergeCellInfo(
        /** 合并样式（上/中/下/不合并） */
        val style: Int,
        /** 合并行数 */
        val rowSpan: Int,
        /** 合并的起始行 */
        val startRow: Int,
    )

    // 合并样式常量
    const val STYLE_DEFAULT = 0   // 不合并
    const val STYLE_TOP = 1       // 合并第一行
    const val STYLE_MIDDLE = 2    // 合并中间行
    const val STYLE_BOTTOM = 3    // 合并最后一行

    /**
     * 计算合并单元格
     *
     * @param rowVMs 数据行列表（RowVM 子列表）
     * @param columns 列定义列表（原始列顺序，0-based）
     * @param mergeableCol 参与合并的数据列数（<=0 不需要合并）
     * @param freezeColumns 冻结列数
     * @return MergeResult 与冻结列数（可合并列数超过冻结列数时为 0）。MergeResult 包含两类 Map：
     *   - mergeDrawables: rowIndex → Map<originalColIndex, MergeCellInfo(含rowSpan)>
     *     表示合并区域内每个格子的合并样式
     *   - occupiedToStart: occupiedRowIndex → startRowIndex
     *     表示被合并占位的格子
     */
    fun calculate(
        rowVMs: List<ArrayContainerRowVM>,
        columns: List<ColumnDef>,
        mergeableCol: Int,
        freezeColumns: Int,
    ): Pair<MergeResult, Int> = calculateWithValueProvider(
        rowCount = rowVMs.size,
        columns = columns,
        mergeableCol = mergeableCol,
        freezeColumns = freezeColumns,
    ) { rowIndex, column ->
        (rowVMs[rowIndex].firstVMByCode(column.code) as? SimpleValueProtocol)
            ?.fetchValue(null)
            .orEmpty()
    }

    internal fun calculateWithValueProvider(
        rowCount: Int,
        columns: List<ColumnDef>,
        mergeableCol: Int,
        freezeColumns: Int,
        valueProvider: (rowIndex: Int, column: ColumnDef) -> String,
    ): Pair<MergeResult, Int> {
        // With fewer than two rows nothing can merge, so the freeze count is passed back
        // unchanged.
        if (mergeableCol <= 0 || rowCount < 2) {
            return MergeResult(
                mergeDrawables = emptyMap(),
                occupiedToStart = emptyMap(),
            ) to freezeColumns
        }
        // Example: freeze 2 with mergeable 3 gives 0; freeze 3 with mergeable 2 keeps 3.
        val safeFreezeColumns = if (freezeColumns > 0 && mergeableCol > freezeColumns) {
            0
        } else {
            freezeColumns
        }
        // 合并映射：rowIndex → Map<originalColIndex, MergeCellInfo>
        val drawable = mutableMapOf<Int, MutableMap<Int, MergeCellInfo>>()
        // 占位映射：occupiedRowIndex → startRowIndex
        val occupiedToStart = mutableMapOf<Int, Int>()

        // 过滤掉辅助列（_check, _index），建立数据列索引映射
        val dataColumns = columns.filter { it.code != "_index" && it.code != "_check" && !it.hidden }
        // Asking for more columns than exist is clamped. Example: mergeable 5 with 3 data columns
        // scans 3.
        val mergeEndCol = mergeableCol.coerceAtMost(dataColumns.size)

        // 找到 _check 在原始 columns 中的索引位置
        val checkColIdx = columns.indexOfFirst { it.code == "_check" }.takeIf { it >= 0 }

        // 建立 ColumnDef → 原始 columns 索引的映射
        val colIndexMap = columns.withIndex().associate { (origIdx, col) -> col to origIdx }

        // 预取所有行的值
        val cachedValues = Array(rowCount) { rowIdx ->
            Array(mergeEndCol) { colIdx -> valueProvider(rowIdx, dataColumns[colIdx]) }
        }

        // 对每个可合并列进行垂直扫描（colIdx = 数据列中的索引，0-based）
        var prevHasInfo = BooleanArray(rowCount) // 上一列中各行是否可与上一行合并
        for (colIdx in 0 until mergeEndCol) {
            val originalColIndex = colIndexMap[dataColumns[colIdx]] ?: continue

            // 第一列的合并同时作用到 _check 列
            val shouldDispatchToAll = (colIdx == 0)

            // 当前行值非空、与上一行相同，且（非第一列时）前一列在该行也可合并
            val thisHasInfo = BooleanArray(rowCount)
            for (rowIdx in 1 until rowCount) {
                val curVal = cachedValues[rowIdx][colIdx]
                val prevVal = cachedValues[rowIdx - 1][colIdx]
                // Example: column 0 holds A,A,A,B and column 1 holds x,x,y,y. Column 0 flags rows
                // 1 and 2. Column 1 flags row 1 only: row 2 has y≠x, and row 3 is not flagged in
                // column 0.
                thisHasInfo[rowIdx] = curVal.isNotEmpty() && curVal == prevVal &&
                    (colIdx == 0 || prevHasInfo[rowIdx])
            }

            // 统计连续可合并的行，rowSpan >= 2 时设置合并样式
            var rowSpan = 1
            var initRowIndex = 0
            // rowIdx runs to rowCount inclusive so the last run is closed. Example: flags for rows
            // 1 and 2 emit a span of 3 from row 0 when rowIdx reaches 3; row 3's single-row span
            // is dropped at rowIdx 4.
            for (rowIdx in 1..rowCount) {
                if (rowIdx < rowCount && thisHasInfo[rowIdx]) {
                    rowSpan++
                } else {
                    if (rowSpan >= 2) {
                        applyMergeStyles(
                            drawables = drawable,
                            occupiedToStart = occupiedToStart,
                            startRow = initRowIndex,
                            count = rowSpan,
                            colIdx = originalColIndex
                        )

                        // The _check column gets exactly the same runs as the first data column.
                        if (shouldDispatchToAll && checkColIdx != null) {
                            applyMergeStyles(
                                drawables = drawable,
                                occupiedToStart = occupiedToStart,
                                startRow = initRowIndex,
                                count = rowSpan,
                                colIdx = checkColIdx,
                            )
                        }
                    }
                    initRowIndex = rowIdx
                    rowSpan = 1
                }
            }
            prevHasInfo = thisHasInfo
        }

        return MergeResult(
            mergeDrawables = drawable,
            occupiedToStart = occupiedToStart,
        ) to safeFreezeColumns
    }

    /**
     * 对单列的合并起始行/结束行设置合并样式
     */
    private fun applyMergeStyles(
        drawables: MutableMap<Int, MutableMap<Int, MergeCellInfo>>,
        occupiedToStart: MutableMap<Int, Int>,
        startRow: Int,
        count: Int,
        colIdx: Int,
    ) {
        // count is at least 2 here. Example: a count of 2 gives TOP, BOTTOM; a count of 3 gives
        // TOP, MIDDLE, BOTTOM, each cell carrying the full rowSpan and startRow.
        for (k in 0 until count) {
            val merthRow = startRow + k
            val mergeStyle = when {
                k == 0 -> STYLE_TOP
                k == count - 1 -> STYLE_BOTTOM
                else -> STYLE_MIDDLE
            }

            val colMap = drawables.getOrPut(merthRow) { mutableMapOf() }
            colMap[colIdx] = MergeCellInfo(
                style = mergeStyle,
                rowSpan = count,
                startRow = startRow,
            )

            // The key is the row alone, not the column. A later column whose run starts lower
            // writes its own start row over an earlier column's entry for the same row.
            if (k > 0) {
                occupiedToStart[merthRow] = startRow
            }
        }
    }

    /**
     * 合并计算结果
     */
    data class MergeResult(
        /**
         * rowIndex → Map<originalColIndex, MergeCellInfo>
         * 表示合并区域内每个格子的合并样式（所有行索引和列索引均为原始索引）
         */
        val mergeDrawables: Map<Int, Map<Int, MergeCellInfo>>,

        /**
         * occupiedRowIndex → startRowIndex
         * 表示被合并占位的行
         */
        val occupiedToStart: Map<Int, Int>,
    )
}
