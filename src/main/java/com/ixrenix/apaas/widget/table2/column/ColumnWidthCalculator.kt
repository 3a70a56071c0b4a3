/*
 * Turns column definitions into pixel widths for a table of a given pixel width, and gives a
 * minimum total table width in dp. calculate first settles columns that have a fixed width, a
 * minWidth or an auto-measured width, subtracting each from a running remainder. It then splits
 * what is left among the flex columns by weight, pinning any column that falls below its minWidth
 * and redistributing among the rest. Any leftover goes to the last flex column, and maxWidth caps
 * are applied at the end. Every dp limit is converted through an optional converter, and a
 * per-column extra px width is added to each limit except the "_index" column.
 */
package com.ixrenix.apaas.widget.table2.column

import com.ixrenix.apaas.utils.DisplayUtil

object ColumnWidthCalculator {
    /**
     * A converter passed in by the caller takes precedence; without one, DisplayUtil.dp2px is
     * used.
     */
    private fun calculateToPx(dp2pxProvider: ((Float) -> Int)?, providerDp: Float): Int {
        return dp2pxProvider?.invoke(providerDp) ?: DisplayUtil.dp2px(providerDp)
    }

    /**
     * Caps widths[index] in place at maxWidth plus extra width, and returns the px removed; it
     * returns null when there is no positive maxWidth or nothing was cut. For example, a width of
     * 200px with a 150px cap becomes 150 and returns 50, which calculate adds back to remaining.
     */
    private fun clampToMax(
        index: Int,
        widths: FloatArray,
        columns: List<ColumnDef>,
        extraWidthPxPerColumn: Float,
        dp2pxProvider: ((Float) -> Int)?
    ): Float? {
        val maxWidthDp = columns[index].maxWidth?.takeIf { it > 0 } ?: return null
        val maxWidthPx = calculateToPx(dp2pxProvider, maxWidthDp) + calculateExtraWidth(extraWidthPxPerColumn, columns[index])
        return if (widths[index] > maxWidthPx) {
            val reduced = widths[index] - maxWidthPx
            widths[index] = maxWidthPx
            reduced
        } else {
            null
        }
    }

    /**
     * 计算弹性列宽（px），尽量使总宽度等于表格可用像素宽度。
     * 算法（迭代）：
     * 1) 先处理固定/最小/自动：能确定宽度的列先落定（maxWidth 给予上限）。
     * 2) 将剩余宽度按 flex 权重分配给待定列；若某列低于 minWidth，钉在 minWidth，并从剩余与总权重中移除。
     * 3) 重复第 2 步，直到不再有违反 minWidth 的列或所有跟踪列均被钉住。
     * 4) 若没有剩余宽度，则给跟踪列分配 minWidth/width/默认宽度；若分配后仍有剩余宽度，把剩余宽度给最后一个跟踪列。
     * 5) 最终将超出 maxWidth 的列按 maxWidth 截断。
     */
    fun calculate(
        tableWidthPx: Int,
        columns: List<ColumnDef>,
        extraWidthPxPerColumn: Float = 0f,
        autoWidthPxProvider: ((ColumnDef) -> Float)? = null,
        dp2pxProvider: ((Float) -> Int)? = null
    ): FloatArray {
        if (columns.isEmpty()) return FloatArray(0)
        val widths = FloatArray(columns.size)

        // Hidden columns keep width 0, so the result stays index-aligned with columns.
        val visible = columns.indices.filter { !columns[it].hidden }
        if (visible.isEmpty()) return widths

        var remaining = tableWidthPx.toFloat()
        val flexedCols = mutableListOf<Int>()

        // Step 1: 先处理固定/最小/自动宽度，收集 flex 列
        for (i in visible) {
            val col = columns[i]
            val fixedWidthDp = col.width?.takeIf { it > 0 }
            val minWidthDp = col.minWidth?.takeIf { it > 0 }

            when {
                // A positive flex outranks width and minWidth, so such a column is sized only in
                // the flex pass.
                col.flex != null && col.flex!! > 0f -> flexedCols.add(i)
                fixedWidthDp != null -> {
                    val px = calculateToPx(dp2pxProvider, fixedWidthDp) + calculateExtraWidth(extraWidthPxPerColumn, col)
                    widths[i] = px
                    remaining -= px
                }
                // A column with only a minWidth gets exactly that width and never grows.
                minWidthDp != null -> {
                    val px = calculateToPx(dp2pxProvider, minWidthDp) + calculateExtraWidth(extraWidthPxPerColumn, col)
                    widths[i] = px
                    remaining -= px
                }
                autoWidthPxProvider != null -> {
                    val auto = autoWidthPxProvider.invoke(col).takeIf { it > 0 }
                    if (auto != null) {
                        val px = auto + calculateExtraWidth(extraWidthPxPerColumn, col)
                        widths[i] = px
                        remaining -= px
                    } else {
                        // When the auto provider gives zero or a negative value, the column falls
                        // back to the flex pass with weight 1.
                        flexedCols.add(i)
                    }
                }
                else -> flexedCols.add(i)
            }

            // 先对已确定的列应用最大值约束
            clampToMax(i, widths, columns, extraWidthPxPerColumn, dp2pxProvider)?.let { reduced ->
                remaining += reduced
            }
        }

        // Step 2 & 3: 迭代分配 flex 列，直到满足 minWidth 约束
        if (flexedCols.isNotEmpty()) {
            // remaining may already be zero or negative when fixed columns exceed tableWidthPx.
            if (remaining > 0) {
                var activeCols = flexedCols.toList()
                while (activeCols.isNotEmpty()) {
                    // Columns without a positive flex count as weight 1. For example, one column
                    // with flex 2 and one fallback column give a total of 3, so the first gets
                    // 2/3.
                    val totalFlex = activeCols.sumOf { (columns[it].flex ?: 1f).let { v -> if (v > 0f) v.toDouble() else 1.0 } }
                    val kept = mutableListOf<Pair<Int, Float>>() // index to width
                    val violated = mutableListOf<Pair<Int, Float>>()
                    val roundRemaining = remaining.coerceAtLeast(0f)

                    for (idx in activeCols) {
                        val flexVal = (columns[idx].flex ?: 1f).takeIf { it > 0f } ?: 1f
                        val w = flexVal * roundRemaining / totalFlex.toFloat()
                        val minWidthDp = columns[idx].minWidth?.takeIf { it > 0 }
                        val minWidthPx = minWidthDp?.let {
                            calculateToPx(dp2pxProvider, it) + calculateExtraWidth(extraWidthPxPerColumn, columns[idx])
                        }

                        // Shares in a round use roundRemaining, which is the value before this
                        // round's pins. For example, with 300px and two flex-1 columns where the
                        // first has a 200px minimum, both get 150. The first is pinned at 200, and
                        // the next round gives the other 100.
                        if (minWidthPx != null && w < minWidthPx) {
                            violated.add(idx to minWidthPx)
                            // 钉住的列从剩余宽度中扣除，下一轮按扣除后的剩余宽度计算
                            remaining -= minWidthPx
                        } else {
                            kept.add(idx to w)
                        }
                    }

                    // 当前轮无违反约束的列，写入本轮结果并退出循环
                    if (violated.isEmpty()) {
                        kept.forEach { (idx, w) -> widths[idx] = w }
                        // Pinned columns were already written in earlier rounds. The loop also
                        // ends when every active column has been pinned.
                        break
                    }

                    // 钉住违反约束的列，进入下一轮重新分配
                    violated.forEach { (idx, w) ->
                        widths[idx] = w
                    }

                    // 下一轮待分配列为本轮保留的
                    activeCols = kept.map { it.first }
                }

                // 剩余宽度分配给最后一列 flex，但不能破坏最小宽度
                val assigned = widths.sum()
                // The leftover is measured against the full table width, counting fixed and pinned
                // columns, so it absorbs rounding gaps.
                val leftover = tableWidthPx - assigned
                if (leftover > 0) {
                    val lastIdx = flexedCols.last()
                    val lastMinWidthDp = columns[lastIdx].minWidth?.takeIf { it > 0 }
                    val lastMinWidthPx = lastMinWidthDp?.let {
                        calculateToPx(dp2pxProvider, it) + calculateExtraWidth(extraWidthPxPerColumn, columns[lastIdx])
                    }

                    // Leftover is added only when it is positive, so this step never shrinks the
                    // column.
                    widths[lastIdx] += leftover
                    if (lastMinWidthPx != null && widths[lastIdx] < lastMinWidthPx) {
                        widths[lastIdx] = lastMinWidthPx
                    }
                }
            } else {
                // 无剩余空间，所有 flex 列退回到最小宽度/宽度/默认值
                flexedCols.forEach { idx ->
                    val col = columns[idx]
                    // The fallback order is minWidth, then width, then 60 dp, which matches
                    // minTableWidth for flex columns.
                    val base = (col.minWidth?.takeIf { it > 0 } ?: col.width?.takeIf { it > 0 } ?: 60f)
                    widths[idx] = calculateToPx(dp2pxProvider, base) + calculateExtraWidth(extraWidthPxPerColumn, col)
                }
            }
        }

        // 最终校验：对所有 flex 列应用 maxWidth 上限
        flexedCols.forEach { idx ->
            clampToMax(idx, widths, columns, extraWidthPxPerColumn, dp2pxProvider)
        }

        // A cap applied after the leftover step is not redistributed, so the sum can end up below
        // tableWidthPx.
        return widths
    }

    private fun calculateExtraWidth(extraWidthPxPerColumn: Float, col: ColumnDef): Float {
        // The extra width applies only when it is positive and the column code is not "_index".
        return if (extraWidthPxPerColumn > 0 && col.code != "_index") extraWidthPxPerColumn else 0f
    }

    /**
     * 计算最小表格总宽（dp），考虑 hidden 与基础默认值。
     */
    fun minTableWidth(columns: List<ColumnDef>): Float {
        // 与 calculate 中默认值保持一致
        return columns.filter { !it.hidden }.fold(0f) { acc, it ->
            acc + if ((it.flex ?: 0f) > 0f) {
                // Flex columns prefer minWidth and other columns prefer width. The sum is in dp
                // and includes neither extra width nor auto width.
                it.minWidth?.takeIf { v -> v > 0 } ?: it.width?.takeIf { v -> v > 0 } ?: 60f
            } else {
                it.width?.takeIf { v -> v > 0 } ?: it.minWidth?.takeIf { v -> v > 0 } ?: 60f
            }
        }
    }
}
