/*
 * Holds line and bar chart data: series maps are turned into lists sorted by their number suffix,
 * then split by the option's bar and line series counts. yAxisValueList must be filled before
 * generateBarAndLineList runs, since that call slices it into the bar part and the line part.
 */
package com.ixrenix.apaas.widget.xchart.linebar

class XcLineBarData {
    var xAxisValues: MutableList<String>? = null
    var yAxisValueList: MutableList<SeriesData>? = null
    var barValueList: MutableList<SeriesData>?= null
    var barSeriesSize = 0
    var lineValueList: MutableList<SeriesData>? = null
    var lineSeriesSize = 0

    class SeriesData {
        var series: String? = null
        var color: String? = null
        var values: MutableList<String>? = null
    }

    /**
     * Returns null for a null map; each entry becomes one SeriesData with its key as the name, and
     * color left unset.
     */
    fun sortSeries(map: Map<String, List<String>?>?): MutableList<SeriesData>? {
        if (map == null) return null
        val list = arrayListOf<SeriesData>()
        for (it in map.entries) {
            val data = SeriesData()
            data.series = it.key
            data.values = it.value as MutableList<String>?
            list.add(data)
        }

        list.sortWith(comparator)

        return list
    }

    /**
     * Orders by the number after "series": "series10" splits to "" and "10", giving 10, so it
     * sorts after "series2"; names without a numeric suffix count as 0.
     */
    val comparator = Comparator { o1: SeriesData, o2: SeriesData ->
        // series1 -> 1
        val first = o1.series?.split("series")
        val one = if (first != null && first.size > 1) first[1].toIntOrNull() ?: 0 else 0
        // series1 -> 1
        val second = o2.series?.split("series")
        val two = if (second != null && second.size > 1) second[1].toIntOrNull() ?: 0 else 0
        // 从小到大排序
        one - two
    }

    /**
     * With 2 bar series, 3 line series and 4 values, bars take indices 0 and 1 and lines take 2
     * and 3; minOf keeps the slices within the list.
     */
    fun generateBarAndLineList(option: XcLineBarOption) {
        barSeriesSize = option.barOption?.series?.size ?: 0
        lineSeriesSize = option.lineOption?.series?.size ?: 0
        val valueSize = yAxisValueList?.size ?: 0
        barValueList = yAxisValueList?.slice(0 until minOf(barSeriesSize, valueSize)) as MutableList<SeriesData>?
        lineValueList = yAxisValueList?.slice(minOf(barSeriesSize, valueSize) until minOf(barSeriesSize + lineSeriesSize, valueSize)) as MutableList<SeriesData>?
    }
}
