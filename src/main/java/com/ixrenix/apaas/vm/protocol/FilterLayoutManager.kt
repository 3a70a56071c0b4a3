/*
 * Computes pixel widths for filter items laid out in rows across the screen. measureFilterItems
 * fills each row greedily from left to right, asking inferFilterItemType for each item's effective
 * type and FilterItemType.itemWidth for its width. It then spreads the row's leftover width evenly
 * over that row's items.
 */
package com.ixrenix.apaas.vm.protocol

import android.content.Context
import com.ixrenix.apaas.utils.safeGet

object FilterLayoutManager {

    @JvmStatic
    fun inferFilterItemType(source: List<FilterItemType>, targetPosition: Int): FilterItemType {
        // A MIN_LESS_THAN_SCREEN item keeps its type only when exactly one MIN_NORMAL or MIN_LARGE
        // item directly follows it; otherwise it takes a whole line. For example,
        // [MIN_LESS_THAN_SCREEN, MIN_NORMAL, WHOLE_LINE] at 0 keeps its type, while two such
        // followers or none give WHOLE_LINE.
        if (source.safeGet(targetPosition) == FilterItemType.MIN_LESS_THAN_SCREEN) {
            var minPosition = targetPosition + 1
            val maxPosition = source.size
            var targetLen = 0
            if (minPosition <= maxPosition) {
                for (i in minPosition..maxPosition) {
                    if (minPosition < source.size && (source.safeGet(i) == FilterItemType.MIN_NORMAL || source.safeGet(i) == FilterItemType.MIN_LARGE)) {
                        targetLen++
                    } else {
                        break
                    }
                }
            }
            return if (targetLen == 1) FilterItemType.MIN_LESS_THAN_SCREEN else FilterItemType.WHOLE_LINE
        }
        // Any other type is returned unchanged; a null from safeGet gives WHOLE_LINE.
        return source.safeGet(targetPosition) ?: FilterItemType.WHOLE_LINE
    }

    // 此次util大体功能可以理解为根据source(列表数据)计算ItemWidth,最终返回值为List<Int>类型
    fun measureFilterItems(context: Context, items: List<FilterItemType>, hasScan:Boolean = false): List<Int> {
        val pendingList = mutableListOf<Int>()
        val metric = context.resources.displayMetrics
        val PAGE_WIDTH = metric.widthPixels  /*屏宽*/

        // The fixed width of this type is multiplied by the screen density to get pixels.
        val SCAN_WIDTH = (FilterItemType.itemWidth(FilterItemType.FIXED_LESS_THAN_NORMAL, 0f) * metric.density).toInt()  /*扫描框宽度*/

        val tempList = mutableListOf<FilterItemType>() /*单行内items*/

        var lineEnd = -1  // 下一行的起始位置
        for (i in 0..items.size) {  // line start at position
            // 只在每行的第一个item处计算整行
            if (lineEnd <= i) {
                var maxWidth = PAGE_WIDTH  /*最大总宽度（屏宽）*/
                // Only the first row gives up room for the scan box.
                if (i == 0 && hasScan){
                    maxWidth = PAGE_WIDTH - SCAN_WIDTH  /*最大总宽度*/
                }

                tempList.clear()
                var totalWidth = 0f  /*单行的总宽度*/
                var itemWidth = FilterItemType.itemWidth(inferFilterItemType(items, i), maxWidth.toFloat())
                lineEnd = i
                // Items are added while the running total still fits: with maxWidth 1080 and
                // widths of 300 each, three fit (900), and a fourth would reach 1200, so it starts
                // the next row.
                while ((totalWidth + itemWidth) <= maxWidth && lineEnd < items.size) {
                    tempList.add(items[lineEnd])
                    totalWidth += itemWidth
                    lineEnd++
                    itemWidth = FilterItemType.itemWidth(inferFilterItemType(items, lineEnd), maxWidth.toFloat())
                }

                // 剩余宽度平均分配给本行各项
                tempList.forEachIndexed { index, _ ->
                    pendingList.add(
                        (FilterItemType.itemWidth(inferFilterItemType(items, index + i), maxWidth.toFloat())
                                + (maxWidth - totalWidth) / tempList.size).toInt()
                    )
                }
            }
        }

        return pendingList
    }
}
