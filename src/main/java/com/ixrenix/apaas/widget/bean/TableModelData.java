/*
 * Holds a table's statistics row and total data count, each set and read through its own accessor
 * pair.
 */
package com.ixrenix.apaas.widget.bean;

import com.ixrenix.apaas.widget.table.model.Statisticsrow;

/**
 * Description:表格
 */

public class TableModelData {
    Statisticsrow statisticsrow;//统计行
    /**
     * Package-private, so classes in this package can also reach it directly.
     */
    int dataCount;//数据总个数

    public Statisticsrow getStatisticsrow() {
        return statisticsrow;
    }

    public void setStatisticsrow(Statisticsrow statisticsrow) {
        this.statisticsrow = statisticsrow;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }
}
